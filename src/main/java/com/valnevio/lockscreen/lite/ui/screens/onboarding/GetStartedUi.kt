/*
 * Lays out the get-started screen with Anko. A centered column holds the icon, app name, welcome
 * message, a Get Started button and a Remind Me Later link, with a disclaimer held at the bottom.
 * The three interactive views are exposed as lateinit fields for GetStartedController to wire up,
 * so reading them before createView has run throws. Every TextView built here ends up with
 * centered gravity.
 */
package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.TextView
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.setFontResource
import com.valnevio.lockscreen.lite.views.StyledTextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class GetStartedUi : AnkoComponent<ViewGroup> {

    /**
     * Holds the frame around the label, not the label itself, so taps land on the area that shows
     * the ripple foreground.
     */
    lateinit var getStartedText: View
    lateinit var remindMeLaterText: TextView
    lateinit var disclaimerText: TextView

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            padding = dip(16)
            gravity = Gravity.CENTER

            // This column has height 0 and weight 1, so it takes all the space the disclaimer
            // leaves, which pushes the disclaimer down to the bottom.
            verticalLayout {
                gravity = Gravity.CENTER

                // The icon gets 24dp above and below; the welcome message gets 16dp.
                imageView {
                    imageResource = R.mipmap.ic_launcher_foreground
                }.lparams {
                    verticalMargin = dip(24)
                }

                styledTextView {
                    textSize = 30f
                    textResource = R.string.app_name
                    textColorResource = R.color.warm_gray
                    setAllCaps(true)
                    setFontResource(R.font.roboto_black)
                }

                styledTextView {
                    textSize = 18f
                    textResource = R.string.lockscreen_welcome_message
                    textColorResource = R.color.warm_gray
                    setFontResource(R.font.roboto_medium)
                }.lparams {
                    verticalMargin = dip(16)
                }

                frameLayout {
                    // The ripple is drawn as a foreground so it stays visible over the label's
                    // opaque black background.
                    foreground = ContextCompat.getDrawable(context, R.drawable.muted_white_ripple)

                    styledTextView {
                        textResource = R.string.get_started
                        padding = dip(12)
                        textSize = 22f
                        textColorResource = android.R.color.white
                        backgroundColorResource = android.R.color.black
                    }

                    // Here `this` is the frameLayout, so the whole frame becomes the Get Started
                    // target.
                    getStartedText = this

                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(24)
                }

                // The ripple is set as a background because this link has no opaque fill of its
                // own.
                remindMeLaterText = styledTextView {
                    id = R.id.remind_me_later
                    textResource = R.string.remind_me_later
                    textColorResource = R.color.azure
                    padding = dip(16)
                    backgroundResource = R.drawable.muted_gray_ripple
                }.lparams(width = matchParent, height = wrapContent) {
                    topMargin = dip(8)
                }

            }.lparams(width = matchParent, height = 0, weight = 1.0f)

            // GetStartedController later replaces this text with a copy that carries clickable
            // spans.
            disclaimerText = styledTextView {
                id = R.id.disclaimer
                textResource = R.string.privacy_policy_disclaimer
            }.lparams(width = matchParent, height = wrapContent) {
                bottomMargin = dip(8)
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }

        }.applyRecursively {
            // Center the text of every text view in the layout
            if (it is TextView) {
                it.gravity = Gravity.CENTER
            }
        }
    }
}

/**
 * Builds StyledTextView through ankoView so it nests inside Anko layouts. A theme of 0 applies no
 * theme override.
 */
private inline fun ViewManager.styledTextView(init: StyledTextView.() -> Unit): StyledTextView =
    ankoView({ StyledTextView(it) }, theme = 0, init = init)
