/*
 * Forwards user properties and events to Firebase Analytics, and refreshes the properties once on
 * construction. Each property is set in its string form, and each event carries its pairs in a
 * Bundle.
 */
package com.valnevio.lockscreen.lite.analytics

import android.app.Application
import timber.log.Timber
import com.google.firebase.analytics.FirebaseAnalytics
import org.jetbrains.anko.bundleOf

class FirebaseAnalyticsTracker(private val application: Application) : AnalyticsTracker {
    init {
        updateUserProperties()
    }

    override fun updateUserProperties() {
        val userProperties = getDefaultProperties()

        userProperties.forEach { (key, value) ->
            if (key != "FCMToken")
                FirebaseAnalytics.getInstance(application).setUserProperty(key, value?.toString())
        }

        Timber.d("Configuring user properties for Firebase Analytics: $userProperties")
    }

    override fun logEvent(eventType: String, vararg eventData: Pair<String, Any>) {
        FirebaseAnalytics.getInstance(application).logEvent(eventType, bundleOf(*eventData))
    }
}
