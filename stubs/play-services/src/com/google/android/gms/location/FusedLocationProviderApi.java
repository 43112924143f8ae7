// Stand-in for Google Play services' FusedLocationProviderApi: the fused provider is a device
// service that does not run under Robolectric. This one hands on to Android's LocationManager
// (the application's), which Robolectric serves: the newest last known fix of the enabled
// providers, and updates from one provider delivered on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mRelays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A listener already listening is moved to the new request. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener relay = listener::onLocationChanged;
        mRelays.put(listener, relay);
        LocationManager manager = locationManager(client);
        manager.requestLocationUpdates(provider(manager, request), 0, 0, relay, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = mRelays.remove(listener);
        if (relay != null) {
            locationManager(client).removeUpdates(relay);
        }
    }

    /** Low power asks the network provider, any other priority GPS; the other one when that is off. */
    private static String provider(LocationManager manager, LocationRequest request) {
        boolean lowPower = request.mPriority == LocationRequest.PRIORITY_LOW_POWER;
        String preferred = lowPower ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String other = lowPower ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        return !manager.isProviderEnabled(preferred) && manager.isProviderEnabled(other) ? other : preferred;
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
