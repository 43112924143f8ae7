/*
 * Gives Image rows the generic ModelHelper reads and writes unchanged, so all() returns every
 * stored image with no filter.
 */
package com.zalnetix.virginholidays.fetcher.db.helpers;

import android.content.Context;

import com.zalnetix.virginholidays.fetcher.entities.Image;

public class ImageHelper extends ModelHelper<Image, Integer> {
    private static final String TAG = "ImageHelper";

    public static ImageHelper newInstance(Context context){
        return new ImageHelper(context);
    }

    public ImageHelper(Context context) {
        super(context, Image.class);
    }

}
