/*
 * Base for network banner adapters: it keeps the banner view, request and network it was built
 * for, puts the network's ad view into the banner view, and turns ad lifecycle callbacks into
 * AdListener events. Subclasses supply createView and getViewClass, and initialize must run before
 * any other call because every method reads the stored view and request. Events are posted to the
 * main looper, so listeners run on the main thread. A failure also removes the ad view and hands
 * the adapter to the view's AdvertisingManager, which marks the network failed and reloads with
 * another one.
 */
package com.valnevio.advertising.sdk.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valnevio.advertising.sdk.util.Logger;

public abstract class BannerAdapter {

    private ValnevioBannerView bannerView;
    private ValnevioBannerView.BannerRequest request;
    private AdvertisingNetworkInfo networkInfo;
    private AdvertisingManager manager;

    private Handler handler = new Handler(Looper.getMainLooper());

    protected BannerAdapter() {
    }

    protected void initialize(ValnevioBannerView bannerView, ValnevioBannerView.BannerRequest request,
                              AdvertisingNetworkInfo networkInfo) {

        this.bannerView = bannerView;
        this.request = request;
        this.networkInfo = networkInfo;
        // Shares the view's manager, so failures recorded through reloadBanner land in the same
        // failedNetworks list that the view's next createAdapter reads.
        manager = bannerView.getManager();
    }

    public void show() {
        Logger.debug("ValnevioBannerAdapter", "show()");
        attachView();
    }

    public void destroy() {
        Logger.debug("ValnevioBannerAdapter", "kill()");
        removeBannerView();
    }

    protected ValnevioBannerView.BannerRequest getRequest() {
        return request;
    }

    public AdvertisingNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    protected ValnevioBannerView getBannerView() {
        return bannerView;
    }

    /**
     * Removes only the first child whose type is getViewClass(), leaving other children of the
     * banner view in place; any exception, including one from a subclass's getViewClass, is
     * swallowed.
     */
    protected void removeBannerView() {
        try {
            Class<? extends View> bannerViewType = getViewClass();

            for (int i = 0; i < bannerView.getChildCount(); i++) {

                View childView = bannerView.getChildAt(i);
                Logger.debug("ValnevioBannerAdapter", "deleteBannerView " + childView);

                if (bannerViewType.isInstance(childView)) {
                    bannerView.removeViewAt(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    private void attachView() {
        // Removing first keeps repeated show() calls from stacking a second ad view of the same
        // type.
        removeBannerView();
        View adView = createView(request);
        bannerView.addView(adView);
    }

    protected void notifyLoaded(final String unitId, final boolean isNative) {

        // Cleared on the calling thread before any listener check, so the view's flag changes even
        // when no listener is set.
        bannerView.setFailedToLoad(false);
        if (getRequest().getListener() == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Checked again inside the posted task because the listener can be replaced or
                // cleared before the task runs.
                if (getRequest().getListener() != null) {

                    Bundle info = new Bundle();
                    info.putString("ad_type", "banner");
                    info.putString("network_name", getNetworkInfo().name);
                    info.putBoolean("is_native", isNative);
                    info.putString("ad_unit_id", unitId);

                    getRequest().getListener().onAdEvent(AdEvent.AD_LOADED, info);
                }
            }
        });
    }

    protected void notifyLoaded(final String unitId) {
        notifyLoaded(unitId, false);
    }

    protected void notifyFailed(final Integer errorCode, final String errorDescription, final String unitId,
                                final boolean isNative) {

        bannerView.setFailedToLoad(true);
        // Unlike the other events, this task is posted even without a listener, because it also
        // has to remove the ad view and trigger the reload.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // This is the adapter's destroy, which only removes its view; the banner view
                // keeps this adapter, so ValnevioBannerView.reloadAd still finds one and proceeds.
                destroy();
                if (getRequest().getListener() != null) {

                    Bundle info = new Bundle();
                    info.putString("ad_type", "banner");
                    info.putString("network_name", getNetworkInfo().name);
                    info.putBoolean("is_native", isNative);

                    // Optional fields are left out of the Bundle when null rather than stored as
                    // null.
                    if (errorCode != null) info.putString("error_code", errorCode.toString());
                    if (errorDescription != null)
                        info.putString("error_description", errorDescription);
                    if (unitId != null) info.putString("ad_unit_id", unitId);

                    getRequest().getListener().onAdEvent(AdEvent.AD_FAILED, info);
                }

                manager.reloadBanner(BannerAdapter.this);
            }
        });
    }

    protected void notifyFailed(Integer errorCode, String errorDescription, String unitId) {
        notifyFailed(errorCode, errorDescription, unitId, false);
    }

    protected void notifyLoading(final String unitId, final boolean isNative) {

        if (getRequest().getListener() == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (getRequest().getListener() != null) {

                    Bundle info = new Bundle();
                    info.putString("ad_type", "banner");
                    info.putString("network_name", getNetworkInfo().name);
                    info.putBoolean("is_native", isNative);
                    info.putString("ad_unit_id", unitId);

                    getRequest().getListener().onAdEvent(AdEvent.AD_STARTED_LOADING, info);
                }
            }
        });
    }

    protected void notifyLoading(final String unitId) {
        notifyLoading(unitId, false);
    }

    protected void notifyClicked(final String unitId, final boolean isNative) {

        if (getRequest().getListener() == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (getRequest().getListener() != null) {

                    Bundle info = new Bundle();
                    info.putString("ad_type", "banner");
                    info.putString("network_name", getNetworkInfo().name);
                    info.putBoolean("is_native", isNative);
                    info.putString("ad_unit_id", unitId);

                    getRequest().getListener().onAdEvent(AdEvent.AD_CLICKED, info);
                }
            }
        });
    }

    protected void notifyClicked(final String unitId) {
        notifyClicked(unitId, false);
    }

    protected abstract View createView(ValnevioBannerView.BannerRequest request);

    protected abstract Class<? extends View> getViewClass();
}
