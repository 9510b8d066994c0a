package com.valnevio.advertising.sdk;

import android.content.Context;

import com.valnevio.advertising.sdk.common.AdvertisingConfiguration;
import com.valnevio.advertising.sdk.util.Diagnostics;
import com.valnevio.advertising.sdk.util.Logger;
import com.mopub.nativeads.ViewBinder;

/**
 * Provides properties and methods for managing the Advertising SDK.
 * Before making any ad request, a publisher should call the initialize method first.
 */

public class AdvertisingSdk {
    /**
     * Volatile is needed for the double-checked lock in getInstance, so another thread never sees
     * a partly built instance.
     */
    private static volatile AdvertisingSdk instance = null;

    /// Prevents external instantiation of this class.
    private AdvertisingSdk() {

    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return Singleton instance of this class.
     */
    static AdvertisingSdk getInstance() {
        // Double-checked lock.
        if (instance == null) {
            synchronized (AdvertisingSdk.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new AdvertisingSdk();
                }
            }
        }

        return instance;
    }

    private Context appContext;
    private boolean initialized;

    /**
     * Initialize the Advertising SDK for the given application context.
     *
     * Logging will be disabled unless you use public static method `AdvertisingSdk.setLoggingEnabled(true)` method
     * after this initialization to enable logging.
     *
     * @param context Current application context.
     */

    public static boolean initialize(Context context) {
        // Logging is always switched off here, so a setLoggingEnabled(true) call made before
        // initialize is undone. Call it afterwards instead.
        return getInstance().initializeOnce(context, false);
    }
    /**
     * Enable or disable the SDK logging.
     *
     * Logging is disabled by default.
     *
     * @param loggingEnabled true to enable logging; false otherwise.
     */
    public static void setLoggingEnabled(boolean loggingEnabled){

        // DEBUG has the highest ordinal (3), so this lets every level through. Whether anything is
        // printed depends only on loggingEnabled.
        Logger.configure(loggingEnabled, Logger.LogLevel.DEBUG.ordinal());

        AdvertisingConfiguration.getInstance().setDebugMode(loggingEnabled);

        // This is printed only when loggingEnabled is true, because Logger.debug checks the flag
        // that was just set.
        Logger.debug("AcmeAdvertisingSdk", "Enabled Logging!");
    }
    public static void setViewBinder(ViewBinder viewBinder){
        AdvertisingConfiguration.getInstance().setViewBinder(viewBinder);
    }
    public static void setDebugEnabled(boolean debugEnabled){
        AdvertisingConfiguration.getInstance().setDebugEnabled(debugEnabled);
    }
    public static void setConsentEnabled(boolean consentEnabled){
        AdvertisingConfiguration.getInstance().setConsentEnabled(consentEnabled);
    }

    /*
    * Add a StateListener to SDK
    * @param listener A reference to the instantiated listener object.
     */
    public static void addStateListener(StateListener listener){
        AdvertisingConfiguration.getInstance().requestConsentStatus(listener);
    }

    /*
    * Removes a StateListener that the SDK has not called yet.
    * @param listener The listener given to addStateListener.
     */
    public static void removeStateListener(StateListener listener){
        AdvertisingConfiguration.getInstance().removeConsentStatusRequest(listener);
    }

    /*
    * Reloads the consent form.
     */

    public static void reload(){
        AdvertisingConfiguration.getInstance().loadConsentDialog();
    }
    public static boolean isReady(){
        return AdvertisingConfiguration.getInstance().isConsentDialogReady();
    }
    public static boolean showConsentDialog(){return  AdvertisingConfiguration.getInstance().showConsentDialog();}

    private boolean initializeOnce(Context context, boolean loggingEnabled) {
        // Later calls return true without using the new context, so the first non-null context is
        // the one kept.
        if (initialized) {
            return true;
        }

        // On a null context the SDK stays uninitialized, so a later call with a valid context can
        // still succeed.
        if (context == null) {
            Diagnostics.log("Acme Configuration SDK is not initialized. Empty context.");

            return false;
        }


        appContext = context;
        // The flag is set before the configuration is initialized, so a nested call back into
        // initialize returns early.
        initialized = true;


        AdvertisingConfiguration.initialize(context);

        setLoggingEnabled(loggingEnabled);

        Logger.debug("AcmeAdvertisingSdk", "Advertising SDK is initialized");

        return true;
    }
}
