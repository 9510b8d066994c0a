/*
 * Holds the process-wide advertising settings: the ad networks parsed from the remote
 * "adsConfiguration" JSON, the debug and consent flags, and MoPub setup. initialize fills the
 * singleton from the configuration SDK's current values. It then starts MoPub with a MoPub unit id
 * found in that list. It also registers a fetch listener that re-parses the networks, refreshes
 * the flags and retries MoPub when new values arrive. Callers that need MoPub queue
 * SdkInitializationListeners, which run once MoPub reports completion, and the consent queries are
 * built on that queue. getInstance hands out the singleton only after initialize has run.
 */
package com.valnevio.advertising.sdk.common;

import android.content.Context;

import com.valnevio.advertising.sdk.StateListener;
import com.valnevio.advertising.sdk.banner.admob.AdMobBannerAdapter;
import com.valnevio.advertising.sdk.banner.admob.AdMobBannerProvider;
import com.valnevio.advertising.sdk.banner.mopub.MoPubBannerAdapter;
import com.valnevio.advertising.sdk.banner.mopub.MoPubBannerProvider;
import com.valnevio.advertising.sdk.util.Logger;
import com.valnevio.advertising.sdk.util.Preconditions;
import com.valnevio.advertising.sdk.util.StringUtils;
import com.valnevio.configuration.sdk.ConfigListener;
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertisingConfiguration {

    /**
     * Registry that AdvertisingManager matches by exact network name; a configured network whose
     * name is not listed here gets no adapter.
     */
    private static final NetworkAdapterEntry[] networkAdapters = {
            new NetworkAdapterEntry("AdMob", AdMobBannerAdapter.class),
            new NetworkAdapterEntry("MoPub", MoPubBannerAdapter.class)
    };

    private static final ProviderEntry[] bannerProviders = {
            new ProviderEntry("AdMob", AdMobBannerProvider.class),
            new ProviderEntry("MoPub", MoPubBannerProvider.class)
    };

    /**
     * Created eagerly; getInstance hands it out only once initialize has set initialized.
     */
    private static final AdvertisingConfiguration instance = new AdvertisingConfiguration();

    private boolean initialized = false;

    /**
     * Parsed from the "adsConfiguration" JSON; null until a parse succeeds, and replaced as a
     * whole list, never merged.
     */
    private List<AdvertisingNetworkInfo> networks;

    /**
     * When true, findMoPubUnitId uses test unit ids; the remote "adDebug" flag can turn it on but
     * never off.
     */
    private boolean debugEnabled;
    private boolean consentEnabled = false;
    private String yandexMetricaId;
    private boolean debugMode;
    private ViewBinder viewBinder;

    public static AdvertisingConfiguration getInstance() {

        if (!instance.initialized)
            Preconditions.fail("Advertsiting SDK Configuration is not initialized." +
                    " Please use AdvertisingSDK.initialize");

        return instance;
    }

    private AdvertisingConfiguration() {
    }

    /**
     * Must run before getInstance. The fetch listener may run later; meanwhile the lines after it
     * parse whatever value the configuration SDK already returns and try MoPub with that.
     */
    public static void initialize(final Context context) {

        ValnevioConfigurationSdk.initialize(context);
        ValnevioConfigurationSdk.fetchConfig(new ConfigListener() {
            @Override
            public void onConfigReady(boolean configUpdated, boolean success, int errorCode, String errorMessage) {
                // A successful fetch replaces the networks when it updated the configuration or
                // when nothing was parsed yet. Otherwise the cached values stay.
                if (success && (configUpdated || instance.networks == null)) {
                    instance.parseConfiguration(
                            ValnevioConfigurationSdk.getString("adsConfiguration", null));
                }

                if (ValnevioConfigurationSdk.getBoolean("adDebug", false))
                    instance.debugEnabled = true;

                instance.yandexMetricaId = ValnevioConfigurationSdk.getString("yandexMetrica");
                // Retried after each fetch because a fetched configuration may be the first to
                // contain a MoPub unit id; initMoPub does nothing once MoPub is initialized.
                instance.initMoPub(context);
            }
        });
        instance.parseConfiguration(ValnevioConfigurationSdk.getString("adsConfiguration", null));
        instance.initMoPub(context);
        // Set last, so getInstance keeps failing until the cached configuration has been parsed.
        instance.initialized = true;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setConsentEnabled(boolean consentEnabled) {
        this.consentEnabled = consentEnabled;
    }

    public boolean isConsentEnabled() {
        return consentEnabled;
    }

    /**
     * Also switches the configuration SDK's debug mode and configures Logger at DEBUG level with
     * the same flag.
     */
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
        ValnevioConfigurationSdk.setDebug(debug);
        Logger.configure(debug, Logger.LogLevel.DEBUG.ordinal());
    }

    List<AdvertisingNetworkInfo> getNetworks() {
        return networks;
    }

    NetworkAdapterEntry[] getNetworkAdapters() {
        return networkAdapters;
    }

    /**
     * A null string, JSON that parses to null, or malformed JSON keeps the previous networks.
     */
    private synchronized void parseConfiguration(String json) {
        if (json != null) {
            Gson gson = new Gson();
            List<AdvertisingNetworkInfo> networks = null;
            try {
                // The TypeToken carries the generic element type, so Gson builds
                // AdvertisingNetworkInfo objects and fills their fields by JSON key instead of
                // producing plain maps; the method is synchronized because both initialize and the
                // fetch listener call it.
                networks = gson.fromJson(json, new TypeToken<List<AdvertisingNetworkInfo>>() {
                }.getType());
            } catch (JsonParseException e) {
                // Malformed: networks stays null, so the previous networks are kept.
            }
            if (networks != null) {
                this.networks = networks;
            }
        }
    }

    private void initMoPub(Context context) {
        if (!MoPub.isSdkInitialized()) {
            String unitId = findMoPubUnitId();
            // Without a unit id MoPub is not started; a later call from the fetch listener can
            // start it once a MoPub entry arrives.
            if (StringUtils.isNullOrEmpty(unitId)) {
                Logger.info("AdvertisingConfiguration", "No Unit Id found for MoPub, Skipping MoPub Initialization!!!");

                return;
            }
            SdkConfiguration sdkConfiguration = new SdkConfiguration
                    .Builder(unitId)
                    .build();
            // When MoPub finishes, the consent state is logged and every queued initialization
            // listener is run.
            MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    Logger.debug("AdvertisingConfiguration", "MoPubSdk is initialized");
                    PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
                    if (personalInformationManager != null) {
                        Logger.debug("AdvertisingConfiguration", "MoPub can collect personal user information: " + personalInformationManager.canCollectPersonalInformation());
                        Logger.debug("AdvertisingConfiguration", "GDPR applies to user: " + personalInformationManager.gdprApplies());
                        Logger.debug("AdvertisingConfiguration", "Consent status: " + personalInformationManager.getPersonalInfoConsentStatus());
                    }
                    notifyInitializationListeners();
                }
            });
        }
    }

    private ArrayList<SdkInitializationListener> initializationListeners = new ArrayList<>();

    /**
     * Runs the listener at once, on the caller's thread, if MoPub is already initialized;
     * otherwise queues it, ignoring an instance that is already queued.
     */
    public synchronized void addInitializationListener(SdkInitializationListener listener) {
        if (MoPub.isSdkInitialized())
            listener.onInitializationFinished();
        else if (!initializationListeners.contains(listener)) initializationListeners.add(listener);
    }

    /**
     * Clearing after the loop means each queued listener runs once; listeners added after MoPub is
     * initialized run immediately in addInitializationListener instead.
     */
    private synchronized void notifyInitializationListeners() {
        for (SdkInitializationListener listener : initializationListeners) {
            listener.onInitializationFinished();
        }
        initializationListeners.clear();
    }

    public void setViewBinder(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public ViewBinder getViewBinder() {
        return viewBinder;
    }

    /**
     * Uses the first network named "MoPub": its banner test id in debug mode, else its banner id,
     * falling back to the matching interstitial id when that is null or empty. Example: with debug
     * off, a MoPub entry with no banner fields or banners list but interstitialPlc "i" makes
     * getBannerPlc return null, so "i" is used.
     */
    private String findMoPubUnitId() {
        if (networks == null || networks.isEmpty())
            return null;
        AdvertisingNetworkInfo info = null;
        for (AdvertisingNetworkInfo network : networks) {
            if (network.name.equals("MoPub")) {
                info = network;
                break;
            }
        }
        if (info == null)
            return null;
        if (isDebugEnabled()) {
            String unitId = info.getBannerTestPlc();
            return StringUtils.isNullOrEmpty(unitId) ? info.getInterstitialTestPlc() : unitId;
        } else {
            String unitId = info.getBannerPlc();
            return StringUtils.isNullOrEmpty(unitId) ? info.getInterstitialPlc() : unitId;
        }
    }

    /**
     * The request still waiting for MoPub for each listener, so that it can be removed.
     */
    private final Map<StateListener, SdkInitializationListener> consentStatusRequests = new HashMap<>();

    /**
     * Answers the listener with shouldShowConsent once MoPub is initialized, or immediately if it
     * already is. The map entry is stored before queueing because an immediate callback removes it
     * straight away. A second call for the same listener replaces its map entry.
     */
    public synchronized void requestConsentStatus(final StateListener listener) {
        SdkInitializationListener request = new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                consentStatusRequests.remove(listener);
                if (listener == null)
                    return;
                listener.onStateChanged(shouldShowConsent());
            }
        };
        consentStatusRequests.put(listener, request);
        getInstance().addInitializationListener(request);
    }

    /**
     * Drops the request of a listener that MoPub's initialization has not answered yet.
     */
    public synchronized void removeConsentStatusRequest(StateListener listener) {
        // The map removal yields the still-queued request, which is then taken off the
        // initialization queue.
        initializationListeners.remove(consentStatusRequests.remove(listener));
    }

    /**
     * False while MoPub's PersonalInfoManager is unavailable; the other consent methods likewise
     * return false or do nothing then.
     */
    private boolean shouldShowConsent() {
        PersonalInfoManager personalInformationManager =
                MoPub.getPersonalInformationManager();
        return personalInformationManager != null &&
                personalInformationManager.shouldShowConsentDialog();
    }

    public boolean showConsentDialog() {
        PersonalInfoManager personalInformationManager =
                MoPub.getPersonalInformationManager();
        return personalInformationManager != null &&
                personalInformationManager.showConsentDialog();
    }

    /**
     * No listener is passed, so readiness has to be polled with isConsentDialogReady.
     */
    public void loadConsentDialog() {
        PersonalInfoManager personalInformationManager =
                MoPub.getPersonalInformationManager();
        if (personalInformationManager != null)
            personalInformationManager.loadConsentDialog(null);
    }

    public boolean isConsentDialogReady() {
        PersonalInfoManager personalInformationManager =
                MoPub.getPersonalInformationManager();
        return personalInformationManager != null &&
                personalInformationManager.isConsentDialogReady();
    }
}
