package com.zalnetix.virginholidays.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.zalnetix.virginholidays.R;

public class Views {

    private static final String TAG = "Views";

    /**
     * View.setBackground only exists from Jelly Bean; older versions take the deprecated
     * setBackgroundDrawable, which does the same.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Paints the view with the window background colour, so a screen drawn over another one hides
     * it.
     */
    @SuppressWarnings("deprecation")
    public static void setWindowBackgroundColor(View view) {
        view.setBackgroundColor(view.getResources().getColor(R.color.background_window));
    }
}
