/*
 * Network checks over ConnectivityManager. isMobileConnected first requires some network to be
 * connected, then reports whether the active network is connected and cellular. It answers false
 * when the manager, the active network or a query is unavailable.
 */
package com.valnevio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    private static final String TAG = "c";

    public static boolean isAnyNetworkConnected(Context context) {
        // Returns true at the first network in the CONNECTED state, and false when none is or the
        // manager is missing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            if (netInfo != null) {
                for (NetworkInfo net : netInfo) {
                    if (net.getState() == NetworkInfo.State.CONNECTED) {
                        return true; // At least one network is connected.
                    }
                }
            }
        }
        return false; // If no network connections is available
    }

    public static boolean isMobileConnected(Context context) {
        // A null context fails loudly rather than reading as disconnected.
        if (context == null) {
            throw new IllegalStateException("Context should not be null");
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null && isAnyNetworkConnected(context)) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

            if (activeNetworkInfo == null) {
                return false;
            }

            // Any exception while reading the active network is logged and taken as not connected.
            try {
                return activeNetworkInfo.isConnected()
                        && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            } catch (Exception e) {
                Logger.logError(e);
                return false;
            }
        }

        return false;
    }

}
