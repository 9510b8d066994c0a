/*
 * Builds the onboarding layout as a vertical column holding an illustration, a title, a
 * description, an enable button and a skip link. The enable frame and the skip text are kept in
 * enableText and skipText so that OnBoardingScreen can attach click handlers. Both are lateinit,
 * so createView must run before either is read. After the tree is built, applyRecursively passes
 * every view to CenterGravityAction, which centers the text of each TextView.
 */
package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class OnBoardingUi : AnkoComponent<ViewGroup> {

    /**
     * Holds the FrameLayout, not its inner text, so clicks land anywhere on the padded frame that
     * carries the ripple foreground.
     */
    lateinit var enableText: View
    lateinit var skipText: View

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        verticalLayout {
            // This centers the children within the column; the text inside each view is centered
            // later by applyRecursively.
            gravity = Gravity.CENTER
            padding = dip(16)

            imageView {
                imageResource = R.drawable.popular_apps
                adjustViewBounds = true
            }.lparams(wrapContent, wrapContent) {
                margin = dip(16)
            }

            ankoView({ StyledTextView(it) }, theme = 0) {
                textResource = R.string.popular_apps
                textColorResource = R.color.warm_gray
                setFontResource(R.font.roboto_black)
                textSize = 30f
                setAllCaps(true)
            }.lparams {
                topMargin = dip(16)
            }

            ankoView({ StyledTextView(it) }, theme = 0) {
                textResource = R.string.popular_apps_description
                textColorResource = R.color.warm_gray
                setFontResource(R.font.roboto_medium)
                textSize = 18f
            }.lparams {
                margin = dip(16)
            }

            enableText = frameLayout {
                id = R.id.enable
                // The ripple is set as the foreground so it draws over the child's opaque black
                // background; as a background it would be covered.
                foreground = ContextCompat.getDrawable(context, R.drawable.muted_white_ripple)
                ankoView({ StyledTextView(it) }, theme = 0) {
                    textResource = R.string.enable
                    padding = dip(12)
                    textSize = 22f
                    textColorResource = android.R.color.white
                    backgroundColorResource = android.R.color.black
                }
            }.lparams(matchParent) {
                topMargin = dip(24)
            }

            skipText = ankoView({ StyledTextView(it) }, theme = 0) {
                id = R.id.skip
                textResource = R.string.skip
                textColorResource = R.color.azure
                padding = dip(16)
                backgroundResource = R.drawable.muted_gray_ripple
            }.lparams(matchParent, wrapContent) {
                topMargin = dip(8)
            }
        }.applyRecursively(CenterGravityAction::applyCenterGravity)
    }
}
