// Stand-in for the maps clustering utilities' DefaultClusterRenderer: draws each group the
// stand-in ClusterManager hands it as markers on the stand-in GoogleMap (one per cluster, or one
// per item when not drawn as a cluster) and remembers which marker stands for which cluster or item.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 5;

    private final GoogleMap mMap;
    private final Map<Marker, Cluster<T>> mMarkerToCluster = new HashMap<>();
    private final Map<Marker, T> mMarkerToItem = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Replaces the markers drawn before with markers for these groups. */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        for (Marker marker : mMarkerToCluster.keySet()) {
            marker.remove();
        }
        for (Marker marker : mMarkerToItem.keySet()) {
            marker.remove();
        }
        mMarkerToCluster.clear();
        mMarkerToItem.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                mMarkerToCluster.put(mMap.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    mMarkerToItem.put(mMap.addMarker(options), item);
                }
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return mMarkerToCluster.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return mMarkerToItem.get(marker);
    }
}
