// Stand-in for Google Play services' BitmapDescriptor: a marker image. Nothing is drawn under
// Robolectric, so the descriptor just holds what it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** The drawable resource it was made from, or 0. */
    public final int resourceId;
    /** The bitmap it was made from, or null. */
    public final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
