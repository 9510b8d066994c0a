/*
 * Stand-in for Google Mobile Ads' banner view com.google.android.gms.ads.AdView: no network; loadAd
 * answers on the main thread, showing a placeholder ad of the ad size for an AdMob-shaped unit id,
 * else failing with 1 (invalid request: no unit id) or 3 (no fill); a click on the ad reports
 * onAdLeftApplication; nothing fires after destroy().
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.valnevio.standin.StandInAds;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (!StandInAds.isAdMobUnitId(adUnitId)) {
                    adListener.onAdFailedToLoad(adUnitId == null || adUnitId.isEmpty() ? 1 : 3);
                    return;
                }
                removeAllViews();
                addView(StandInAds.placeholder(getContext(), adSize.width, adSize.height, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!destroyed) {
                            adListener.onAdLeftApplication();
                        }
                    }
                }));
                adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
