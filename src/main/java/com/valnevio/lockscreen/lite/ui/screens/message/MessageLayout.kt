/*
 * Builds a full-size transparent overlay with a single styled text bubble centered in it, showing
 * a string resource. The root view is kept in a field so a controller can attach listeners to it
 * after the view is created.
 */
package com.valnevio.lockscreen.lite.ui.screens.message

import android.support.annotation.StringRes
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.defaultIfZero
import com.valnevio.lockscreen.lite.views.StyledTextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class MessageLayout(@param:StringRes
                    private val messageResId: Int = 0) : AnkoComponent<ViewGroup> {
    /**
     * Assigned only inside buildView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var root: ViewGroup

    override fun createView(ui: AnkoContext<ViewGroup>): View {
        return buildView(ui)
    }

    fun buildView(ui: AnkoContext<ViewGroup>): ViewGroup {
        return with(ui) {
            root = frameLayout() {
                backgroundColorResource = android.R.color.transparent
                foreground = null
                // A clickable root consumes taps, so touches on the transparent area do not reach
                // views behind the overlay and are delivered to any listener set on root.
                isClickable = true

                ankoView({ StyledTextView(it) }, theme = 0) {
                    id = R.id.message_text
                    setBackgroundResource(R.drawable.message_background)
                    padding = dip(18)
                    textSize = 16f
                    gravity = Gravity.CENTER
                    setText(defaultIfZero(messageResId, R.string.empty_text))
                    textColorResource = android.R.color.white
                }.lparams(wrapContent, wrapContent) {
                    gravity = Gravity.CENTER
                }
            }
            root
        }
    }
}
