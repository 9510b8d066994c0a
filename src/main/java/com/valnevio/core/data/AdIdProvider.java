package com.valnevio.core.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valnevio.state.AppState;
import com.valnevio.util.Logger;

/**
 * The device's advertising id, looked up once off the main thread. When none can be had, ""
 * is emitted, so those waiting on it still go on.
 */
public class AdIdProvider {
    private static MutableLiveData<String> adId;

    public static synchronized LiveData<String> getAdId() {
        if (adId == null) {
            MutableLiveData<String> liveData = new MutableLiveData<>();
            adId = liveData;
            new Thread(() -> {
                String id = "";
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(AppState.getAppContext()).getId();
                } catch (Exception e) {
                    Logger.logError("AdIdProvider", e);
                }
                liveData.postValue(id);
            }).start();
        }
        return adId;
    }
}
