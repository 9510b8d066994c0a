/*
 * Hosts the lock-screen UI as an overlay. With the draw-over-apps permission it builds a
 * transparent root view with a Conductor router on it; without it, it finishes and opens
 * onboarding. Each start attaches the overlay and sets HomeScreen as root once. It then either
 * pushes a usage-access prompt or waits for the ad SDK to offer the GDPR consent dialog, and each
 * stop removes the overlay. Listeners added to the ad SDK are removed on stop or destroy. Leaving
 * via home unlocks, except right after the consent dialog appears.
 */
package com.valnevio.lockscreen.lite.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import timber.log.Timber
import com.valnevio.advertising.sdk.AdvertisingSdk
import com.valnevio.advertising.sdk.StateListener
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.analytics.trackEvent
import com.valnevio.lockscreen.lite.application.AppProvider
import com.valnevio.lockscreen.lite.helpers.canDrawOverlays
import com.valnevio.lockscreen.lite.helpers.finishActivity
import com.valnevio.lockscreen.lite.helpers.getOnboardingCycleMillis
import com.valnevio.lockscreen.lite.helpers.hasUsageStatsAccess
import com.valnevio.lockscreen.lite.helpers.hideOverlay
import com.valnevio.lockscreen.lite.helpers.isDeviceLocked
import com.valnevio.lockscreen.lite.helpers.isOnline
import com.valnevio.lockscreen.lite.helpers.isUsageStatsAvailable
import com.valnevio.lockscreen.lite.helpers.isWifiConnected
import com.valnevio.lockscreen.lite.helpers.lastGDPRDialogShownTime
import com.valnevio.lockscreen.lite.helpers.lastUsageStatsAccessPermissionTime
import com.valnevio.lockscreen.lite.helpers.setImmersive
import com.valnevio.lockscreen.lite.helpers.setStableFullscreen
import com.valnevio.lockscreen.lite.helpers.showOverlay
import com.valnevio.lockscreen.lite.ui.screens.home.HomeScreen
import com.valnevio.lockscreen.lite.ui.screens.onboarding.OnBoardingActivity
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import java.util.concurrent.TimeUnit

/**
 * The MainActivity manages the entry point for shown UIs.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate only when the overlay permission is held; its root is HomeScreen tagged
     * HomeViewController, which onResume looks up by that tag.
     */
    lateinit var router: Router
    private lateinit var rootView: FrameLayout
    /**
     * Set from the ad SDK's showConsentDialog result and cleared by the next onUserLeaveHint,
     * which then skips unlocking once.
     */
    private var isShowingGdprDialog = false
    private val handler = Handler(Looper.getMainLooper())
    /** The ad SDK holds these until MoPub is ready; they are removed when no longer wanted. */
    private var consentListener: StateListener? = null
    /**
     * Replaced by each checkGdprDialog call and removed on stop.
     */
    private var gdprDialogListener: StateListener? = null
    /**
     * Posted one second after the overlay attaches and cancelled on detach, so an overlay gone
     * within a second logs no LockScreenShown. Both values are sent as the strings true or false.
     */
    private val lockScreenShownRunnable = Runnable {
        trackEvent(
            AppProvider.trackers,
            "LockScreenShown",
            "WiFi" to isWifiConnected(this).toString(),
            "InternetConnection" to isOnline(this).toString()
        )
    }

    // Keep the latest intent so onResume handles it
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    // Without the overlay permission the user is sent to onboarding
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate ${hashCode()}")
        if (!canDrawOverlays(this)) {
            super.onCreate(savedInstanceState)
            // Returns before rootView and router are created; onStart repeats the permission
            // check.
            openOnboarding()
            return
        }

        // Lets this window show on top of the keyguard; this flag and the immersive decor are both
        // set before super.onCreate.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        window.decorView.setImmersive(true)
        super.onCreate(savedInstanceState)

        rootView = createRootView()

        // Sets up the router to work within this view
        router = Conductor.attachRouter(this, rootView, savedInstanceState)

        requestGdprConsent()
    }

    private fun requestGdprConsent() {
        // Each call adds another listener, removed at destroy. Ads reload only when the SDK is
        // ready and the dialog cooldown has passed.
        AdvertisingSdk.addStateListener(object : StateListener {
            override fun onStateChanged(ready: Boolean) {
                if (ready && hasDialogCooldownPassedNow()) {
                    AdvertisingSdk.reload()
                }
            }
        }.also { consentListener = it })
    }

    /**
     * A full-size, transparent ChangeHandlerFrameLayout with a fixed id, used as both the
     * Conductor container and the overlay view.
     */
    private fun createRootView(): FrameLayout = ChangeHandlerFrameLayout(this).apply {
        id = R.id.root
        layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        backgroundColorResource = android.R.color.transparent
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart ${hashCode()}")

        // Checked on every start, since the permission can change while the activity is stopped.
        if (canDrawOverlays(this)) {
            attachOverlay()
        } else {
            openOnboarding()
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume ${hashCode()}")
        AppProvider.application.onAppResumed()
        // Tile clicks arrive here with the name, URI and app id extras. If the tagged controller
        // is missing or is not a HomeScreen, the as? cast yields null and nothing opens.
        if (intent.action == "com.valnevio.lockscreen.lite.ACTION_TILE_CLICK") {
            (router.getControllerWithTag("HomeViewController") as? HomeScreen)?.openTile(
                intent.getStringExtra("tile_name"),
                intent.getStringExtra("tile_uri"),
                intent.getStringExtra("app_id")
            )
        }
    }

    private fun openOnboarding() {
        // Without the overlay permission, go to the onboarding screen
        Timber.d("Overlay Request is not present. Going to OnBoarding screen")
        finishActivity()
        val intent = intentFor<OnBoardingActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Launches DismissSystemLockScreenActivity only while the device is locked, and finishes this
     * activity in both cases.
     */
    fun unlock() {
        Timber.d("unlocking")

        if (isDeviceLocked()) {
            val intent = intentFor<DismissSystemLockScreenActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        finishActivity()
    }

    override fun onPause() {
        Timber.d("onPause ${hashCode()}")
        super.onPause()
    }

    // You can get this when you press home button
    override fun onUserLeaveHint() {
        Timber.d("onUserLeaveHint ${hashCode()}")
        // Worked case: if showConsentDialog returned true, the first leave hint only clears the
        // flag and the lock screen stays; the next leave hint unlocks.
        if (!isShowingGdprDialog) {
            Timber.d("not showing consent dialog unlocking ${hashCode()}")
            unlock()
        }

        if (isShowingGdprDialog) {
            Timber.d("Resetting isShowingGDPRDialog")
            isShowingGdprDialog = false
        }
    }

    override fun onStop() {
        Timber.d("onStop ${hashCode()}")
        // A check still waiting for the ad SDK is added again by the next start.
        gdprDialogListener?.let { AdvertisingSdk.removeStateListener(it) }
        // Detaching before super.onStop also cancels a pending LockScreenShown event.
        detachOverlay()
        super.onStop()
    }

    override fun onDestroy() {
        Timber.d("onDestroy ${hashCode()}")
        consentListener?.let { AdvertisingSdk.removeStateListener(it) }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The router gets the back press first; the activity's default runs only when the router
        // does not handle it.
        if (!this.router.handleBack()) super.onBackPressed()
    }

    private fun checkGdprDialog() {
        AdvertisingSdk.addStateListener(object : StateListener {
            override fun onStateChanged(ready: Boolean) {
                // The isFinishing check keeps the dialog from being shown for an activity that is
                // already closing.
                if (ready && isGdprDialogDueNow() && !isFinishing) {
                    isShowingGdprDialog = AdvertisingSdk.showConsentDialog()
                    Timber.d("isShowingGDPRDialog: $isShowingGdprDialog")
                    if (isShowingGdprDialog) {
                        // Recorded only when the SDK shows the dialog; this starts the cooldown
                        // that hasDialogCooldownPassedNow checks.
                        this@MainActivity.lastGDPRDialogShownTime = System.currentTimeMillis()
                    }
                }
            }
        }.also { gdprDialogListener = it })
    }

    private fun attachOverlay() {
        // A parent means the view is already on the overlay, so a repeated start neither adds it
        // twice nor reposts the shown event.
        if (rootView.parent == null) {
            Timber.d("Set up ui, attach to overlay ${hashCode()}")
            showOverlay(rootView)
            handler.postDelayed(lockScreenShownRunnable, TimeUnit.SECONDS.toMillis(1))
            if (!router.hasRootController()) {
                Timber.d("Setting up root controller for router")
                router.setRoot(RouterTransaction.with(HomeScreen()).tag("HomeViewController"))
            }
        }

        router.rebindIfNeeded()

        // Each attach shows at most one prompt: the usage-access dialog when it is due, otherwise
        // the GDPR check.
        if (shouldShowUsageAccessDialog()) {
            // Set last time to current time, so that it isn't shown again
            // unless the user opens the app again and the time is elapsed
            AppProvider.application.lastUsageStatsAccessPermissionTime =
                System.currentTimeMillis()
            router.pushController(
                RouterTransaction.with(UsageAccessDialog())
                    .pushChangeHandler(HorizontalChangeHandler(false))
                    .popChangeHandler(HorizontalChangeHandler())
            )
        } else {
            checkGdprDialog()
        }
    }

    /**
     * Example: suppose the onboarding cycle were 24 hours and usage stats exist but are not
     * granted. A prompt last stamped 25 hours ago is shown again; one stamped 23 hours ago is not.
     */
    private fun shouldShowUsageAccessDialog() = isUsageStatsAvailable(this) &&
        !hasUsageStatsAccess(this) && System.currentTimeMillis() - this.lastUsageStatsAccessPermissionTime > getOnboardingCycleMillis()

    private fun detachOverlay() {
        if (rootView.parent != null) {
            handler.removeCallbacks(lockScreenShownRunnable)
            rootView.setStableFullscreen()
            Timber.d("removing from overlay ${hashCode()}")
            // Popping to root drops pushed controllers such as UsageAccessDialog, so the next
            // attach starts again from HomeScreen.
            router.popToRoot()
            router.handleBack()
            hideOverlay(rootView)
        }
    }

    /**
     * Checks if it's a good time to show the GDPR consent dialog.
     */
    @SuppressLint("BinaryOperationInTimber")
    private fun isGdprDialogDueNow(): Boolean {
        val isGDPRConsentDialogReady = AdvertisingSdk.isReady()
        val enoughTimePassedSinceDialogWasLastShown = hasDialogCooldownPassedNow()

        Timber.d("isShowingGDPRConsentDialog: $isShowingGdprDialog, isGDPRDialogReady: $isGDPRConsentDialogReady, hasEnoughTimePassedSincedialogWasLastShown: $enoughTimePassedSinceDialogWasLastShown")
        // Example: even with the SDK ready and the cooldown passed, this returns false while a
        // dialog is already showing.
        return !isShowingGdprDialog && isGDPRConsentDialogReady && enoughTimePassedSinceDialogWasLastShown
    }

    /**
     * Uses >=, so exactly one cycle after the last dialog counts as passed; this check also gates
     * the ad reload in requestGdprConsent.
     */
    private fun hasDialogCooldownPassedNow() = System.currentTimeMillis() - lastGDPRDialogShownTime >= getOnboardingCycleMillis()

    /**
     * The permission activity returns to MainActivity on its own once the user comes back.
     */
    fun openUsageStatsPermission() {
        val intent = intentFor<UsageStatsPermissionActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
