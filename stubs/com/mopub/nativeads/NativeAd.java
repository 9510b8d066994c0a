// Stand-in for MoPub's com.mopub.nativeads.NativeAd: a loaded placeholder ad; a click on its view reaches the event listener.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private final String adUnitId;
    MoPubNativeEventListener eventListener;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }
}
