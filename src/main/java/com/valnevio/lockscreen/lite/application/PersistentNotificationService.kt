/*
 * Builds and posts an ongoing notification that shows up to four app tiles, taken from a TileModel
 * list in the work intent. Bitmaps are loaded through the shared image loader on the job's worker
 * thread, and slots without a tile are hidden. Tapping a tile opens the main activity with that
 * tile's link and ids. Nothing is posted when the list extra is missing or empty.
 */
package com.valnevio.lockscreen.lite.application

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.app.JobIntentService
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.request.FutureTarget
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.helpers.createNotificationBuilder
import com.valnevio.lockscreen.lite.ui.MainActivity
import org.jetbrains.anko.notificationManager
import timber.log.Timber

class PersistentNotificationService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        val tiles = intent.getParcelableArrayListExtra<TileModel>("key_tiles_model_list")
        Timber.d("Tiles Notification: $tiles")
        tiles?.takeUnless {
            it.isEmpty()
        }?.run {
            // A failed load maps to null instead of being dropped, so bitmap i always belongs to
            // tile i. The loads are cleared once the notification is posted.
            val targets = ArrayList<FutureTarget<Bitmap>>()
            val tilesImages = mapTo(ArrayList<Bitmap?>()) {
                try {
                    // get() waits for the load to finish. The target is added before that wait, so
                    // it is still cleared later if the load then throws.
                    AppProvider.imageLoader.asBitmap().load(it.imageUrl).submit().also { targets.add(it) }.get()
                } catch (e: Exception) {
                    null
                }
            }.run {
                Timber.d("Tiles Images: $this")
                this
            }

            val persistentNotificationBuilder =
                createNotificationBuilder(this@PersistentNotificationService,
                    R.string.persistent_notification_channel_id,
                    R.string.persistent_notification_channel_name).apply {
                    setSmallIcon(R.drawable.ic_notification)
                    // Ongoing with auto-cancel off keeps the notification from being swiped away
                    // or dismissed on tap. Only-alert-once keeps reposts under the same id silent.
                    setOngoing(true)
                    setAutoCancel(false)
                    setOnlyAlertOnce(true)
                }

            val remoteViews = RemoteViews(packageName, R.layout.tiles_notification_layout).apply {
                setImageViewBitmap(R.id.tile_image_1, tilesImages[0])
                setTextViewText(R.id.tile_text_1, this@run[0].name)
                setOnClickPendingIntent(R.id.tile_container_1, buildTilePendingIntent(this@run[0]))

                // Slots two to four use the tile at that index when one exists and otherwise hide
                // the whole container; for example, a two-tile list hides containers three and
                // four.
                this@run.getOrNull(1)?.also {
                    setImageViewBitmap(R.id.tile_image_2, tilesImages[1])
                    setTextViewText(R.id.tile_text_2, it.name)
                    setOnClickPendingIntent(R.id.tile_container_2, buildTilePendingIntent(it))
                } ?: setViewVisibility(R.id.tile_container_2, View.GONE)

                this@run.getOrNull(2)?.also {
                    setImageViewBitmap(R.id.tile_image_3, tilesImages[2])
                    setTextViewText(R.id.tile_text_3, it.name)
                    setOnClickPendingIntent(R.id.tile_container_3, buildTilePendingIntent(it))
                } ?: setViewVisibility(R.id.tile_container_3, View.GONE)

                this@run.getOrNull(3)?.also {
                    setImageViewBitmap(R.id.tile_image_4, tilesImages[3])
                    setTextViewText(R.id.tile_text_4, it.name)
                    setOnClickPendingIntent(R.id.tile_container_4, buildTilePendingIntent(it))
                } ?: setViewVisibility(R.id.tile_container_4, View.GONE)
            }

            persistentNotificationBuilder.setCustomContentView(remoteViews)

            val notification = persistentNotificationBuilder.build()

            Timber.d("Showing Tiles Notification")

            // A fixed id means each run replaces the earlier tiles notification instead of adding
            // a second one.
            this@PersistentNotificationService.notificationManager.notify(674367, notification)

            tilesImages.clear()
            // Clearing the targets releases the loaded bitmaps back to the loader, and this runs
            // only after notify has handed the notification to the system.
            targets.forEach { AppProvider.imageLoader.clear(it) }
        }
    }

    /**
     * Because the request code is the hash of the tile name, tiles with different names get
     * separate PendingIntents. Tiles with the same name share one PendingIntent, and with
     * FLAG_UPDATE_CURRENT the later call's extras win.
     */
    private fun buildTilePendingIntent(tile: TileModel): PendingIntent {
        return this@PersistentNotificationService.let { context ->
            val requestCode = tile.name.hashCode()
            PendingIntent.getActivity(context, requestCode, Intent(context, MainActivity::class.java).apply {
                action = "com.valnevio.lockscreen.lite.ACTION_TILE_CLICK"
                putExtra("tile_uri", tile.clickUrl)
                putExtra("app_id", tile.appId)
                putExtra("tile_name", tile.name)
            }, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
