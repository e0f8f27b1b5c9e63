/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback from play-services-maps. The served
 * library needs Google Play services on the device, so under Robolectric onMapReady would never
 * arrive. This one is called by the stand-in MapView.getMapAsync with the view's GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
