// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads 17): callbacks of an AdView, no-ops by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
