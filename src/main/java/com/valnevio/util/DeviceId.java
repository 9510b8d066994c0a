package com.valnevio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Returns a per-device UUID, computed once per process and cached in a volatile field for the
 * unlocked first check.
 */
public final class DeviceId {

    protected static volatile UUID deviceUuid;

    public static UUID getDeviceUuid(Context context) {

        if (deviceUuid == null) {

            synchronized (DeviceId.class) {

                try {

                    String androidId = Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    // That one listed value is handled the same as a missing id.
                    if (androidId == null
                            || "9774d56d682e549c".equals(androidId)) {

                        // No usable android id: fall back to an id kept in a
                        // preference file and reused in future runs.

                        SharedPreferences sp = context.getSharedPreferences(
                                "device_id.xml", Context.MODE_PRIVATE);

                        String value = sp.getString("device_id", null);

                        if (value != null) {
                            // The id in the file currently exists.
                            deviceUuid = UUID.fromString(value);
                        } else {

                            // No stored id yet: derive one from the telephony
                            // device id, or generate a random one.

                            TelephonyManager telephonyManager =
                                    (TelephonyManager)
                                            context.getSystemService(Context.TELEPHONY_SERVICE);

                            // Any exception here, such as a denied telephony permission, ends in
                            // the catch below.
                            String imei = telephonyManager.getDeviceId();

                            if (imei != null) {
                                // Name-based UUIDs give the same result for the same input on
                                // every run.
                                deviceUuid = UUID.nameUUIDFromBytes(
                                        imei.getBytes("utf8"));
                            } else {
                                deviceUuid = UUID.randomUUID();
                            }

                            // And store the new id in the file for next time.
                            sp.edit().putString("device_id",
                                    deviceUuid.toString()).commit();
                        }
                    } else {
                        // Depends only on the android id, so the value is stable across reinstalls
                        // while that id stays the same.
                        deviceUuid = UUID.nameUUIDFromBytes(
                                androidId.getBytes("utf8"));
                    }
                } catch (Exception e) {
                    // Failed to query android id or imei so just generate
                    // a fresh random id and store the newly generated id for
                    // future runs.
                    deviceUuid = UUID.randomUUID();

                    // This path overwrites any id already stored in the file. commit() writes
                    // synchronously before returning.
                    SharedPreferences sp = context.getSharedPreferences(
                            "device_id.xml", Context.MODE_PRIVATE);
                    sp.edit().putString("device_id",
                            deviceUuid.toString()).commit();
                }
            }
        }

        return deviceUuid;
    }

}
