// Stand-in for Google Play services' Marker: a marker on the stand-in GoogleMap, made by
// GoogleMap.addMarker from its options and kept in the map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mMapMarkers;
    private final MarkerOptions mOptions;

    /** Made by GoogleMap.addMarker, which passes its marker list. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
