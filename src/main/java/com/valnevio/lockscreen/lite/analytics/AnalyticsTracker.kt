/*
 * Contract each analytics backend implements: refreshing user properties and logging events with
 * key-value data.
 */
package com.valnevio.lockscreen.lite.analytics

interface AnalyticsTracker {
    fun updateUserProperties()
    fun logEvent(eventType: String, vararg eventData: Pair<String, Any>)
}
