/*
 * Produces a UUID that identifies the device and keeps it in a volatile static field after the
 * first call. Sources are tried in this order: the Android ID, a UUID stored in SharedPreferences,
 * the telephony device ID, and last a random UUID. The telephony and random results, and any
 * result after an exception, are written back to preferences so that later runs reuse them.
 */
package com.valnevio.advertising.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

@SuppressWarnings("WeakerAccess")
public final class DeviceId {

    protected static volatile UUID deviceId;

    /**
    * Searching for device uuid.
    * @param context Application context
    */
    @SuppressLint({"HardwareIds","ApplySharedPref", "MissingPermission"})
    public static UUID getDeviceId(Context context) {

        if (deviceId == null) {

            synchronized (DeviceId.class) {

                try {

                    // Android id
                    final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The Android ID is rejected when it equals this fixed value, and the code
                    // falls through to the cached ID.
                    final boolean suspiciousAndroidId = "9774d56d682e549c".equals(androidId);
                    
                    if (androidId != null && !suspiciousAndroidId) {

                        // Name-based UUIDs are deterministic, so the same Android ID gives the
                        // same UUID on every run without being stored.
                        deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

                    } else {

                        // Cached device ID
                        final SharedPreferences deviceIdCache =
                                context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);

                        final String cachedId = deviceIdCache.getString("device_id", null);

                        if (cachedId != null) {

                            // A malformed stored string makes fromString throw, which lands in the
                            // catch below.
                            deviceId = UUID.fromString(cachedId);

                        } else {

                            // Phone ID
                            final String phoneId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                            // Without a phone ID a random UUID is used, and either result is
                            // persisted with a synchronous commit.
                            if (phoneId != null) {
                                deviceId = UUID.nameUUIDFromBytes(phoneId.getBytes("utf8"));
                            } else {
                                deviceId = UUID.randomUUID();
                            }

                            // Stored device-specific UUID.
                            deviceIdCache.edit()
                                    .putString("device_id", deviceId.toString()).commit();
                        }
                    }

                } catch (Exception error) {
                    // Stored device-specific UUID.
                    deviceId = UUID.randomUUID();
                    // Any failure, such as an encoding, lookup or parse error, ends in a fresh
                    // random UUID that is also stored.
                    context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE)
                            .edit()
                            .putString("device_id", deviceId.toString()).commit();

                }
            }
        }

        return deviceId;
    }
}
