/*
 * Handles the SDK's network-availability broadcast by querying connectivity again and resuming the
 * Updater singleton when a network is connected or connecting.
 */
package com.valnevio.configuration.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's no-connectivity extra is not read, so a lost-network broadcast resumes
        // nothing.
        if("com.valnevio.configuration.sdk.NETWORK_AVAILABILITY_ACTION".equals(intent.getAction())) {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                if(isConnected) {

                    Updater.getInstance().resume();
                }
            }
        }
    }
}
