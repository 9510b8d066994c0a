/*
 * Builds and loads one AdMob banner for a ValnevioBannerView request. initialize validates the
 * placement, picks a test or production unit ID from the network info, builds an AdView sized by
 * the placement, attaches a listener and starts loading. The listener passes load, failure and
 * click events to the base adapter and shows the banner once it has loaded. createView hands back
 * the same AdView, and destroy releases it. unitId is shared between initialize and the listener
 * callbacks.
 */
package com.valnevio.advertising.sdk.banner.admob;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valnevio.advertising.sdk.common.AdvertisingConfiguration;
import com.valnevio.advertising.sdk.common.AdvertisingNetworkInfo;
import com.valnevio.advertising.sdk.common.ValnevioBannerView;
import com.valnevio.advertising.sdk.common.BannerAdapter;
import com.valnevio.advertising.sdk.util.DeviceIdProvider;
import com.valnevio.advertising.sdk.util.Logger;
import com.valnevio.advertising.sdk.util.StringUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBannerAdapter extends BannerAdapter {
    private AdView adView;
    private AdRequest adRequest;

    private String unitId;

    @Override
    protected void initialize(ValnevioBannerView view,
                              ValnevioBannerView.BannerRequest request,
                              AdvertisingNetworkInfo info) {

        super.initialize(view, request, info);

        // Reset first so that an ID from an earlier request never reaches the failure report or
        // the fallback check below.
        unitId = null;

        String placement = request.getPlacement();
        String name = request.getName();

        // Without a placement no request or view is built, and the failure is reported with a null
        // unit ID.
        if (StringUtils.isNullOrEmpty(placement)) {
            notifyFailed(null, "Invalid parameters: placement is not specified", unitId);
            Logger.reportError("AdMobBannerAdapter", "Invalid parameters: placement is not specified");

            return;
        }

        AdRequest.Builder builder = new AdRequest.Builder();

        // In debug mode a test unit ID is chosen, and both the emulator and this device's
        // identifier from DeviceIdProvider are registered as test devices.
        if (AdvertisingConfiguration.getInstance().isDebugEnabled()) {
            if (StringUtils.isNullOrEmpty(name)) {
                unitId = info.getBannerTestPlc();
            } else {
                unitId = info.getTestUnitIdByNameAndPlacement(name, placement);
            }
            builder.addTestDevice("TEST_EMULATOR");
            builder.addTestDevice(DeviceIdProvider.getDeviceIdentifier(request.getContext()));
            Log.d("AdMobBannerAdapter", "AdMob banner test mode");
        }

        adRequest = builder.build();

        adView = new AdView(request.getContext());
        adView.setAdSize(getAdSize(placement));

        // Falls back to the production ID when debug is off or the test lookup returned null.
        if (unitId == null) {
            if (StringUtils.isNullOrEmpty(name)) {
                unitId = info.getBannerPlc();
            } else {
                unitId = info.getUnitIdByNameAndPlacement(name, placement);
            }
        }

        adView.setAdUnitId(unitId);

        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.debug("AdMobBannerAdapter", "AdMob banner is failed to load: " + Integer.toString(errorCode));
                // Failures pass the numeric error code with no message.
                notifyFailed(errorCode, null, unitId);
            }

            @Override
            public void onAdLoaded() {
                Logger.debug("AdMobBannerAdapter", "AdMob banner is loaded");
                notifyLoaded(unitId);
                // The banner is shown only after a successful load.
                show();
            }

            @Override
            public void onAdLeftApplication() {
                Logger.debug("AdMobBannerAdapter", "AdMob banner is clicked");
                // Leaving the application is the event reported as a click.
                notifyClicked(unitId);
            }
        });

        adView.loadAd(adRequest);

        // Clears the banner view's failed flag as soon as the load is under way.
        getBannerView().setFailedToLoad(false);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void destroy() {
        super.destroy();

        if (adView != null) {
            adView.destroy();
            adView = null;
            adRequest = null;
        }
    }

    @Override
    protected Class<? extends View> getViewClass() {
        return AdView.class;
    }

    @Override
    protected View createView(ValnevioBannerView.BannerRequest request) {
        // Returns the AdView built in initialize, which is null if initialize never built it or
        // after destroy.
        return adView;
    }

    /**
     * Maps a placement size string to an AdMob size. Any other string, for example "300x50", falls
     * back to SMART_BANNER. placement is never empty here because initialize checks it first.
     */
    private AdSize getAdSize(String placement) {
        AdSize result = AdSize.SMART_BANNER;

        switch (placement) {
            case "320x50":
                result = AdSize.BANNER;
                break;

            case "320x100":
                result = AdSize.LARGE_BANNER;
                break;

            case "300x250":
                result = AdSize.MEDIUM_RECTANGLE;
                break;

            case "468x60":
                result = AdSize.FULL_BANNER;
                break;

            case "728x90":
                result = AdSize.LEADERBOARD;
                break;
        }

        return result;
    }
}
