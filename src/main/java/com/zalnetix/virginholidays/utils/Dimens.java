/*
 * Converts a density-independent pixel count to screen pixels using the display metrics, e.g. 16
 * dip at density 2.0 gives 32.0.
 */
package com.zalnetix.virginholidays.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Dimens {

    public static float dpToPx(Context context, int dip) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm);
    }
}
