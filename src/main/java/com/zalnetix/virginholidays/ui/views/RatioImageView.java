package com.zalnetix.virginholidays.ui.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picasso image view whose height follows its width at a fixed 16:9 ratio, so it has its size
 * before the image arrives.
 */
public class RatioImageView extends PicassoImageView {

    private static final String TAG = "RatioImageView";

    /** Height divided by width. */
    private static final float RATIO = 9f / 16f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, Math.round(width * RATIO));
    }
}
