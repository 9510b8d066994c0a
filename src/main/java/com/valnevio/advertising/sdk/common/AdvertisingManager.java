/*
 * Picks which ad network serves a banner and builds its adapter. createAdapter walks the
 * configured networks in order, skipping names recorded as failed and networks without a banner
 * unit id, then matches the name to a registered adapter class. When an adapter reports failure,
 * reloadBanner records its network as failed and asks the banner view to reload, so the next
 * createAdapter call falls through to the next network.
 */
package com.valnevio.advertising.sdk.common;

import com.valnevio.advertising.sdk.util.Logger;
import com.valnevio.advertising.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each ValnevioBannerView owns its own manager, so the set of failed networks is tracked per view.
 */
public class AdvertisingManager {

    /**
     * Only grows; nothing removes names, so a network that failed once is skipped for the rest of
     * this manager's life.
     */
    private List<String> failedNetworks = new ArrayList<>(0);
    private List<String> pendingNetworks = new ArrayList<>(0);
    private AdvertisingConfiguration configuration;

    AdvertisingManager() {

        // Requires AdvertisingConfiguration.initialize to have run, since getInstance checks for
        // it.
        configuration = AdvertisingConfiguration.getInstance();
    }

    /**
     * Returns null when no usable network remains, the chosen network has no registered adapter or
     * the adapter fails to set up.
     * The caller treats null as a load failure.
     */
    BannerAdapter createAdapter(ValnevioBannerView bannerView, ValnevioBannerView.BannerRequest request) {

        AdvertisingNetworkInfo networkInfo = findAvailableNetwork();
        if (networkInfo == null) {
            Logger.warning("AdvertisingManager", "Banner networks are not available.");
            return null;
        }

        NetworkAdapterEntry adapterEntry = findAdapterRegistration(networkInfo);
        if (adapterEntry == null) {
            Logger.reportError("AdvertisingManager", "Banner network is not supported. Network: " + networkInfo.name);
            return null;
        }

        BannerAdapter adapter = null;
        try {
            adapter = NativeBannerAdapter.class.newInstance();
            ((NativeBannerAdapter) adapter).setAdapterClass(adapterEntry.adapterClass);
            adapter.initialize(bannerView, request, networkInfo);
        } catch (Exception e) {
            Logger.reportException(e);
            return null;
        }

        Logger.debug("AdvertisingManager", "ValnevioBanner is built. Network: " + networkInfo.name);

        return adapter;
    }

    /**
     * Marking comes first because reloadAd calls createAdapter, which must already see this
     * network as failed. Example: with networks [AdMob, MoPub], AdMob fails, is marked, and the
     * reload picks MoPub; if MoPub then fails, no network is left and createAdapter returns null.
     */
    void reloadBanner(BannerAdapter adapter) {

        markNetworkFailed(adapter.getNetworkInfo().name);
        adapter.getBannerView().reloadAd();
    }

    private AdvertisingNetworkInfo findAvailableNetwork() {

        List<AdvertisingNetworkInfo> networks = configuration.getNetworks();
        if (networks == null)
            return null;

        for (AdvertisingNetworkInfo network : networks) {
            if (!failedNetworks.contains(network.name)) {

                if (!StringUtils.isNullOrEmpty(network.getBannerPlc()))
                    return network;
            }
        }
        return null;
    }

    private NetworkAdapterEntry findAdapterRegistration(AdvertisingNetworkInfo networkInfo) {

        for (NetworkAdapterEntry adapterEntry : configuration.getNetworkAdapters()) {
            if (adapterEntry.name.equals(networkInfo.name))
                return adapterEntry;
        }
        return null;
    }

    private void markNetworkFailed(String name) {
        failedNetworks.add(name);
    }
}
