/*
 * Shows a MoPub native ad inside a BannerContainer, or hands the slot to a fallback BannerAdapter
 * whose class is given through setAdapterClass. initialize builds the container and registers a
 * listener with AdvertisingConfiguration, and the choice of path is made only when SDK
 * initialization finishes. The native path runs when isNativeReady holds or consent is enabled:
 * the loaded ad view is added to the container and show is called. Otherwise a fallback adapter is
 * created, initialized and asked for its view. show and destroy also forward to that fallback
 * adapter when one exists.
 */
package com.valnevio.advertising.sdk.common;

import android.view.View;
import android.view.ViewGroup;

import com.valnevio.advertising.sdk.util.Logger;
import com.valnevio.advertising.sdk.view.BannerContainer;
import com.mopub.common.SdkInitializationListener;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public class NativeBannerAdapter extends BannerAdapter {
    /**
     * Returned by createView as the banner's view. Native ad views are added to it, and resetView
     * removes the tracked view from it.
     */
    private BannerContainer bannerContainer;
    /**
     * Must be set before the initialization listener fires; if it is still null,
     * loadFallbackAdapter does nothing.
     */
    private Class<? extends BannerAdapter> adapterClass;
    /**
     * Weak handle on the view currently tracked, which is either the native ad view or the
     * fallback adapter's view.
     */
    private WeakReference<View> adView;
    /**
     * Created only by loadFallbackAdapter and stays null on the native path, so show and destroy
     * forward nothing there.
     */
    private BannerAdapter currentAdapter;


    public void setAdapterClass(Class<? extends BannerAdapter> adapterClass) {
        this.adapterClass = adapterClass;
    }

    @Override
    protected void initialize(ValnevioBannerView bannerView, ValnevioBannerView.BannerRequest request, AdvertisingNetworkInfo networkInfo) {
        super.initialize(bannerView, request, networkInfo);

        // Built here, before any ad is requested, so createView can return it at any time after
        // initialize.
        bannerContainer = new BannerContainer(request.getContext());
        bannerContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The native-or-fallback decision runs only inside this callback and uses the request and
        // network info stored by super.initialize.
        AdvertisingConfiguration.getInstance().addInitializationListener(
                new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        // An enabled consent flag forces the native request even when
                        // isNativeReady is false, for example when the placement is not "native".
                        if (isNativeReady() || AdvertisingConfiguration.getInstance().isConsentEnabled())
                            requestNativeAd();
                        else
                            loadFallbackAdapter();
                    }
                });
    }


    /**
     * True only when a request exists, its placement equals "native" ignoring case, the network
     * info has a non-empty native rectangle placement id and a ViewBinder is configured.
     */
    private boolean isNativeReady() {
        return
                getRequest() != null &&
                        getRequest().getPlacement().equalsIgnoreCase("native") &&
                        !getNetworkInfo().getNativeRectangleBannerPlc().isEmpty() &&
                        AdvertisingConfiguration.getInstance().getViewBinder() != null;
    }

    /**
     * The debug flag is read on each call, so the loading notice, the request and the failure
     * notice each use the placement matching the flag at that moment.
     */
    private String currentPlacement() {
        return AdvertisingConfiguration.getInstance().isDebugEnabled() ?
                getNetworkInfo().getNativeRectangleBannerTestPlc() :
                getNetworkInfo().getNativeRectangleBannerPlc();
    }

    private void requestNativeAd() {
        MoPubStaticNativeAdRenderer renderer = new MoPubStaticNativeAdRenderer(AdvertisingConfiguration.getInstance().getViewBinder());
        AdapterHelper adapterHelper = new AdapterHelper(getRequest().getContext(), 0, 3);
        // Reports loading for the same placement id that the request below is made with.
        notifyLoading(currentPlacement(), true);
        final MoPubNative mpn = new MoPubNative(getRequest().getContext(), currentPlacement(), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd ad) {
                notifyLoaded(ad.getAdUnitId(), true);

                Logger.debug("NativeBannerAdapter", "onNativeLoaded");
                // The helper renders the ad through the renderer registered on mpn and returns a
                // view for bannerContainer, which is then attached and tracked.
                View adView = adapterHelper.getAdView(null, bannerContainer, ad, new ViewBinder.Builder(0).build());
                bannerContainer.addView(adView);
                // The qualified name is needed because the local adView shadows the field.
                NativeBannerAdapter.this.adView = new WeakReference<>(adView);

                ad.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        Logger.debug("NativeBannerAdapter", "onNativeImpression");
                    }

                    @Override
                    public void onClick(View view) {
                        Logger.debug("NativeBannerAdapter", "onNativeClick");
                        // Clicks are reported with the ad's own unit id rather than with
                        // currentPlacement().
                        notifyClicked(ad.getAdUnitId(), true);
                    }
                });
                // show() then calls super.show() only if isNativeReady holds at this time.
                show();
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                Logger.debug("NativeBannerAdapter", "onNativeFail " + errorCode);
                // The enum ordinal serves as the numeric error code, so reordering NativeErrorCode
                // would change the reported codes.
                notifyFailed(errorCode.ordinal(), errorCode.toString(), currentPlacement(), true);
            }
        });

        // The renderer is registered before makeRequest so that a loaded ad can be rendered when
        // onNativeLoad runs.
        mpn.registerAdRenderer(renderer);
        mpn.makeRequest(buildRequestParameters());
    }

    private RequestParameters buildRequestParameters() {
        // Asks for five assets: title, text, call-to-action text, main image and icon image.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE);
        return new RequestParameters.Builder().desiredAssets(desiredAssets).build();
    }

    /**
     * Any exception thrown by newInstance, initialize or createView is printed and reported, and
     * the tracked view then stays cleared.
     */
    private void loadFallbackAdapter() {
        if (adapterClass != null)
            try {
                // Detaches any previously tracked view from the container before a new adapter
                // takes over.
                resetView();
                currentAdapter = adapterClass.newInstance();
                currentAdapter.initialize(getBannerView(), getRequest(), getNetworkInfo());
                adView = new WeakReference<>(currentAdapter.createView(getRequest()));
            } catch (Exception e) {
                e.printStackTrace();
                Logger.reportException(e);
            }
    }

    /**
     * Removes the tracked view from the container and clears the reference. Exceptions are
     * ignored, so a reset never fails its caller.
     */
    private void resetView() {
        Logger.debug("NativeBannerAdapter", "reset");

        try {
            if(adView != null && adView.get() != null) {
                bannerContainer.removeView(adView.get());
                adView.clear();
            }
        } catch(Exception e) {

        }
    }

    @Override
    public void show() {
        Logger.debug("NativeBannerAdapter", "show");
        // Native content goes through the base class only while isNativeReady holds; a fallback
        // adapter, if one exists, is shown as well.
        if (isNativeReady())
            super.show();

        if (currentAdapter != null)
            currentAdapter.show();
    }

    @Override
    public void destroy() {
        Logger.debug("NativeBannerAdapter", "kill");
        // The base adapter is destroyed first, then any fallback adapter.
        super.destroy();

        if (currentAdapter != null)
            currentAdapter.destroy();
    }

    @Override
    protected Class<? extends View> getViewClass() {
        return BannerContainer.class;
    }

    @Override
    protected View createView(ValnevioBannerView.BannerRequest request) {
        return bannerContainer;
    }

}
