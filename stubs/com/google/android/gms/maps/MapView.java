/*
 * Stand-in for com.google.android.gms.maps.MapView from play-services-maps. The served library
 * needs Google Play services on the device, so under Robolectric the map never becomes ready.
 * This MapView is a plain FrameLayout that a layout can inflate; onCreate makes its GoogleMap,
 * and getMapAsync hands that map to the callback on the main looper, as the real view does once
 * the map has loaded. Only the members the app calls are here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap googleMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        googleMap = new GoogleMap();
    }

    public void onResume() {
        // The stand-in map draws nothing, so there is no rendering to resume.
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }
}
