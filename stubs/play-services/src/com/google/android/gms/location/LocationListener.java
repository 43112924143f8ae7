// Stand-in for Google Play services' fused-location LocationListener: called with each fix the
// stand-in FusedLocationProviderApi relays from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
