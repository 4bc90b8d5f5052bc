package com.priretia.app.beourguest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class netcheck {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
