// Stand-in for the maps clustering utilities' ClusterManager: keeps the items, groups them at the
// map's zoom (re-grouping when the zoom changes), has its renderer draw the groups, and routes
// marker and info-window taps it hears from the map to the cluster and item listeners.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collection;
import java.util.Collections;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private final GoogleMap mMap;
    private final Algorithm<T> mAlgorithm = new Algorithm<>();
    private DefaultClusterRenderer<T> mRenderer;
    /** The zoom of the last grouping; none yet. */
    private float mClusteredZoom = Float.NaN;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** The old renderer's markers go; the new one draws the groups. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer.onClustersChanged(Collections.<Cluster<T>>emptyList());
        mRenderer = renderer;
        cluster();
    }

    public void addItems(Collection<T> items) {
        mAlgorithm.addItems(items);
    }

    public void clearItems() {
        mAlgorithm.clearItems();
    }

    public Algorithm<T> getAlgorithm() {
        return mAlgorithm;
    }

    /**
     * This groups and redraws at once on the calling thread, whereas the library's ClusterManager
     * runs the grouping in a background task and its renderer updates the markers afterwards.
     */
    public void cluster() {
        mClusteredZoom = mMap.getCameraPosition().zoom;
        mRenderer.onClustersChanged(mAlgorithm.getClusters(mClusteredZoom));
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraIdle() {
        if (mMap.getCameraPosition().zoom != mClusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
        }
        T item = mRenderer.getClusterItem(marker);
        return item != null && mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        if (item != null && mOnClusterItemInfoWindowClickListener != null) {
            mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }
}
