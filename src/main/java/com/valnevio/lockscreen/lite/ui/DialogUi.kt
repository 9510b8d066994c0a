/*
 * Builds a yes/no dialog layout with Anko: a tinted full-screen frame holding a centered card with
 * an icon-and-title row, a message and a button row. The two buttons are stored in fields so the
 * screen hosting this UI can attach click handlers. Those fields are set only while createView
 * runs, so it must run before they are read.
 */
package com.valnevio.lockscreen.lite.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.setCardBackgroundColorRes
import com.valnevio.lockscreen.lite.helpers.setDividerDrawableRes
import com.valnevio.lockscreen.lite.helpers.setFontResource
import com.valnevio.lockscreen.lite.views.StyledTextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class DialogUi : AnkoComponent<ViewGroup> {
    /**
     * Set inside createView; reading this or noButton before createView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var yesButton: View
    lateinit var noButton: View

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        frameLayout {
            // The semi-transparent fill covers the area around the card, so the card stands out
            // against it.
            backgroundColorResource = R.color.semi_transparent_black

            cardView {
                setCardBackgroundColorRes(android.R.color.white)
                // dip converts density-independent pixels to pixels for the current screen, e.g.
                // 12 at density 2.0 gives 24; elevation and radius take Float values, hence
                // toFloat.
                cardElevation = dip(12).toFloat()
                radius = dip(8).toFloat()

                verticalLayout {
                    padding = dip(16)

                    // SHOW_DIVIDER_MIDDLE draws the divider only between children, so it spaces
                    // the title row, message and button row without adding space at the outer
                    // edges.
                    showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                    setDividerDrawableRes(R.drawable.divider_vertical_normal)

                    linearLayout {
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL

                        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                        setDividerDrawableRes(R.drawable.divider_horizontal_normal)

                        imageView(R.drawable.ic_launcher_dialog).lparams(wrapContent, wrapContent)
                        ankoView({ StyledTextView(it) }, 0) {
                            textResource = R.string.app_name
                            textColorResource = android.R.color.black
                            textSize = 16f
                            setFontResource(R.font.roboto_medium)
                        }
                    }.lparams(wrapContent, wrapContent)
                    // Height 0 with weight 1 lets the message take whatever vertical space the
                    // title and button rows leave in the vertical layout.
                    ankoView({ StyledTextView(it) }, 0) {
                        textResource = R.string.usage_access
                        textColorResource = android.R.color.black
                    }.lparams(wrapContent, 0, 1f) {
                        topMargin = dip(8)
                    }
                    linearLayout {
                        gravity = Gravity.END or Gravity.CENTER_VERTICAL

                        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                        setDividerDrawableRes(R.drawable.divider_horizontal_normal)

                        // ankoView returns the view it creates, so the button can be kept here for
                        // listeners to be attached later.
                        noButton = ankoView({ StyledTextView(it) }, 0) {
                            textResource = R.string.no
                        }
                        yesButton = ankoView({ StyledTextView(it) }, 0) {
                            textResource = R.string.yes
                        }
                    }.applyRecursively {
                        // Button styling for every text view in the button row
                        if (it is TextView) {
                            // applyRecursively also visits the row LinearLayout itself, which
                            // fails the TextView check and is left unchanged; the styling applies
                            // after the text is set, so both buttons match.
                            it.padding = dip(8)
                            it.textSize = 14f
                            it.textColorResource = R.color.azure
                            it.backgroundResource = R.drawable.muted_gray_ripple
                            it.setFontResource(R.font.roboto_medium)
                            it.setAllCaps(true)
                        }
                    }
                }.lparams(wrapContent, wrapContent)
            }.lparams(wrapContent, wrapContent, Gravity.CENTER) {
                // The 32dp margin keeps the wrap-content card away from the screen edges, and
                // Gravity.CENTER centers it in the frame.
                margin = dip(32)
            }
        }
    }
}
