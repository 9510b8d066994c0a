package com.valnevio.lockscreen.lite.application

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.support.v4.app.JobIntentService
import com.valnevio.advertising.sdk.AdvertisingSdk
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk
import com.valnevio.lockscreen.lite.analytics.AmplitudeAnalytics
import com.valnevio.lockscreen.lite.analytics.AnalyticsTracker
import com.valnevio.lockscreen.lite.analytics.FirebaseAnalyticsTracker
import com.valnevio.lockscreen.lite.helpers.UsageAccessLiveData
import com.valnevio.lockscreen.lite.helpers.createIntentFilter
import com.valnevio.lockscreen.lite.helpers.formatCalendar
import com.valnevio.lockscreen.lite.helpers.startDate
import com.valnevio.recommendations.RecommendationsSdk
import com.valnevio.rich_notifications_sdk.RichNotificationsSdk
import com.valnevio.rich_notifications_sdk.SdkConfig
import com.valnevio.state.AppState
import com.valnevio.util.DefaultAppExecutors
import timber.log.Timber
import java.util.Calendar

/**
 * The app's start: initialises the SDKs, plants the Crashlytics tree, builds the trackers, listens
 * for the screen going off and keeps the tiles notification in step with the tiles.
 */
class LockScreenLiteApp : BaseApplication() {

    private lateinit var trackers: List<AnalyticsTracker>

    override fun onCreate() {
        super.onCreate()
        instance = this

        // The configuration is read below, so it is initialised before everything else.
        ValnevioConfigurationSdk.initialize(this)
        AppState.init(this, DefaultAppExecutors(), ValnevioConfigurationSdk.getString("apiKey"),
            ValnevioConfigurationSdk.getAffiliateId())
        RecommendationsSdk.getInstance().initialize(this)
        AdvertisingSdk.initialize(this)
        RichNotificationsSdk.initialize(this, false, PUSH_API_VERSION)
        RichNotificationsSdk.setConfig(SdkConfig(ValnevioConfigurationSdk.getString("replyUrl")))

        Timber.plant(getTree())

        // Kept once, at the first start.
        if (startDate == null) {
            startDate = Calendar.getInstance().formatCalendar()
        }
        trackers = listOf(AmplitudeAnalytics(this), FirebaseAnalyticsTracker(this))

        registerReceiver(ScreenStateReceiver(), createIntentFilter(*ScreenStateReceiver.ACTIONS))

        TilesLiveData().getTiles().observeForever(Observer { tiles ->
            JobIntentService.enqueueWork(this, PersistentNotificationService::class.java, TILES_NOTIFICATION_JOB_ID,
                Intent().putParcelableArrayListExtra("key_tiles_model_list", ArrayList(tiles.orEmpty())))
        })
    }

    fun getTrackers(): List<AnalyticsTracker> = trackers

    /**
     * Usage access may have been granted in the system settings meanwhile (the popup opens them
     * directly), so the tiles check it again.
     */
    fun onAppResumed() {
        UsageAccessLiveData.refreshUsageAccess()
    }

    companion object {
        private const val PUSH_API_VERSION = 1
        private const val TILES_NOTIFICATION_JOB_ID = 674367

        lateinit var instance: LockScreenLiteApp
            private set

        val applicationContext: Context
            get() = instance.applicationContext
    }
}
