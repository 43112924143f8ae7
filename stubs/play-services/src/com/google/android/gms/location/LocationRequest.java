// Stand-in for Google Play services' LocationRequest: the stand-in FusedLocationProviderApi reads
// its priority to choose the LocationManager provider.
package com.google.android.gms.location;

public final class LocationRequest {
    /** Coarse, battery-friendly fixes: served by the network provider. */
    public static final int PRIORITY_LOW_POWER = 104;

    int mPriority;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
