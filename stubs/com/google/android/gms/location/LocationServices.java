/*
 * Stand-in for com.google.android.gms.location.LocationServices from play-services-location. The
 * served library needs Google Play services on the device, so under Robolectric no location
 * would ever arrive. This one hands out the stand-in FusedLocationProviderClient, which reads
 * the platform LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
