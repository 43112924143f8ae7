package com.zalnetix.virginholidays.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides away as usual; the page coming from the right stays in
 * place behind it, fading in and growing from MIN_SCALE to full size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final String TAG = "DepthPageTransformer";

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // Off screen
            page.setAlpha(0);
        } else if (position <= 0) {
            // The current page, or the one sliding out to the left
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // The page to the right: cancel the pager's slide so it stays put, then fade and scale
            // it by how far it is from the centre.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
