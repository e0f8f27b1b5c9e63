/*
 * Stand-in for com.google.android.gms.maps.GoogleMap from play-services-maps. The served library
 * needs Google Play services on the device. This map draws nothing: it keeps the markers added
 * to it and the camera it was moved to, so they can be read back (getCameraPosition has the real
 * API's shape; getMarkers lists the MarkerOptions added, in order).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition cameraPosition;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.getTarget(), update.getZoom());
    }

    /** The camera set by the last moveCamera, or null while the camera has not been moved. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
