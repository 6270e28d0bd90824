/*
 * Reports whether the device has a connected network through the platform's connectivity service.
 * The no-argument form asks using the context held in H.CTX.
 */
package com.dy.rcp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cny.awf.net.http.H;

/**
 * Whether the device has a connected network.
 */
public class InternetUtil {

    /**
     * Asks with the application context (H.CTX).
     */
    public static boolean hasInternet() {
        return hasInternet(H.CTX);
    }

    public static boolean hasInternet(Context context) {
        if (context == null) {
            return false;
        }
        // The service is looked up through the application context of whatever context is passed
        // in.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as offline, and so does one that exists but is not yet
        // connected.
        return info != null && info.isConnected();
    }
}
