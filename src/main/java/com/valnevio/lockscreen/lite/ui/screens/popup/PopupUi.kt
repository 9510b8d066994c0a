/*
 * Builds the popup's view tree with Anko: an outer frame whose first child is a full-screen
 * transparent layer and whose second child is a white, raised vertical column of ripple-backed
 * text rows. createView fills backgroundView and itemsContainer as it builds them, so callers can
 * use those two views only after createView has run.
 */
package com.valnevio.lockscreen.lite.ui.screens.popup

import android.view.View
import android.view.ViewGroup
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.setElevationCompat
import com.valnevio.lockscreen.lite.views.StyledTextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * A transparent full-screen background (PopupController closes the popup on a tap there) under a
 * card of rows, one per item in order. PopupController places the card next to its anchor.
 */
class PopupUi(private val items: List<PopupItem>) : AnkoComponent<ViewGroup> {
    /**
     * Set only inside createView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var backgroundView: View
    lateinit var itemsContainer: ViewGroup

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        frameLayout {
            backgroundView = frameLayout {
                backgroundColorResource = android.R.color.transparent
            }.lparams(matchParent, matchParent)

            itemsContainer = verticalLayout {
                backgroundColorResource = android.R.color.white
                // dip converts 8 dp to pixels for the screen density, for example 16 px at density
                // 2.
                setElevationCompat(dip(8).toFloat())
                items.forEach { item ->
                    ankoView({ StyledTextView(it) }, theme = 0) {
                        textResource = item.titleResource
                        textColorResource = android.R.color.black
                        padding = dip(16)
                        backgroundResource = R.drawable.muted_gray_ripple
                    }
                }
            }.lparams(wrapContent, wrapContent)
        }
    }
}
