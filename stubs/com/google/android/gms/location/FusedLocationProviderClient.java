/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient from
 * play-services-location. The served library needs Google Play services on the device. This
 * client answers getLastLocation with android.location.LocationManager's last known location,
 * GPS first and then the network provider, through a completed play-services-tasks Task. The
 * result is null when neither provider has a fix or the location permission is missing.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            location = null;
        }
        return Tasks.forResult(location);
    }
}
