package com.valnevio.rich_notifications_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Date;

/**
 * Values the SDK keeps between starts, in its own SharedPreferences file. Needs
 * {@link RichNotificationsSdk} initialized.
 */
final class SdkPreferences {

    private SdkPreferences() {
    }

    static SharedPreferences prefs() {
        return RichNotificationsSdk.getContext().getSharedPreferences("rich_notifications_sdk", Context.MODE_PRIVATE);
    }

    static void setToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    /** The FCM token, which is the "deviceId" of push targets; null until one arrives. */
    static String getDeviceId() {
        return prefs().getString("token", null);
    }

    static void setPackageName(String packageName) {
        prefs().edit().putString("package_name", packageName).apply();
    }

    static String getApplicationId() {
        return prefs().getString("package_name", null);
    }

    static void setApiVersion(int apiVersion) {
        prefs().edit().putInt("api_version", apiVersion).apply();
    }

    static int getApiVersion() {
        return prefs().getInt("api_version", 0);
    }

    static int getAppVersion() {
        Context context = RichNotificationsSdk.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    static void setLastSeen(Date lastSeen) {
        prefs().edit().putLong("last_seen", lastSeen.getTime()).apply();
    }

    /** Now when the app never set it. */
    static Date getLastSeen() {
        return new Date(prefs().getLong("last_seen", System.currentTimeMillis()));
    }
}
