/*
 * Runs onboarding for the overlay permission and, when needed, the usage-stats permission, then
 * hands off to MainActivity. If overlays are already allowed at creation it goes straight to the
 * main screen. Otherwise it hosts Conductor controllers, starting from GetStartedController. Each
 * permission goes through its own SettingsPermissionRequestHandler, which reports back through the
 * PermissionHost callbacks. Those callbacks choose the next screen, open the main screen or quit.
 */
package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import android.widget.Toast
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.application.AppProvider
import com.valnevio.lockscreen.lite.helpers.UsageAccessLiveData
import com.valnevio.lockscreen.lite.helpers.canDrawOverlays
import com.valnevio.lockscreen.lite.helpers.finishActivity
import com.valnevio.lockscreen.lite.helpers.hasShownUsageStatsPrompt
import com.valnevio.lockscreen.lite.helpers.hasUsageStatsAccess
import com.valnevio.lockscreen.lite.helpers.isUsageStatsAvailable
import com.valnevio.lockscreen.lite.helpers.lastUsageStatsAccessPermissionTime
import com.valnevio.lockscreen.lite.ui.MainActivity
import com.bluelinelabs.conductor.ChangeHandlerFrameLayout
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent

class OnBoardingActivity : AppCompatActivity(), PermissionHost {

  override val activity: Activity
    get() = this

  override fun onPermissionGranted(permission: PermissionType) {
    when (permission) {
      PermissionType.OVERLAY -> {
        // Once overlay access is granted, the usage-stats step follows only when needed, and the
        // current time is stored before OnBoardingScreen becomes the root.
        if (shouldAskForUsageStats) {
          AppProvider.getAppContext().lastUsageStatsAccessPermissionTime =
            System.currentTimeMillis()
          router.setRoot(RouterTransaction.with(OnBoardingScreen()))
        } else {
          openMainScreen()
        }
      }
      // Usage stats never blocks onboarding: whether it is granted or revoked below, the access
      // state is refreshed and the main screen opens.
      PermissionType.USAGE_STATS -> {
        UsageAccessLiveData.refreshUsageAccess()
        openMainScreen()
      }
    }
  }

  private val shouldAskForUsageStats: Boolean
    get() {
      // This is true only when all three usage-stats conditions hold.
      return isUsageStatsAvailable(this) &&
          !hasUsageStatsAccess(this) && !hasShownUsageStatsPrompt(
          this
        )
    }

  override fun onPermissionRevoked(permission: PermissionType) {
    when (permission) {
      // Losing overlay access ends onboarding with a toast instead of opening the main screen.
      PermissionType.OVERLAY -> {
        finishActivity()
        Toast
          .makeText(this, R.string.please_enable_overlay_to_continue, Toast.LENGTH_SHORT)
          .show()
      }
      PermissionType.USAGE_STATS -> {
        UsageAccessLiveData.refreshUsageAccess()
        openMainScreen()
      }
    }
  }

  /**
   * Set only in onCreate when overlays are not yet allowed; onPermissionGranted and onBackPressed
   * read it.
   */
  lateinit var router: Router

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (!canDrawOverlays(this)) {
      val container = createRootView()
      setContentView(container)

      router = Conductor.attachRouter(this, container, savedInstanceState)

      // A restored router already has its controller stack, so the first screen is set only on a
      // fresh start.
      if (!router.hasRootController()) {
        router.setRoot(RouterTransaction.with(GetStartedController()))
      }
    } else {
      openMainScreen()
    }
  }

  /**
   * Created on first use and added as a lifecycle observer, so its ON_DESTROY hook stops polling
   * with the activity. NONE skips locking because these are read from main-thread activity
   * callbacks.
   */
  private val overlayPermissionRequestHandler: SettingsPermissionRequestHandler by lazy(LazyThreadSafetyMode.NONE) {
    SettingsPermissionRequestHandler(this, PermissionType.OVERLAY).also {
      lifecycle.addObserver(it)
    }
  }

  private val usageStatsPermissionRequestHandler: SettingsPermissionRequestHandler by lazy(LazyThreadSafetyMode.NONE) {
    SettingsPermissionRequestHandler(
      this,
      PermissionType.USAGE_STATS
    ).also {
      lifecycle.addObserver(it)
    }
  }

  /**
   * Both handlers get every result; each acts only on its own request code.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    overlayPermissionRequestHandler.handleActivityResult(requestCode)
    usageStatsPermissionRequestHandler.handleActivityResult(requestCode)
  }

  override fun onBackPressed() {
    // handleBack returns false when the router has nothing to pop, and then the default back
    // behaviour applies.
    if (!router.handleBack()) {
      super.onBackPressed()
    }
  }

  fun requestOverlayPermission() {
    overlayPermissionRequestHandler.requestPermission()
  }

  @SuppressLint("InlinedApi")
  fun requestUsageStatsPermission() {
    usageStatsPermissionRequestHandler.requestPermission()
  }

  fun finishOnboarding() {
    openMainScreen()
  }

  /**
   * Shared exit for every path out of onboarding: the finishActivity helper runs first, then
   * MainActivity starts with FLAG_ACTIVITY_NEW_TASK.
   */
  private fun openMainScreen() {
    finishActivity()
    startActivity(intentFor<MainActivity>().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  private fun createRootView(): ViewGroup {
    return ChangeHandlerFrameLayout(this).apply {
      layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
      backgroundColorResource = android.R.color.white
    }
  }
}
