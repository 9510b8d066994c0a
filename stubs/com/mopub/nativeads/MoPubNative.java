// Stand-in for MoPub's com.mopub.nativeads.MoPubNative: no network; makeRequest answers on the main thread, loading a placeholder ad for a MoPub-shaped unit id.
package com.mopub.nativeads;

import android.content.Context;

import com.valnevio.standin.StandInAds;

public class MoPubNative {
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * Nothing is kept here; MoPub's MoPubNative renders loaded ads with the renderers registered
     * on it.
     */
    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.isMoPubUnitId(adUnitId)) {
                    listener.onNativeLoad(new NativeAd(adUnitId));
                } else {
                    listener.onNativeFail(adUnitId == null || adUnitId.isEmpty()
                            ? NativeErrorCode.NETWORK_INVALID_REQUEST : NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }
}
