/*
 * Sends analytics to Amplitude. Construction sets the device-ID option and initializes the shared
 * client. It then points uploads at a server URL from the configuration SDK, if one is set, and
 * pushes the default user properties. Each event is forwarded with its pairs converted to a
 * JSONObject.
 */
package com.valnevio.lockscreen.lite.analytics

import android.app.Application
import timber.log.Timber
import com.amplitude.api.Amplitude
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk

class AmplitudeAnalytics(app: Application) : AnalyticsTracker {
    init {
        Amplitude.getInstance().useAdvertisingIdForDeviceId()
        Amplitude.getInstance().initialize(app, "YOUR_AMPLITUDE_API_KEY")
        // Uploads go to the configured server; blank keeps the library's own.
        ValnevioConfigurationSdk.getString("amplitudeServerUrl", "").takeIf { it.isNotBlank() }
            ?.let { Amplitude.getInstance().setServerUrl(it) }

        // Runs last, so the properties go through the client after it is initialized and
        // redirected.
        updateUserProperties()
    }

    override fun updateUserProperties() {
        val userProperties = getDefaultProperties()
        Amplitude.getInstance().setUserProperties(userProperties.toJson())
        Timber.d("Configuring user properties for Amplitude: $userProperties")
    }

    override fun logEvent(eventType: String, vararg eventData: Pair<String, Any>) {
        Amplitude.getInstance().logEvent(eventType, eventData.toJson())
    }
}
