package com.valnevio.lockscreen.lite.analytics

import android.app.Application
import timber.log.Timber
import com.amplitude.api.Amplitude

class AmplitudeAnalytics(app: Application) : AnalyticsTracker {
    init {
        Amplitude.getInstance().useAdvertisingIdForDeviceId()
        Amplitude.getInstance().initialize(app, "YOUR_AMPLITUDE_API_KEY")

        // Runs after initialize, since it writes to the same shared Amplitude instance.
        updateUserProperties()
    }

    override fun updateUserProperties() {
        val userProperties = getDefaultProperties()
        Amplitude.getInstance().setUserProperties(userProperties.toJson())
        Timber.d("Configuring user properties for Amplitude: $userProperties")
    }

    override fun logEvent(eventType: String, vararg eventData: Pair<String, Any>) {
        // The pairs are sent as one JSON object. A repeated key keeps only its last value.
        Amplitude.getInstance().logEvent(eventType, eventData.toJson())
    }
}
