package com.valnevio.lockscreen.lite.ui

import com.valnevio.lockscreen.lite.ui.screens.AnkoScreen

class UsageAccessDialog : AnkoScreen<DialogUi>() {

    override fun createUi() = DialogUi()

    override fun onViewCreated() {
        super.onViewCreated()

        ui.noButton.setOnClickListener(FunctionClickListener { router.popCurrentController() })

        // Outside a MainActivity the permission screen is skipped, but the dialog still closes.
        ui.yesButton.setOnClickListener(FunctionClickListener {
            (activity as? MainActivity)?.openUsageStatsPermission()
            router.popCurrentController()
        })
    }
}
