package com.priretia.app.beourguest.util;

import android.content.Context;
import android.location.LocationManager;

public class Utility {

    /**
     * True when either the GPS or the network location provider is turned on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
