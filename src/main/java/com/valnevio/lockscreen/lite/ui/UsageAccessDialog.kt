/*
 * Shows the DialogUi layout as a screen and wires its two buttons to the host activity.
 */
package com.valnevio.lockscreen.lite.ui

import com.valnevio.lockscreen.lite.ui.screens.AnkoScreen

class UsageAccessDialog : AnkoScreen<DialogUi>() {

    override fun createUi() = DialogUi()

    override fun onViewCreated() {
        super.onViewCreated()

        // Both handlers do nothing unless the host is a MainActivity; yes opens the usage-stats
        // permission screen before unlocking.
        ui.noButton.setOnClickListener(FunctionClickListener { (activity as? MainActivity)?.unlock() })

        ui.yesButton.setOnClickListener(FunctionClickListener {
            (activity as? MainActivity)?.openUsageStatsPermission()
            (activity as? MainActivity)?.unlock()
        })
    }
}
