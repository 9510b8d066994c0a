/*
 * Builds and loads one auto-refreshing MoPub banner for a ValnevioBannerView request. initialize
 * creates the MoPubView, validates the placement, resolves a test or production unit ID, reports
 * loading, attaches a listener and starts the load. The listener passes load, failure and click
 * events to the base adapter and shows the banner once it has loaded. createView returns that
 * view, and destroy releases it.
 */
package com.valnevio.advertising.sdk.banner.mopub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnevio.advertising.sdk.common.AdvertisingConfiguration;
import com.valnevio.advertising.sdk.common.AdvertisingNetworkInfo;
import com.valnevio.advertising.sdk.common.ValnevioBannerView;
import com.valnevio.advertising.sdk.common.BannerAdapter;
import com.valnevio.advertising.sdk.util.Logger;
import com.valnevio.advertising.sdk.util.StringUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAdapter extends BannerAdapter {
    private MoPubView mopubView;

    private String unitId;

    @Override
    protected void initialize(ValnevioBannerView view,
                              ValnevioBannerView.BannerRequest request,
                              AdvertisingNetworkInfo info) {

        super.initialize(view, request, info);

        // The view is created before validation, so destroy has something to release even when
        // initialize fails below.
        mopubView = new com.mopub.mobileads.MoPubView(request.getContext());

        String placement = request.getPlacement();

        if (StringUtils.isNullOrEmpty(placement)) {
            notifyFailed(null, "Invalid parameters: placement is not specified", null);
            Logger.reportError("MoPubBannerAdapter", "Invalid parameters: placement is not specified");

            return;
        } else if(placement.equalsIgnoreCase("native")){
            placement = "300x250";
        }

        String name = request.getName();

        unitId = null;

        // Debug mode tries test unit IDs and puts the view in testing mode.
        if (AdvertisingConfiguration.getInstance().isDebugEnabled()) {
            if (StringUtils.isNullOrEmpty(name)) {
                unitId = info.getTestUnitIdByPlacement(placement);
            } else {
                unitId = info.getTestUnitIdByNameAndPlacement(name, placement);
            }

            mopubView.setTesting(true);
        }

        // Production IDs are used when debug is off or no test ID was found.
        if (unitId == null) {
            if (StringUtils.isNullOrEmpty(name)) {
                unitId = info.getUnitIdByPlacement(placement);
            } else {
                unitId = info.getUnitIdByNameAndPlacement(name, placement);
            }
        }

        mopubView.setAdUnitId(unitId);

        mopubView.setAutorefreshEnabled(true);

        // With no usable unit ID the load is abandoned after the failure report, so no listener is
        // attached and loadAd never runs.
        if (StringUtils.isNullOrEmpty(unitId)) {
            notifyFailed(null, "Invalid parameters: unitId is not specified", null);
            Logger.reportError("MoPubBannerAdapter", "Invalid parameters: unitId is not specified");

            return;
        }

        mopubView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // Loading is reported before the listener is set and the request starts.
        notifyLoading(unitId);

        mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Logger.debug("MoPubBannerAdapter", "MoPub onBannerLoaded");
                notifyLoaded(unitId);
                show();
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                Logger.debug("MoPubBannerAdapter", "MoPub banner is failed to load: " + moPubErrorCode.toString());
                // The error enum's ordinal serves as the numeric code and its name as the message.
                notifyFailed(moPubErrorCode.ordinal(), moPubErrorCode.toString(), unitId);
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                Logger.debug("MoPubBannerAdapter", "MoPub Banner is clicked");
                notifyClicked(unitId);
            }

            // Expand and collapse events are ignored.
            @Override
            public void onBannerExpanded(MoPubView moPubView) {
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });

        mopubView.loadAd();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void destroy() {
        super.destroy();

        if (mopubView != null) {
            mopubView.destroy();
            mopubView = null;
        }
    }

    @Override
    protected Class<? extends View> getViewClass() {
        return MoPubView.class;
    }

    @Override
    protected View createView(ValnevioBannerView.BannerRequest request) {
        // Returns the view created in initialize, or null after destroy.
        return mopubView;
    }
}
