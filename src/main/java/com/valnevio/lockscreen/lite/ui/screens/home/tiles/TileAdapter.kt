/*
 * Shows a grid of tile models in a RecyclerView: each holder gets its own TileLayout, whose views
 * bind fills with the tile's image, name and recommended badge. The tiles list is the object
 * passed to the constructor, so updateTiles refills that same list and then redraws everything.
 * Clicks go through a per-holder listener that hands the tapped tile to onTileClick, if one is
 * set.
 */
package com.valnevio.lockscreen.lite.ui.screens.home.tiles

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.valnevio.lockscreen.lite.application.AppProvider
import com.valnevio.lockscreen.lite.application.TileModel
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import org.jetbrains.anko.AnkoContext

class TileAdapter(
    list: MutableList<TileModel> = mutableListOf(),
    private val columnWidth: Int
) :
    RecyclerView.Adapter<TileAdapter.TileViewHolder>() {

    var onTileClick: ((model: TileModel) -> Unit)? = null
    /**
     * Same object as the constructor argument, not a copy, so a caller holding that list sees what
     * updateTiles does.
     */
    val tiles: MutableList<TileModel> = list
    /**
     * Tile edge in pixels, a sixth of the column width: 720 gives 120.
     */
    private val tileSize = Math.round(columnWidth / 6f)

    override fun onBindViewHolder(holder: TileAdapter.TileViewHolder, position: Int) {
        holder.bind(tiles[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileAdapter.TileViewHolder {
        // The holder keeps the TileLayout so bind can reach its child views directly.
        TileLayout(tileSize).let {
            return TileViewHolder(it, it.createView(AnkoContext.create(parent.context, parent)))
        }
    }

    override fun getItemCount(): Int {
        return tiles.size
    }

    fun updateTiles(tilesList: List<TileModel>) {
        // tilesList must not be tiles itself, since clear() would empty it before addAll runs.
        this.tiles.clear()
        this.tiles.addAll(tilesList)
        notifyDataSetChanged()
    }

    inner class TileViewHolder(
        private val ui: TileLayout,
        view: View
    ) : RecyclerView.ViewHolder(view) {

        init {
            // The listener is set once per holder and looks up the position at click time, so a
            // recycled holder reports its current tile. A tap before the next layout pass after a
            // data change has no position and is ignored.
            itemView.setOnClickListener(TileClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) onTileClick?.invoke(tiles[adapterPosition])
            })
        }

        fun bind(tileModel: TileModel) {
            AppProvider.imageLoader
                .loadString(tileModel.imageUrl)
                .setCenterCrop()
                .transition(DrawableTransitionOptions.withCrossFade(50))
                .into(ui.tileImageView)
            ui.tileTextView.text = tileModel.name
            // Both branches set visibility, so a recycled holder never keeps the previous tile's
            // badge; INVISIBLE still keeps the badge's space.
            if (tileModel.isRecommended) {
                ui.newAppBadge.visibility = View.VISIBLE
            } else {
                ui.newAppBadge.visibility = View.INVISIBLE
            }
        }
    }
}
