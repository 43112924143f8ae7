// Stand-in for the maps clustering utilities' clustering algorithm: holds the items and groups them
// on a grid over the Web-Mercator world (256 * 2^zoom units wide): the items in one cell of
// GRID_SIZE x GRID_SIZE units form one cluster, placed at their mean position.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Algorithm<T extends ClusterItem> {
    private static final double GRID_SIZE = 100;
    /** Keeps the projection finite at the poles. */
    private static final double MAX_SIN_LATITUDE = 0.9999;

    private final List<T> mItems = new ArrayList<>();

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    public Collection<T> getItems() {
        return mItems;
    }

    public List<Cluster<T>> getClusters(float zoom) {
        double worldSize = 256 * Math.pow(2, zoom);
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : mItems) {
            LatLng position = item.getPosition();
            double x = (position.longitude / 360 + 0.5) * worldSize;
            double sin = Math.max(-MAX_SIN_LATITUDE, Math.min(MAX_SIN_LATITUDE, Math.sin(Math.toRadians(position.latitude))));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            String cell = (long) Math.floor(x / GRID_SIZE) + ":" + (long) Math.floor(y / GRID_SIZE);
            List<T> cellItems = cells.get(cell);
            if (cellItems == null) {
                cellItems = new ArrayList<>();
                cells.put(cell, cellItems);
            }
            cellItems.add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> cellItems : cells.values()) {
            double latitude = 0;
            double longitude = 0;
            for (T item : cellItems) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            clusters.add(new Cluster<>(new LatLng(latitude / cellItems.size(), longitude / cellItems.size()), cellItems));
        }
        return clusters;
    }
}
