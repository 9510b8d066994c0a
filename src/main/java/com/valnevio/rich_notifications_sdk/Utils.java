/*
 * Static helpers for the push SDK. They persist notification ids in SdkPreferences, build store
 * and browser intents, find installed apps that declare the SDK's FirebaseNotificationService,
 * read the default locale and send replies. sendReply combines the SdkConfig set on
 * RichNotificationsSdk with the token, package name and API version that SdkPreferences stores. It
 * builds a JSON body and posts it through one shared OkHttpClient, and the outcome reaches only
 * Logger. Most helpers read RichNotificationsSdk's context, so they need the SDK to be initialized
 * first.
 */
package com.valnevio.rich_notifications_sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import lib.logging.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class Utils {

    /**
     * Every reply goes through this one client, so all calls share its connection pool and
     * dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private Utils() {
    }

    /** Counted in the preferences, so ids stay new across restarts. */
    static synchronized int nextNotificationId() {
        // The method is synchronized on the class, and apply updates the in-memory preferences at
        // once, so two concurrent callers get different ids. With nothing stored, the first call
        // returns 1.
        int id = SdkPreferences.prefs().getInt("notification_id", 0) + 1;
        SdkPreferences.prefs().edit().putInt("notification_id", id).apply();
        return id;
    }

    static boolean isEmpty(String s) {
        // Both null and "" count as empty, but a string of spaces does not.
        return s == null || s.isEmpty();
    }

    static Intent getPlayStoreIntent(Context context, String packageName) {
        return isEmpty(packageName) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    static Intent getBrowserIntent(String url) {
        // Emptiness is the only check, so any non-empty text becomes a view intent.
        return isEmpty(url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Installed apps carrying the SDK (those declaring its {@link FirebaseNotificationService}),
     * this one included, sorted ascending so that every app computes the same order.
     */
    static List<String> getInstalledSdkApps() {
        List<String> apps = new ArrayList<>();
        PackageManager pm = RichNotificationsSdk.getContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_SERVICES)) {
            // info.services is null for a package without services, so an empty array is used in
            // its place.
            for (ServiceInfo service : info.services != null ? info.services : new ServiceInfo[0]) {
                // Compares the declared service's fully qualified class name with the SDK's own
                // service class name.
                if (FirebaseNotificationService.class.getName().equals(service.name)) {
                    apps.add(info.packageName);
                }
            }
        }
        Collections.sort(apps);
        return apps;
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static int getPushApiVersion() {
        return SdkPreferences.getApiVersion();
    }

    /** Posts the reply to the configured reply URL on a background thread. */
    static void sendReply(String pushMessageId, String reply) {
        SdkConfig config = RichNotificationsSdk.getConfig();
        // If the app never set a config, or the URL is empty, the method warns and returns without
        // making a request.
        if (config == null || isEmpty(config.getReplyUrl())) {
            Logger.warn("No reply URL configured, reply not sent");
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("pushMessageId", pushMessageId);
        body.put("reply", reply);
        body.put("token", SdkPreferences.getDeviceId());
        body.put("applicationId", SdkPreferences.getApplicationId());
        // This is 0 until setApiVersion has stored a value.
        body.put("apiVersion", getPushApiVersion());
        Request request = new Request.Builder().url(config.getReplyUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject(body).toString()))
                .build();
        // enqueue returns at once, and both callbacks run on OkHttp's own threads, not on the
        // caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(e, "Sending reply failed");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any HTTP status counts as sent here, error statuses included; only I/O failures
                // reach onFailure.
                Logger.info("Reply sent: HTTP %s", response.code());
                // Closing the response releases its connection back to the client's pool.
                response.close();
            }
        });
    }
}
