// Stand-in for the maps clustering utilities' ClusterItem: something with a place on the map that
// the stand-in ClusterManager groups.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
