/*
 * Shared helpers for every tracker. They build the default user-property pairs from app, device
 * and SDK state, and convert pair arrays into a JSONObject. They also send events and property
 * refreshes to every tracker in a collection. The properties are rebuilt on each call, so each
 * refresh reads the current values.
 */
package com.valnevio.lockscreen.lite.analytics

import android.os.Build
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk
import com.valnevio.lockscreen.lite.application.AppProvider
import com.valnevio.lockscreen.lite.application.LockScreenLiteApp
import com.valnevio.lockscreen.lite.helpers.getLastSeenDate
import com.valnevio.lockscreen.lite.helpers.getVersionCode
import com.valnevio.lockscreen.lite.helpers.getVersionName
import com.valnevio.lockscreen.lite.helpers.isSystemApp
import com.valnevio.lockscreen.lite.helpers.lastSeenDateString
import com.valnevio.lockscreen.lite.helpers.startDate
import com.valnevio.rich_notifications_sdk.RichNotificationsSdk
import org.json.JSONObject

/**
 * User properties reported to every tracker.
 */
private fun createDefaultProperties(): Array<Pair<String, Any?>> {
    // The pair values are typed Any?, so any of them may be null; toJson drops keys whose value is
    // null.
    val context = LockScreenLiteApp.applicationContext

    return arrayOf(
        "affiliateID" to ValnevioConfigurationSdk.getAffiliateId(),
        "clientID" to ValnevioConfigurationSdk.getClientId(),
        "SystemApp" to isSystemApp(context),
        "BuildNo" to Build.DISPLAY,
        "FCMToken" to RichNotificationsSdk.getFcmToken(),
        "StartDate" to context.startDate,
        "LastSeenDate" to context.lastSeenDateString,
        "VersionCode" to getVersionCode(context),
        "VersionName" to getVersionName(context)
    )
}

fun getDefaultProperties(): Array<Pair<String, Any?>> = createDefaultProperties()

/**
 * The out variance lets an event's vararg array of non-null pairs be passed here unchanged.
 */
fun Array<out Pair<String, Any?>>.toJson(): JSONObject = buildJsonObject(this)

/**
 * Track an event with the provided data
 *
 * @param trackers The collection of trackers we will forward this event to
 * @param eventType The type of event
 * @param eventData Additional data about this event
 */
fun trackEvent(
    trackers: Collection<AnalyticsTracker>,
    eventType: String,
    vararg eventData: Pair<String, Any>
) = trackers.forEach { tracker -> tracker.logEvent(eventType, *eventData) }

fun updateAllUserProperties(trackers: Collection<AnalyticsTracker>) {
    trackers.forEach { tracker ->
        tracker.updateUserProperties()
        // This sits inside the loop, so the last-seen date is sent once per tracker and never for
        // an empty collection.
        RichNotificationsSdk.setLastSeenDate(getLastSeenDate(AppProvider.application))
    }
}

private fun buildJsonObject(props: Array<out Pair<String, *>>): JSONObject {
    val json = JSONObject()
    // A later duplicate key overwrites the earlier value, and a null value removes the key, so
    // null properties are absent from the JSON.
    for ((key, value) in props) {
        json.put(key, value)
    }
    return json
}
