/*
 * Turns platform connectivity changes into one app broadcast whose EXTRA_NO_CONNECTIVITY flag says
 * whether a network is available, and registers a caller-given receiver for it. Below Lollipop a
 * CONNECTIVITY_ACTION receiver relays each change. From Lollipop a NetworkCallback relays
 * onAvailable and onLost, and one broadcast with the current state follows registration. The
 * singleton is created lazily without locking.
 */
package com.valnevio.configuration.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

public class NetworkMonitor {

    private static NetworkMonitor instance = null;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    private NetworkMonitor() {
    }

    /**
     * False when no network is active; true when the active one is connected or connecting.
     */
    static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * The caller's receiver is registered first so it receives the initial state broadcast.
     * Nothing here unregisters, so each call adds another set of registrations.
     */
    void startMonitoring(final Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver,
                new IntentFilter("com.valnevio.configuration.sdk.NETWORK_AVAILABILITY_ACTION"));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.registerReceiver(legacyReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {

            connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    context.sendBroadcast(buildAvailabilityIntent(true));
                }

                @Override
                public void onLost(Network network) {
                    context.sendBroadcast(buildAvailabilityIntent(false));
                }
            };

            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);

            // Sends the current state right away, because the callback alone may report nothing
            // until the network changes.
            if (isNetworkConnected(context)) {
                context.sendBroadcast(buildAvailabilityIntent(true));
            } else {
                context.sendBroadcast(buildAvailabilityIntent(false));
            }
        }
    }

    private BroadcastReceiver legacyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as connected.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                context.sendBroadcast(buildAvailabilityIntent(false));
            } else {
                context.sendBroadcast(buildAvailabilityIntent(true));
            }
        }
    };

    private Intent buildAvailabilityIntent(final boolean available) {
        Intent intent = new Intent("com.valnevio.configuration.sdk.NETWORK_AVAILABILITY_ACTION");
        // The flag is inverted: available true stores EXTRA_NO_CONNECTIVITY as false, matching the
        // platform extra's meaning.
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !available);
        return intent;
    }
}
