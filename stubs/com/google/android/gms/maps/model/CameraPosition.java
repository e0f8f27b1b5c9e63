/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition from play-services-maps (the
 * served library needs Google Play services on the device). The target and zoom of the stand-in
 * GoogleMap's camera.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
