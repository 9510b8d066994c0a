/*
 * Builds the home lock screen's view tree in code with Anko, with no XML. A full-screen background
 * image sits under a padded vertical column. The column holds, from top to bottom, a header row, a
 * search card, a tile list, a flexible banner area and a swipe-up strip. The header row holds the
 * time, AM/PM and date on the left, and a more icon and a salutation on the right. Each view other
 * code needs is stored in a lateinit field while createView runs, so those fields must not be read
 * before createView has returned. The isInEditMode branches only add sample text and colours for
 * layout previews.
 */
package com.valnevio.lockscreen.lite.ui.screens.home

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valnevio.advertising.sdk.common.ValnevioBannerView
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.getSearchHint
import com.valnevio.lockscreen.lite.helpers.setCardBackgroundColorRes
import com.valnevio.lockscreen.lite.helpers.setCardPadding
import com.valnevio.lockscreen.lite.helpers.setDividerDrawableRes
import com.valnevio.lockscreen.lite.helpers.setElevationCompat
import com.valnevio.lockscreen.lite.helpers.setFontResource
import com.valnevio.lockscreen.lite.helpers.setTextColorRes
import com.valnevio.lockscreen.lite.views.AppTextView
import com.valnevio.lockscreen.lite.views.SearchEditText
import com.valnevio.lockscreen.lite.views.SwipeUpView

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent

class HomeScreenLayout : AnkoComponent<ViewGroup> {
    /**
     * Returns the root FrameLayout, and on the way assigns every lateinit field below as its view
     * is created.
     */
    override fun createView(ui: AnkoContext<ViewGroup>): FrameLayout = with(ui) {
        frameLayout {
            // This is added first, so it draws beneath the column. CENTER_CROP fills the screen
            // without distortion, and outside edit mode this code sets no image on it.
            backgroundImage = imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                if (isInEditMode) imageResource = R.drawable.bg_afternoon
            }.apply { layoutParams = FrameLayout.LayoutParams(matchParent, matchParent) }

            verticalLayout {
                // With the container focusable in touch mode and taking focus before its
                // descendants, the search field does not claim focus when the screen first
                // appears.
                descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                isFocusableInTouchMode = true
                isFocusable = true
                isClickable = true
                padding = dip(16)
                // Clipping is off so that the more icon's negative margin can draw into this 16dp
                // padding instead of being cut off.
                clipChildren = false
                clipToPadding = false
                // View.setForeground only exists from API 23 (M), so older devices skip this call.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    setForeground(null)
                }

                linearLayout {
                    clipChildren = false
                    clipToPadding = false

                    verticalLayout {
                        gravity = Gravity.CENTER
                        if (isInEditMode) backgroundColorResource = R.color.muted_gray

                        linearLayout {
                            if (isInEditMode) backgroundColorResource = R.color.icon_gray
                            // SHOW_DIVIDER_MIDDLE puts the small divider only between the time and
                            // the AM/PM text, which spaces them apart with no margins.
                            showDividers = android.widget.LinearLayout.SHOW_DIVIDER_MIDDLE
                            setDividerDrawableRes(R.drawable.divider_horizontal_small)

                            // A theme of 0 means Anko wraps no extra theme around the custom
                            // view's context.
                            timeText = ankoView({ AppTextView(it) }, theme = 0) {
                                id = R.id.home_time
                                textSize = 32f
                                setFontResource(R.font.roboto_medium)
                                if (isInEditMode) text = "4:47"
                            }

                            amPmText = ankoView({ AppTextView(it) }, theme = 0) {
                                id = R.id.home_am_pm
                                textSize = 16f
                                setFontResource(R.font.roboto_medium)
                                if (isInEditMode) text = "PM"
                            }
                        }

                        dateText = ankoView({ AppTextView(it) }, theme = 0) {
                            id = R.id.home_date
                            textSize = 16f
                            setAllCaps(true)
                            if (isInEditMode) {
                                text = "Thu, Feb 8"
                                backgroundColorResource = R.color.azure
                            }
                        }
                    }

                    verticalLayout {
                        // END or BOTTOM pins the icon and the salutation to the lower right of the
                        // space the left column leaves free.
                        gravity = Gravity.END or Gravity.BOTTOM
                        clipChildren = false
                        clipToPadding = false
                        if (isInEditMode) backgroundColorResource = R.color.muted_gray

                        moreIcon = imageView {
                            imageResource = R.drawable.ic_more_vert_white_24dp
                            backgroundResource = R.drawable.muted_white_circular_ripple
                            if (isInEditMode) backgroundColorResource = R.color.colorPrimary
                            padding = dip(4)
                        }.apply { layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { gravity = Gravity.END; rightMargin = -dip(12) } }

                        salutationText = ankoView({ AppTextView(it) }, theme = 0) {
                            textSize = 16f
                            gravity = Gravity.END or Gravity.CENTER_VERTICAL
                            if (isInEditMode) {
                                text = "Good Morning"
                                backgroundColorResource = R.color.semi_transparent_black
                            }
                        }.apply { layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent) }

                    }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, matchParent) }
                }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply { verticalMargin = dip(8) } }
                        .applyRecursively(TextShadowStyle)

                cardView {
                    layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                    setCardPadding(dip(4))
                    setCardBackgroundColorRes(R.color.blue_gray)
                    // The radius and elevation are in pixels, so dip(2) converts 2dp first. At
                    // density 3.0 that gives 6f.
                    radius = dip(2).toFloat()
                    setElevationCompat(dip(2).toFloat())

                    linearLayout {
                        horizontalPadding = dip(8)
                        gravity = Gravity.CENTER

                        searchIcon = imageView {
                            id = R.id.main_search_icon
                            if (isInEditMode) imageResource = R.drawable.bing
                        }.apply { layoutParams = LinearLayout.LayoutParams(dip(24), dip(24)) }

                        searchBar = ankoView({ SearchEditText(it) }, theme = 0) {
                            id = R.id.main_search_bar
                            textSize = 16f
                            if (isInEditMode) hint = "Search with Bing..."
                            // Outside edit mode the hint comes from a resource-based helper
                            // instead of the fixed preview string.
                            if (!isInEditMode) hint = getSearchHint(ui.ctx.resources)

                            // Removing the EditText background drops the default underline, so the
                            // card acts as the field's only frame.
                            setBackground(null)
                            horizontalPadding = dip(12)
                            setTextColorRes(R.color.warm_gray)
                            textColorResource = android.R.color.black
                        }.apply { layoutParams = LinearLayout.LayoutParams(0, wrapContent, 1f).apply { gravity = Gravity.START or Gravity.CENTER_VERTICAL } }
                    }
                }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply { verticalMargin = dip(8) } }

                tilesRecyclerView = recyclerView {
                    // setClipToOutline was added in API 21 (LOLLIPOP). It clips the tiles to the
                    // view's outline.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) setClipToOutline(true)
                    id = R.id.home_tiles
                    if (isInEditMode) backgroundColorResource = R.color.warm_gray
                }.apply { layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply { gravity = Gravity.CENTER }}

                // A height of 0 with weight 1 gives this frame all the vertical space left over,
                // which pushes the swipe-up strip to the bottom of the column.
                frameLayout {

                    nativeBanner = ankoView({ ValnevioBannerView(it) }, theme = 0) {
                        if (isInEditMode) {
                            backgroundColorResource = R.color.blue_gray
                            visibility = View.VISIBLE
                        }

                        if (!isInEditMode) {
                            // At runtime the banner starts GONE, so it takes no space until some
                            // other code changes its visibility.
                            visibility = View.GONE
                        }
                    }.apply {
                        layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                            // This replaces the WRAP_CONTENT width the params were built with:
                            // full width, natural height, anchored to the bottom centre of the
                            // flexible frame.
                            width = matchParent
                            height = wrapContent
                            verticalMargin = dip(8)
                            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        }
                    }
                }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, 0, 1f) }

                // The swipe-up strip is the column's last child, so it always sits at the bottom
                // edge, below the 16dp root padding.
                swipeUpView = ankoView({ SwipeUpView(it) }, theme = 0) {
                    bottomPadding = dip(24)
                    topPadding = dip(16)

                    // The label is created inside the swipe-up view's lambda, so the SwipeUpView
                    // becomes its parent.
                    ankoView({ AppTextView(it) }, theme = 0) {
                        textSize = 14f
                        gravity = Gravity.CENTER
                        textResource = R.string.swipe_up_to_unlock
                        textColorResource = R.color.gray
                    }

                    if (isInEditMode) backgroundColorResource = R.color.warm_gray
                }.apply { layoutParams =  LinearLayout.LayoutParams(matchParent, wrapContent) }

            }.apply { layoutParams = FrameLayout.LayoutParams(matchParent, matchParent) }
        }
    }

    /**
     * Set only inside createView. Reading this or any field below before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var backgroundImage: ImageView

    lateinit var swipeUpView: SwipeUpView

    lateinit var moreIcon: ImageView
    lateinit var timeText: TextView
    lateinit var amPmText: TextView
    lateinit var dateText: TextView
    lateinit var searchIcon: ImageView
    lateinit var searchBar: SearchEditText
    lateinit var nativeBanner: ValnevioBannerView
    /**
     * This is the support-library RecyclerView created by Anko's recyclerView builder.
     */
    lateinit var tilesRecyclerView: android.support.v7.widget.RecyclerView
    lateinit var salutationText: TextView
}
