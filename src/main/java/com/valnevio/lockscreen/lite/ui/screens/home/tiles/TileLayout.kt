/*
 * Builds one grid tile with Anko: a tileSize square frame holding a background image, an inset
 * icon and a top-corner badge, above a single-line white title. createView returns the view tree
 * and also stores the icon, badge and title views in the lateinit fields. Those fields can only be
 * read after createView has run. A second createView call on the same instance would repoint them
 * to the newer views.
 */
package com.valnevio.lockscreen.lite.ui.screens.home.tiles

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.views.StyledTextView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * tileSize is in pixels and goes straight into lparams, while padding and margins go through
 * dip().
 */
class TileLayout(private val tileSize: Int) : AnkoComponent<ViewGroup> {

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        verticalLayout {
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent)
            verticalPadding = dip(4)
            gravity = Gravity.CENTER
            frameLayout {

                // Tile background
                imageView {
                    imageResource = R.drawable.tile_bg
                }.lparams(tileSize, tileSize)

                // Same square as the background but padded 16dp on every side, so at a density of
                // 1 a 120px tile leaves 88px for the image.
                imageView {
                    padding = dip(16)
                }.lparams(tileSize, tileSize, Gravity.CENTER) {
                    bottomMargin = dip(4)
                }.also {
                    tileImageView = it
                }

                // Starts hidden; TileAdapter.bind shows it for recommended tiles. It is 24x15dp
                // and pinned to the frame's top end.
                imageView {
                    imageResource = R.drawable.ic_new_app
                    visibility = View.INVISIBLE
                }.lparams(width = dip(24), height = dip(15), gravity = Gravity.END or Gravity.TOP).also {
                    newAppBadge = it
                }
            }.lparams(wrapContent, wrapContent)

            // Spans the column width and cuts long names with an ellipsis on a single line.
            ankoView({ StyledTextView(it) }, theme = 0) {
                id = R.id.tile_title
                textColor = Color.WHITE
                textSize = 14f
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                singleLine = true
            }.lparams(width = matchParent, height = wrapContent).also {
                tileTextView = it
            }
        }
    }

    /**
     * Assigned only inside createView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tileTextView: TextView
    lateinit var tileImageView: ImageView
    lateinit var newAppBadge: ImageView
}
