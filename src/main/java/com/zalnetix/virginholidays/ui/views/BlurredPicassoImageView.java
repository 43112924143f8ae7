/*
 * Loads an image URL through Picasso into this view, scaled to fit and centre-cropped, then passed
 * through a transformation that blurs it with mRadius and darkens it before display. All other
 * view behaviour comes from the parent PicassoImageView.
 */
package com.zalnetix.virginholidays.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zalnetix.virginholidays.utils.Bitmaps;
import com.zalnetix.virginholidays.utils.Blur;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class BlurredPicassoImageView extends PicassoImageView {

    private static final String TAG = "BlurredPicassoImageView";

    /**
     * Blur radius handed to Blur.apply on every load.
     */
    private int mRadius = 25;

    public BlurredPicassoImageView(Context context) {
        super(context);
    }

    public BlurredPicassoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurredPicassoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageUrl(String imageUrl) {
        // Null or empty URLs return early, so no request is made and the view keeps whatever it
        // showed before.
        if (imageUrl == null || imageUrl.length() == 0)
            return;

        Picasso.with(getContext())
                .load(imageUrl)
                .fit()
                .centerCrop()
                .transform(new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap bitmap = Blur.apply(getContext(), source, mRadius, 160);
                        // Bitmaps.brightness subtracts 60 from each RGB channel, clamped at 0, and
                        // returns a new bitmap.
                        bitmap = Bitmaps.brightness(bitmap, -60);
                        // Picasso requires the input bitmap to be recycled whenever a
                        // transformation returns a different instance.
                        if (source != bitmap) source.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key as part of the cache key for the transformed
                        // image.
                        return "blur()";
                    }
                }).into(this);
    }
}
