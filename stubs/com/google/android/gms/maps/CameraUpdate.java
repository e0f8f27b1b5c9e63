/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate from play-services-maps (the served
 * library needs Google Play services on the device). It holds the target and zoom that
 * CameraUpdateFactory puts in it, for GoogleMap.moveCamera to apply.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    LatLng getTarget() {
        return target;
    }

    float getZoom() {
        return zoom;
    }
}
