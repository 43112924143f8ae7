// Stand-in for Google Play services' GoogleMap: the real map is a renderer that does not run under
// Robolectric; this keeps markers, camera, padding and listeners so the app's code runs, routes
// marker and info-window taps (performMarkerClick / performInfoWindowClick) to its listeners, and
// serves my-location through the stand-in fused location (Android's LocationManager).
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    /** Set while my-location is enabled. */
    private GoogleApiClient mLocationClient;
    private Location mMyLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            if (mOnMyLocationChangeListener != null) {
                mOnMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    /** Made by SupportMapFragment over its placeholder view. */
    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    /** The camera moves at once; the idle listener hears of it as the move ends. */
    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** Nothing is drawn, so the animation ends at once whatever its duration. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** The padding narrows the map's view, so the placeholder view takes it. */
    public void setPadding(int left, int top, int right, int bottom) {
        mView.setPadding(left, top, right, bottom);
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    /** Listens for coarse (low power) fixes while enabled. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == isMyLocationEnabled()) {
            return;
        }
        if (enabled) {
            mLocationClient = new GoogleApiClient.Builder(mView.getContext()).addApi(LocationServices.API).build();
            mLocationClient.connect();
            LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_LOW_POWER);
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, request, mLocationListener);
        } else {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, mLocationListener);
            mLocationClient = null;
            mMyLocation = null;
        }
    }

    public boolean isMyLocationEnabled() {
        return mLocationClient != null;
    }

    /** The last fix heard, else the newest last known one; null while my-location is off. */
    public Location getMyLocation() {
        if (mLocationClient == null) {
            return null;
        }
        return mMyLocation != null ? mMyLocation : LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
    }

    // ---- The stand-in's tap entry points (no real map to tap): a test calls these. ----

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** A user's tap on the marker: the listener first; if it does not consume it, the camera centres on the marker. */
    public boolean performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        moveCamera(new CameraUpdate(new CameraPosition(marker.getPosition(), mCameraPosition.zoom)));
        return false;
    }

    /** A user's tap on the marker's info window. */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();
    }
}
