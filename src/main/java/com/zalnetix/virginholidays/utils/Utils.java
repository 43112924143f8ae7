/*
 * Static helpers that read platform and theme resources with fallback defaults, launch maps,
 * dialer and browser intents, and convert metres to miles. Each theme lookup recycles its
 * TypedArray after reading the single value.
 */
package com.zalnetix.virginholidays.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.Log;

public class Utils {

    private static final String TAG = "Utils";

    public static int getDimensionPixelSize(Context context, String resourceName, String defType, String defPackage) {

        Resources resources = context.getResources();

        // getIdentifier returns 0 when no resource of that name exists, so a missing dimension
        // yields 0 instead of throwing.
        int resid = resources.getIdentifier(resourceName, defType, defPackage);
        if (resid > 0)
            return resources.getDimensionPixelSize(resid);

        return 0;
    }

    public static int getStyledAttributeDimension(Context context, int attr) {
        // A one-entry attribute array makes index 0 the requested attribute; 0 is returned if the
        // theme leaves it unset.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int dimension = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();

        return dimension;
    }

    public static int getStyledAttributeColor(Context context, int attr) {

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int colour = styledAttributes.getColor(0, 0);
        styledAttributes.recycle();

        return colour;
    }

    public static boolean getStyledAttributeBoolean(Context context, int attr) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // Falls back to false when the theme lacks the attribute.
        boolean bool = styledAttributes.getBoolean(0, false);
        styledAttributes.recycle();

        return bool;
    }

    public static void openMaps(Context context, Double lat, Double lng) {

        String format = "http://maps.google.com/maps?daddr=%s,%s";
        // %s formats each Double with toString, so decimals always use a dot: 51.5 and -0.12 give
        // daddr=51.5,-0.12. A null coordinate appears as the text "null".
        String url = String.format(format, lat, lng);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Unlike openDialer, failures such as no app to handle the intent propagate to the caller.
        context.startActivity(intent);
    }

    public static void openDialer(Context context, String number) {

        try {
            String format = "tel:%s";
            String uri = String.format(format, number);

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, for example no app that handles ACTION_DIAL, is logged and swallowed.
            Log.e(TAG, "[openDialer] Couldn't start dialer", e);
        }
    }

    public static float metresToMiles(float meters) {
        // 1609.344 metres make one international mile, so 5000 metres gives about 3.107 miles.
        return meters / 1609.344f;
    }

    public static void openUrl(Context context, String url) {
        // The url is parsed as given, and exceptions from startActivity reach the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
