/*
 * Answers three questions about the active network: whether any is available, and whether it is a
 * mobile or a wifi connection. Each check returns false for a null context or when there is no
 * active network.
 */
package com.obdavex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                // Checks availability, not connection: a network can be available yet not
                // connected, and no active network gives false.
                return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager
                        .getActiveNetworkInfo().isAvailable() : false;
            }
        }
    }

    public static boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Returns true while the mobile link is still connecting, not only once it is
            // connected, so callers needing a usable link must check its state themselves.
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE &&
                    networkInfo.isConnectedOrConnecting();
        }
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Follows the same rule as isMobileConnected, but for wifi: a connecting wifi counts,
            // which is why DownloadSerivce checks the wifi state for CONNECTED after this returns
            // true.
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                    networkInfo.isConnectedOrConnecting();
        }
    }

}
