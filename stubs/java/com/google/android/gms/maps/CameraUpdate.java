/*
 * Stand-in for Google Maps' CameraUpdate: where to move the camera, and to which zoom (NaN keeps
 * the zoom the camera has).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
