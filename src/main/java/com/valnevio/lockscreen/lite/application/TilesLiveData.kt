/*
 * Joins three live sources with combineLiveData into one ordered tile list: frequently used apps
 * first, then recommended apps, then ad tiles from the tile repository. Each source contributes at
 * most five entries, and only those that have a title, a click link and an image count, so the
 * list holds up to fifteen tiles.
 */
package com.valnevio.lockscreen.lite.application

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations.map
import android.arch.lifecycle.Transformations.switchMap
import com.valnevio.tiles.TilesRepository
import com.valnevio.tiles.model.TileItem
import com.valnevio.lockscreen.lite.helpers.hasUsageStatsAccess
import com.valnevio.lockscreen.lite.helpers.UsageAccessLiveData
import com.valnevio.lockscreen.lite.helpers.combineLiveData
import com.valnevio.recommendations.RecommendationsSdk
import com.valnevio.recommendations.database.model.AppInfo
import com.valnevio.recommendations.network.Resource
import timber.log.Timber

class TilesLiveData() {

    /**
     * A missing resource or value maps to an empty list, so the combiner always receives a list.
     */
    private val staticTiles: LiveData<List<TileItem>> = map(TilesRepository.create().loadTiles()) {
        it?.value?.adTiles ?: emptyList()
    }

    private val recommendedApps: LiveData<List<AppInfo>> = RecommendationsSdk.getInstance().recommendationsRepository().getRecommendations(5, "1200", 7)

    /**
     * switchMap re-runs whenever usage access changes and drops the previous inner source. The
     * outer map turns a null resource or missing data into an empty list.
     */
    private val mostFrequentlyUsedApps = map(switchMap(UsageAccessLiveData) { _ ->
        if (hasUsageStatsAccess(AppProvider.application)) {
            RecommendationsSdk.getInstance().initAppRecommendations().loadInstalledApps(true, 5)
        } else {
            // without usage access there is nothing to fetch, so a null result is emitted
            MutableLiveData<Resource<List<AppInfo>>>().apply { setValue(null) }
        }
    }) { it?.data ?: emptyList() }

    fun getTiles(): LiveData<List<TileModel>> = combineLiveData(staticTiles, recommendedApps, mostFrequentlyUsedApps) { staticTiles, recommendedApps, mostFrequentlyUsedApps ->
        ArrayList<TileModel>().also { tiles ->

            Timber.d("New Tiles available, static: ${staticTiles.size}, recommended: ${recommendedApps.size}, mostFrequentlyUsed: ${mostFrequentlyUsedApps.size}")

            // Entries missing any of the three fields are skipped before the limit of five
            // applies. For example, three valid used apps, seven valid recommendations and two ads
            // give 3 + 5 + 2 = 10 tiles.
            tiles.addAll(mostFrequentlyUsedApps.asSequence().filter { tile ->
                tile.title != null && tile.clickUrl != null && tile.productThumbnailUrl != null
            }.take(5).map { tile ->
                Timber.d("Most Frequently Used Tile: $tile")
                TileModel(
                    name = tile.title!!,
                    imageUrl = tile.productThumbnailUrl!!,
                    clickUrl = tile.clickUrl!!,
                    appId = tile.appId
                )
            }.toList())

            // These are the only tiles built with isRecommended set.
            tiles.addAll(recommendedApps.asSequence().filter { tile ->
                tile.title != null && tile.clickUrl != null && tile.productThumbnailUrl != null
            }.take(5).map { tile ->
                Timber.d("Recommended Tile: $tile")
                TileModel(
                    name = tile.title!!,
                    imageUrl = tile.productThumbnailUrl!!,
                    clickUrl = tile.clickUrl!!,
                    appId = tile.appId,
                    isRecommended = true
                )
            }.toList())

            // Ad tiles take their image from imageUrl rather than productThumbnailUrl and carry no
            // appId.
            tiles.addAll(staticTiles.asSequence().filter { tile ->
                tile.title != null && tile.clickUrl != null && tile.imageUrl != null
            }.take(5).map { tile ->
                Timber.d("Ad Tile: $tile")
                TileModel(
                    name = tile.title,
                    imageUrl = tile.imageUrl,
                    clickUrl = tile.clickUrl,
                    appId = null
                )
            }.toList())
        }
    }
}
