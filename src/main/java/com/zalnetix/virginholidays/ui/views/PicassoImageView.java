package com.zalnetix.virginholidays.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Image view that loads its image from a URL through Picasso, scaled to fill the view.
 */
public class PicassoImageView extends ImageView {

    private static final String TAG = "PicassoImageView";

    public PicassoImageView(Context context) {
        super(context);
    }

    public PicassoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicassoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier request. A null or empty URL cancels it and clears the image, so a
     * recycled view never keeps an image it was given before.
     */
    public void setImageUrl(String imageUrl) {
        Picasso.with(getContext())
                .load(TextUtils.isEmpty(imageUrl) ? null : imageUrl)
                .fit()
                .centerCrop()
                .into(this);
    }
}
