/*
 * Hooks the onboarding layout's buttons to the host activity: skip finishes onboarding and enable
 * requests usage-stats permission. If the activity is not an OnBoardingActivity, both clicks do
 * nothing.
 */
package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.view.View
import com.valnevio.lockscreen.lite.ui.screens.AnkoScreen

class OnBoardingScreen : AnkoScreen<OnBoardingUi>() {

    override fun createUi() = OnBoardingUi()

    override fun onViewCreated() {
        super.onViewCreated()

        val onSkipClick: (View) -> Unit = {
            (activity as? OnBoardingActivity)?.finishOnboarding()
        }

        ui.skipText.setOnClickListener(FunctionClickListener(onSkipClick))

        val onEnableClick: (View) -> Unit = {
            (activity as? OnBoardingActivity)?.requestUsageStatsPermission()
        }

        ui.enableText.setOnClickListener(FunctionClickListener(onEnableClick))
    }
}
