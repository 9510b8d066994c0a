package com.valnevio.advertising.sdk.util;

import android.util.Log;

/**
 * Reports a setup problem at error level without throwing, so the caller can go on.
 */
public class Diagnostics {

    public static void log(String message) {
        Log.e("AdvertisingSdk", message);
    }
}
