/*
 * Builds a browser screen with the Anko DSL: a top bar holding a close icon and a one-line URL
 * label, a WebView that fills the remaining height, and a bottom bar of four equal-width icons.
 * createView assigns each lateinit view field while it builds the tree, so those fields can only
 * be read after createView has run. Only the refresh icon gets a click handler here; the other
 * icons are exposed as fields. The isInEditMode branches change only backgrounds and text, and
 * only in the layout editor preview.
 */
package com.valnevio.lockscreen.lite.ui.screens.browser

import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.setElevationCompat
import com.valnevio.lockscreen.lite.helpers.setImageTintRes
import com.valnevio.lockscreen.lite.views.StyledTextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.sdk25.listeners.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.webView
import org.jetbrains.anko.wrapContent

class BrowserLayout : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        verticalLayout {
            backgroundColorResource = android.R.color.white

            linearLayout {
                backgroundColorResource = android.R.color.white
                gravity = Gravity.CENTER
                // A 2dp elevation on the top bar, compared with 4dp on the bottom bar.
                setElevationCompat(dip(2).toFloat())
                padding = dip(4)
                if (isInEditMode) {
                    // Assigned after the white background above, so in the editor this color wins.
                    backgroundColorResource = R.color.blue_gray
                }

                closeIcon = imageView {
                    padding = dip(8)
                    imageResource = R.drawable.ic_close_gray_24dp
                    // Outside the editor the icon gets the ripple drawable; in the editor it gets
                    // a semi-transparent black fill instead.
                    if (!isInEditMode) {
                        backgroundResource = R.drawable.muted_gray_ripple
                    }
                    if (isInEditMode) {
                        backgroundColorResource = R.color.semi_transparent_black
                    }
                }
                // A theme of 0 tells Anko to create the StyledTextView without a themed context
                // wrapper.
                currentUrl = ankoView({ StyledTextView(it) }, theme = 0) {
                    id = R.id.current_url
                    textSize = 16f
                    textColorResource = android.R.color.black
                    lines = 1
                    // With one line, MARQUEE scrolls the text only while the view is selected;
                    // nothing here selects it, so long URLs are cut at the edge.
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    horizontalPadding = dip(8)

                    // sample url shown in the layout preview
                    if (isInEditMode) {
                        text = "https://www.bing.com/search?q=search_term"
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }.lparams(width = matchParent, height = wrapContent)

            webView = webView {
                id = R.id.browser_web_view
            }.lparams {
                // A height of 0 with weight 1 gives the WebView all vertical space left by the two
                // bars. For example, 800px of height minus bars of 56px and 72px leaves 672px.
                height = 0
                weight = 1f
                width = matchParent
            }

            navigationContainer = linearLayout {
                backgroundColorResource = android.R.color.white
                setElevationCompat(dip(4).toFloat())
                gravity = Gravity.CENTER

                backIcon = imageView {
                    imageResource = R.drawable.ic_chevron_left_gray_24dp
                    setImageTintRes(R.color.icon_gray)
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1f
                }

                forwardIcon = imageView {
                    imageResource = R.drawable.ic_chevron_right_gray_24dp
                    setImageTintRes(R.color.icon_gray)
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1f
                }

                refreshIcon = imageView {
                    imageResource = R.drawable.ic_refresh_gray_24dp
                    // The webView property is read when the click happens, and by then it was
                    // already assigned when the WebView was created above.
                    onClick { webView.reload() }
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1f
                }

                webIcon = imageView {
                    imageResource = R.drawable.ic_globe_gray_24dp
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1f
                }
            }.lparams(width = matchParent, height = wrapContent)
                    // gives every icon in the bar its padding and, outside the editor, the ripple background
                    .applyRecursively {
                        // applyRecursively also visits the container itself, and this type check
                        // keeps the padding and ripple off it. The 12dp top and bottom padding is
                        // what sets the bar's height around each icon.
                        if (it is ImageView) {
                            it.verticalPadding = dip(12)
                            if (!isInEditMode) {
                                it.backgroundResource = R.drawable.muted_gray_ripple
                            }
                        }
                    }
        }
    }

    /**
     * Each field is filled inside createView, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var closeIcon: ImageView
    lateinit var backIcon: ImageView
    lateinit var forwardIcon: ImageView
    lateinit var webIcon: ImageView
    lateinit var currentUrl: TextView
    lateinit var webView: WebView
    lateinit var navigationContainer: ViewGroup
    /**
     * Private, because its only behavior, reloading the page, is wired inside createView.
     */
    private lateinit var refreshIcon: ImageView
}
