/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions from play-services-maps (the
 * served library needs Google Play services on the device). It keeps the marker's position and
 * title, the options the app sets.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
