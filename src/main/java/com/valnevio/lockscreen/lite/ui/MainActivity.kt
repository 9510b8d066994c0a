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
import b.a.a_2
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
import com.valnevio.lockscreen.lite.helpers.lastGDPRDialogShownTime2
import com.valnevio.lockscreen.lite.helpers.lastUsageStatsAccessPermissionTime2
import com.valnevio.lockscreen.lite.helpers.setImmersive
import com.valnevio.lockscreen.lite.helpers.setLastGDPRDialogShownTime
import com.valnevio.lockscreen.lite.helpers.setLastUsageStatsAccessPermissionTime
import com.valnevio.lockscreen.lite.helpers.setStableFullscreen
import com.valnevio.lockscreen.lite.helpers.showOverlay
import com.valnevio.lockscreen.lite.ui.screens.home.HomeScreen
import com.valnevio.lockscreen.lite.ui.screens.onboarding.OnBoardingActivity
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import java.util.concurrent.TimeUnit

/**
 * The MainActivity manages the entry point for shown UIs.
 */
class MainActivity : AppCompatActivity() {
    lateinit var router: Router
    private lateinit var rootView: FrameLayout
    private var isShowingGdprDialog = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted one second after the overlay attaches and cancelled on detach. A lock screen shown
     * for less than a second logs no event.
     */
    private val lockScreenShownRunnable = Runnable {
        trackEvent(
            AppProvider.getTiles(),
            "LockScreenShown",
            "WiFi" to isWifiConnected().toString(),
            "InternetConnection" to isOnline().toString()
        )
    }

    // Keep the latest intent so onResume handles it
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets onResume read the newest intent, such as a tile click, instead of the one that
        // started the activity.
        setIntent(intent)
    }

    // Without the overlay permission the user is sent to onboarding
    override fun onCreate(savedInstanceState: Bundle?) {
        a_2.a("onCreate ${hashCode()}")
        // super.onCreate must still run before returning early. On this path rootView and router
        // are never initialized.
        if (!this.canDrawOverlays()) {
            super.onCreate(savedInstanceState)
            openOnboarding()
            return
        }

        // Allows the activity to show above the keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

        val decorView = window.decorView
        // true keeps hiding the bars again each time they reappear.
        decorView.setImmersive(true)
        super.onCreate(savedInstanceState)

        rootView = createRootView()

        // Sets up the router to work within this view
        router = Conductor.attachRouter(this, rootView, savedInstanceState)

        requestGdprConsent()
    }

    private fun requestGdprConsent() {
        // Each call adds another listener. Ads reload only when the SDK is ready and the dialog
        // cooldown has passed.
        AdvertisingSdk.addStateListener(object : StateListener {
            override fun onStateChanged(ready: Boolean) {
                if (ready && hasDialogCooldownPassedNow()) {
                    AdvertisingSdk.reload()
                }
            }
        })
    }

    private fun createRootView(): FrameLayout = ChangeHandlerFrameLayout(this).apply {
        // hideKeyboard finds this container by R.id.root through findAncestorById.
        id = R.id.root
        layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        backgroundColorResource = android.R.color.transparent
    }

    override fun onStart() {
        super.onStart()
        a_2.a("onStart ${hashCode()}")

        // Checked on every start because the overlay permission can be revoked while the activity
        // is stopped.
        if (this.canDrawOverlays()) {
            attachOverlay()
        } else {
            openOnboarding()
        }
    }

    override fun onResume() {
        super.onResume()
        a_2.a("onResume ${hashCode()}")
        AppProvider.getApplication().onAppResumed()
        // Forwards the tile extras only when the "HomeViewController" controller exists and is a
        // HomeScreen; otherwise nothing happens.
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
        a_2.a("Overlay Request is not present. Going to OnBoarding screen")
        // The lock screen finishes before onboarding starts in a new task.
        finishActivity()
        val intent = intentFor<OnBoardingActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    fun unlock() {
        a_2.a("unlocking")

        // The dismiss activity starts only on a locked device. This activity finishes either way.
        if (isDeviceLocked) {
            val intent = intentFor<DismissSystemLockScreenActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        finishActivity()
    }

    override fun onPause() {
        a_2.a("onPause ${hashCode()}")
        super.onPause()
    }

    // You can get this when you press home button
    override fun onUserLeaveHint() {
        a_2.a("onUserLeaveHint ${hashCode()}")
        // A Home press unlocks unless the consent dialog is showing. That press clears the flag,
        // so the next leave hint unlocks.
        if (!isShowingGdprDialog) {
            a_2.a("not showing consent dialog unlocking ${hashCode()}")
            unlock()
        }

        if (isShowingGdprDialog) {
            a_2.a("Resetting isShowingGDPRDialog")
            isShowingGdprDialog = false
        }
    }

    override fun onStop() {
        a_2.a("onStop ${hashCode()}")
        detachOverlay()
        super.onStop()
    }

    override fun onDestroy() {
        a_2.a("onDestroy ${hashCode()}")
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (!this.router.j()) super.onBackPressed()
    }

    private fun checkGdprDialog() {
        AdvertisingSdk.addStateListener(object : StateListener {
            override fun onStateChanged(ready: Boolean) {
                // !isFinishing keeps a dialog timestamp from being recorded for an activity that
                // is closing.
                if (ready && isGdprDialogDueNow() && !isFinishing) {
                    isShowingGdprDialog = AdvertisingSdk.isEnabled()
                    a_2.a("isShowingGDPRDialog: $isShowingGdprDialog")
                    if (isShowingGdprDialog) {
                        // Recorded only when the SDK reports enabled; this starts the cooldown
                        // that hasDialogCooldownPassedNow checks.
                        this@MainActivity.setLastGDPRDialogShownTime(System.currentTimeMillis())
                    }
                }
            }
        })
    }

    private fun attachOverlay() {
        // A null parent means not yet attached. Repeated onStart calls therefore never add the
        // view twice.
        if (rootView.parent == null) {
            a_2.a("Set up ui, attach to overlay ${hashCode()}")
            showOverlay(rootView)
            handler.postDelayed(lockScreenShownRunnable, TimeUnit.SECONDS.toMillis(1))
            if (!router.p()) {
                a_2.a("Setting up root controller for router")
                router.c(RouterTransaction.with(HomeScreen()).tag("HomeViewController"))
            }
        }

        router.q()

        // The time is saved before the dialog is pushed, so the cooldown starts even if the dialog
        // is dismissed. The GDPR check runs only when this dialog is not shown.
        if (shouldShowAdScreen()) {
            // Set last time to current time, so that it isn't shown again
            // unless the user opens the app again and the time is elapsed
            AppProvider.getApplication().setLastUsageStatsAccessPermissionTime(
                System.currentTimeMillis()
            )
            router.b(
                RouterTransaction.with(UsageAccessDialog())
                    .a(com.bluelinelabs.conductor.b.c(false))
                    .b(com.bluelinelabs.conductor.b.c())
            )
        } else {
            checkGdprDialog()
        }
    }

    /**
     * Strictly greater than the cycle. For example, with a 60-minute cycle, 61 minutes since the
     * last prompt shows it and exactly 60 does not.
     */
    private fun shouldShowAdScreen() = isUsageStatsAvailable() &&
        !hasUsageStatsAccess() && System.currentTimeMillis() - this.lastUsageStatsAccessPermissionTime2 > getOnboardingCycleMillis()

    private fun detachOverlay() {
        // Cancels the pending "shown" event and brings the bars back before the view leaves the
        // overlay.
        if (rootView.parent != null) {
            handler.removeCallbacks(lockScreenShownRunnable)
            rootView.setStableFullscreen()
            a_2.a("removing from overlay ${hashCode()}")
            router.m()
            router.j()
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

        a_2.a("isShowingGDPRConsentDialog: $isShowingGdprDialog, isGDPRDialogReady: $isGDPRConsentDialogReady, hasEnoughTimePassedSincedialogWasLastShown: $enoughTimePassedSinceDialogWasLastShown")
        // The isShowingGdprDialog check keeps the dialog from being triggered again while it is
        // up.
        return !isShowingGdprDialog && isGDPRConsentDialogReady && enoughTimePassedSinceDialogWasLastShown
    }

    /**
     * Uses >=, so exactly one cycle since the last dialog already counts as passed.
     */
    private fun hasDialogCooldownPassedNow() = System.currentTimeMillis() - lastGDPRDialogShownTime2 >= getOnboardingCycleMillis()

    fun openUsageStatsPermission() {
        val intent = intentFor<UsageStatsPermissionActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
