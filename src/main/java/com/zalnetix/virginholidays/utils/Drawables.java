/*
 * Tints drawables with one colour, either given directly or taken from the theme's colorPrimary,
 * including the compound drawables of text views. Null views and null drawables are skipped.
 */
package com.zalnetix.virginholidays.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.widget.TextView;

import com.zalnetix.virginholidays.R;

public class Drawables {
    public static void setPrimaryColourTint(Context context, TextView... views) {

        for (TextView view : views)
            if (view != null)
                setPrimaryColourTint(context, view.getCompoundDrawables());
    }

    public static void setPrimaryColourTint(Context context, Drawable... drawables) {
        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // With resolveRefs true the attribute is followed through references, so data holds the
        // colour value itself.
        int colour = typedValue.data;

        setColourTint(colour, drawables);
    }

    public static void setColourTint(@ColorInt int colour, Drawable... drawables) {
        for (Drawable drawable : drawables) {
            if (drawable != null)
                DrawableCompat.setTint(drawable, colour);
        }
    }
}
