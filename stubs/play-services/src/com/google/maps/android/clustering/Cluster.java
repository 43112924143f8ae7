// Stand-in for the maps clustering utilities' Cluster: a group of items lying close together at the
// current zoom, placed at their mean position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public class Cluster<T extends ClusterItem> {
    private final LatLng mPosition;
    private final Collection<T> mItems;

    public Cluster(LatLng position, Collection<T> items) {
        mPosition = position;
        mItems = items;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public Collection<T> getItems() {
        return mItems;
    }

    public int getSize() {
        return mItems.size();
    }
}
