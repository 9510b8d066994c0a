package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.view.Gravity
import android.view.View
import android.widget.TextView

/**
 * It is object that contains an action that sets [TextView.setGravity] to [Gravity.CENTER]
 */
object CenterGravityAction {
    /**
     * Views that are not TextViews are left unchanged.
     */
    fun applyCenterGravity(view: View) {
        (view as? TextView)?.gravity = Gravity.CENTER
    }
}
