// Stand-in for Google Play services' CameraUpdate: the camera position a move or animation of the
// stand-in GoogleMap goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
