/*
 * Helpers for the configuration SDK. It reports misuse by throwing on the main thread and logging
 * elsewhere. It turns an install referrer into a set of decoded "key=value" strings for
 * ConfigStore. It reads typed settings from ConfigStore's string parameters, falling back to the
 * default when a value is missing or does not parse.
 */
package com.valnevio.configuration.sdk;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

final class SdkUtils {

    /** Misuse of the SDK: throws on the main thread (a developer sees it at once), else logs. */
    static void throwOnMainThread(String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
        Log.e("Configuration", message);
    }

    /** Stores the Play install referrer ("k=v&k2=v2") as the referral parameters, once. */
    static void handleReferrer(Context context, String referrer) {
        Set<String> params = new HashSet<>();
        // A null referrer stores an empty set. Each pair is decoded whole, so "a%3Db" becomes
        // "a=b", and a pair whose decoding throws is dropped.
        for (String pair : referrer == null ? new String[0] : referrer.split("&")) {
            try {
                String entry = URLDecoder.decode(pair, "UTF-8");
                // Needs a non-empty key, so "=v" and "flag" are skipped.
                if (entry.indexOf('=') > 0) {
                    params.add(entry);
                }
            } catch (Exception ignored) {
            }
        }
        ConfigStore.storeReferralParams(context, params);
    }

    /**
     * A missing parameter reaches parseInt as null, which throws NumberFormatException, so it also
     * gives the default.
     */
    static int getIntSetting(String key, int defaultValue) {
        try {
            return Integer.parseInt(ConfigStore.getInstance().getParam(key, null));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static float getFloatSetting(String key, float defaultValue) {
        String value = ConfigStore.getInstance().getParam(key, null);
        try {
            return value == null ? defaultValue : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static boolean getBooleanSetting(String key, boolean defaultValue) {
        String value = ConfigStore.getInstance().getParam(key, null);
        // Only "true" or "false", in any case, count; "1" or "yes" give the default.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }
}
