package com.valnevio.advertising.sdk.util;

import android.content.Context;

@SuppressWarnings("WeakerAccess")
public class DeviceIdProvider {
    private static String cachedId;

    /**
     * Get the device identifier.
     *
     * @param context The current context which is used to access SharedPreferences.
     * @return An identifier for the current device.
     */
    public static String getDeviceIdentifier(Context context) {
        if (cachedId == null) {
            // Hyphens are stripped: the 36-character UUID text becomes 32 hex characters. The
            // context is used only on the first call.
            cachedId = DeviceId.getDeviceId(context).toString().replace("-", "");
        }

        return cachedId;
    }
}
