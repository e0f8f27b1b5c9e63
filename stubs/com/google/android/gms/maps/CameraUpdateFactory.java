/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory from play-services-maps (the
 * served library needs Google Play services on the device). Only newLatLngZoom, the factory the
 * app calls, is here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
