/*
 * Runs the home view shown before unlocking: onViewCreated wires the search bar, swipe-to-unlock,
 * an optional usage-stats popup and a horizontal tile list, then binds clock, greeting, background
 * and tiles from the view model's LiveData. Each onAttach starts a native ad load with adListener,
 * and onDetach cancels the pending render timeout and clears the banner. adListener keeps timing
 * state that is shared across its callbacks and is only meaningful once AD_STARTED_LOADING has set
 * loadStartTime. Swipe and ad click both end in finishUnlock, which logs the unlock and then asks
 * MainActivity to unlock. Search and tile taps open a BrowserController screen, and each one
 * records whether the ad banner was visible.
 */
package com.valnevio.lockscreen.lite.ui.screens.home

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.valnevio.advertising.sdk.common.AdEvent
import com.valnevio.advertising.sdk.common.AdListener
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.analytics.ClickSources
import com.valnevio.lockscreen.lite.analytics.trackEvent
import com.valnevio.lockscreen.lite.analytics.updateAllUserProperties
import com.valnevio.lockscreen.lite.application.AppProvider
import com.valnevio.lockscreen.lite.helpers.clearNativeAd
import com.valnevio.lockscreen.lite.helpers.formatCalendar
import com.valnevio.lockscreen.lite.helpers.getDisplayMetrics
import com.valnevio.lockscreen.lite.helpers.getLaunchIntent
import com.valnevio.lockscreen.lite.helpers.isVisible
import com.valnevio.lockscreen.lite.helpers.isOnline
import com.valnevio.lockscreen.lite.helpers.isUsageStatsAvailable
import com.valnevio.lockscreen.lite.helpers.isWifiConnected
import com.valnevio.lockscreen.lite.helpers.lastDeviceLockTime
import com.valnevio.lockscreen.lite.helpers.lastSeenDateString
import com.valnevio.lockscreen.lite.helpers.loadNativeAd
import com.valnevio.lockscreen.lite.helpers.getSearchIcon
import com.valnevio.lockscreen.lite.ui.MainActivity
import com.valnevio.lockscreen.lite.ui.screens.ViewModelScreen
import com.valnevio.lockscreen.lite.ui.screens.browser.BrowserController
import com.valnevio.lockscreen.lite.ui.screens.home.tiles.TileAdapter
import com.valnevio.lockscreen.lite.ui.screens.message.MessageViewController
import com.valnevio.lockscreen.lite.ui.screens.onboarding.PermissionType
import com.valnevio.lockscreen.lite.ui.screens.popup.PopupController
import com.valnevio.lockscreen.lite.ui.screens.popup.PopupItem
import com.valnevio.lockscreen.lite.ui.screens.popup.PopupSelectionListener
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler
import java.util.Calendar

class HomeScreen : ViewModelScreen<HomeScreenLayout, HomeViewModel>(), PopupSelectionListener {
    /**
     * Uptime in ms when the current ad load started; it is the base for both the render timing and
     * the click timing, and stays 0 until the first load.
     */
    private var loadStartTime: Long = 0
    /**
     * Time from load start to AD_LOADED. Subtracting it makes TimeToClick count from the render,
     * e.g. start 10,000, loaded 10,800 (800), click 14,800 gives 14,800 − 10,000 − 800 = 4,000.
     */
    private var renderDuration: Long = 0
    /**
     * Set once a failure is reported so a later AD_FAILED for the same load does not report again;
     * cleared on each new load.
     */
    private var failureReported: Boolean = false
    /**
     * Assigned at the start of every listener callback, and the timeout task is only posted from
     * the listener, so it is set before the task reads it.
     */
    private lateinit var adUnitId: String
    /**
     * The no-argument Handler uses the looper of the thread that constructs the screen, so the
     * timeout task runs on that thread.
     */
    private val uiHandler = Handler()
    // Reports the native ad as failed when it has not rendered in time
    private val renderTimeoutTask = Runnable {
        failureReported = true
        trackEvent(AppProvider.trackers, "NativeFailedToRender", "AdUnits" to adUnitId)
    }

    /**
     * One callback handles every ad event; ad_unit_id falls back to "" when the arguments lack it.
     */
    private val adListener = AdListener { adEvent, arguments ->
        adUnitId = arguments.getString("ad_unit_id", "")
        when (adEvent) {
            AdEvent.AD_STARTED_LOADING -> {
                loadStartTime = SystemClock.uptimeMillis()
                failureReported = false
                // Gives the ad 3000 ms to reach AD_LOADED; otherwise the task fires and reports a
                // render failure.
                uiHandler.postDelayed(renderTimeoutTask, 3000)
                trackEvent(AppProvider.trackers, "NativeAdRequested", "AdUnits" to adUnitId)
            }
            AdEvent.AD_LOADED -> {
                uiHandler.removeCallbacks(renderTimeoutTask)
                // The banner only becomes visible here, so the AdShown values logged elsewhere
                // reflect whether an ad actually rendered.
                ui.nativeBanner.visibility = View.VISIBLE
                ui.nativeBanner.show()
                renderDuration = SystemClock.uptimeMillis() - loadStartTime
                trackEvent(AppProvider.trackers, "NativeAdRendered", "AdUnits" to adUnitId, "TimeToRender" to renderDuration.toString())
            }
            AdEvent.AD_CLICKED -> {
                val clickTime = SystemClock.uptimeMillis() - loadStartTime - renderDuration
                trackEvent(AppProvider.trackers, "NativeAdClicked", "AdUnits" to adUnitId, "TimeToClick" to clickTime.toString())
                // An ad click also counts as an unlock, with AdClick as its method.
                finishUnlock(ClickSources.ClickSource.AdClick)
            }
            // Swaps the delayed timeout for an immediate post, so a failure is reported at once
            // rather than after 3 s, and at most once per load.
            AdEvent.AD_FAILED -> if (!failureReported) {
                uiHandler.removeCallbacks(renderTimeoutTask)
                uiHandler.post(renderTimeoutTask)
            }
            else -> {}
        }
    }
    private lateinit var tilesAdapter: TileAdapter

    override fun createUi(): HomeScreenLayout = HomeScreenLayout()

    override fun createViewModel(): HomeViewModel = getViewModelProvider().get(HomeViewModel::class.java)

    @SuppressLint("InlinedApi")
    override fun onViewCreated() {
        super.onViewCreated()

        // A blank query (empty or whitespace only) shows a message screen. Any other query is
        // logged and opened in the browser as a search term (isUrl = false).
        ui.searchBar.setSearchListener {
            if (it.isBlank()) {
                router.pushController(RouterTransaction.with(MessageViewController(R.string.empty_search_term)).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler()))
            } else {
                trackEvent(
                        AppProvider.trackers,
                        "TextSearchPerformed",
                        "WiFi" to (activity?.let { isWifiConnected(it) }).toString(),
                        "Query" to it,
                        "InternetConnection" to (activity?.let { isOnline(it) }).toString())
                router.pushController(RouterTransaction.with(BrowserController(it, isUrl = false, isAdShown = ui.nativeBanner.isVisible())).pushChangeHandler(SimpleSwapChangeHandler()).popChangeHandler(SimpleSwapChangeHandler()))
            }
        }
        ui.swipeUpView.setOnSwipeListener { finishUnlock(ClickSources.ClickSource.Swipe) }
        val moreIcon = ui.moreIcon
        // The more icon is shown only when usage stats are available. Its popup has a single
        // tile-settings item, and the selection comes back to onItemSelected through
        // targetController.
        if (!isUsageStatsAvailable(moreIcon.context)) {
            moreIcon.visibility = View.GONE
        } else {
            moreIcon.visibility = View.VISIBLE
            moreIcon.setOnClickListener(ClickListenerAdapter {
                val items = listOf(
                    PopupItem(R.id.tile_settings, R.string.personalized_tile_settings)
                )
                router.pushController(RouterTransaction.with(PopupController(items, moreIcon).apply { targetController = this@HomeScreen }).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler()))
            })
        }
        // Requires an attached activity, because activity!! throws when it is null.
        ui.tilesRecyclerView.layoutManager = LinearLayoutManager(activity!!, LinearLayout.HORIZONTAL, false)
        // Each tile column is as wide as the screen width in pixels.
        tilesAdapter = TileAdapter(columnWidth = getDisplayMetrics(activity!!).widthPixels)
        tilesAdapter.onTileClick = { openTile(it.name, it.clickUrl, it.appId) }
        ui.tilesRecyclerView.adapter = tilesAdapter

        AppProvider.imageLoader
                .loadString(getSearchIcon())
                .setFitCenter()
                .setPlaceholder(R.drawable.bing)
                .into(ui.searchIcon)
        // Both observers use this screen as lifecycle owner, and null values are ignored.
        viewModel.modelLiveData.observe(this, Observer { model ->
            if (model != null) {
                with(ui) {
                    amPmText.text = model.amPm
                    dateText.text = model.formattedDate
                    timeText.text = model.formattedTime
                    // If resources is null, the salutation text is set to null.
                    salutationText.text = resources?.getString(model.salutationResource)
                }

                AppProvider.imageLoader
                        .loadInteger(model.backgroundImageResource)
                        .setCenterCrop()
                        .setSkipMemoryCache(false)
                        .into(ui.backgroundImage)
            }
        })

        viewModel.tilesLiveData.observe(this, Observer { tiles ->
            if (tiles != null) {
                tilesAdapter.updateTiles(tiles)
            }
        })
    }

    /**
     * Only tile_settings is handled; it opens the usage-stats settings screen, and any other id is
     * ignored.
     */
    override fun onItemSelected(popupItem: PopupItem) {
        when (popupItem.id) {
            R.id.tile_settings -> activity?.let {
                it.startActivity(PermissionType.USAGE_STATS.buildSettingsIntent(it))
            }
        }
    }

    /**
     * Logging happens before unlock while ui and activity are still usable; if the activity is not
     * a MainActivity, the unlock call is skipped.
     */
    private fun finishUnlock(source: ClickSources.ClickSource) {
        logUnlock(source)
        (activity as? MainActivity)?.unlock()
    }

    private fun logUnlock(source: ClickSources.ClickSource) {
        // Records the current date, formatted, as the last-seen value.
        AppProvider.application.lastSeenDateString = Calendar.getInstance().formatCalendar()
        updateAllUserProperties(AppProvider.application.getTrackers())
        trackEvent(
                AppProvider.trackers,
                "DeviceUnlocked",
                "WiFi" to (activity?.let { isWifiConnected(it) }).toString(),
                "Method" to source.eventValue,
                "InternetConnection" to (activity?.let { isOnline(it) }).toString(),
                "AdShown" to ui.nativeBanner.isVisible().toString(),
                "TimeToUnlock" to (System.currentTimeMillis() - activity!!.lastDeviceLockTime))
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Starts a fresh ad load on every attach, paired with the clear in onDetach.
        ui.nativeBanner.loadNativeAd(adListener)
    }

    override fun onDetach(view: View) {
        // The ad is cleared and hidden before detaching, so the next attach starts from a hidden
        // banner, and its pending render timeout is dropped with it.
        uiHandler.removeCallbacks(renderTimeoutTask)
        ui.nativeBanner.clearNativeAd()
        ui.nativeBanner.visibility = View.GONE

        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        // Drops the image request, listeners, adapter and layout manager before
        // super.onDestroyView, so none of them still refer to the old view.
        AppProvider.imageLoader.clear(ui.backgroundImage)

        ui.searchBar.setSearchListener(null)
        ui.swipeUpView.setOnSwipeListener(null)

        ui.tilesRecyclerView.adapter = null
        ui.tilesRecyclerView.layoutManager = null

        super.onDestroyView(view)
    }

    /**
     * Launches the installed app for appId when a launch intent exists; otherwise opens clickUrl
     * in the browser as a URL. The tile click is logged in both cases, after navigation.
     */
    fun openTile(name: String, clickUrl: String, appId: String?) {
        val launchIntent = getLaunchIntent(AppProvider.application, appId)
        if (launchIntent != null){
            startActivity(launchIntent)
        } else {
            router.pushController(RouterTransaction.with(BrowserController(clickUrl, isUrl = true, isAdShown = ui.nativeBanner.isVisible())).pushChangeHandler(SimpleSwapChangeHandler()).popChangeHandler(SimpleSwapChangeHandler()))
        }


        trackEvent(AppProvider.trackers,
                "ClickedOnTile",
                "TileTitle" to name,
                "WiFi" to (activity?.let { isWifiConnected(it) }).toString(),
                "InternetConnection" to (activity?.let { isOnline(it) }).toString(),
                "AdShown" to ui.nativeBanner.isVisible().toString())
    }
}
