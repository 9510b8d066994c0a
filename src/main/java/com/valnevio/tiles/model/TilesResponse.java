/*
 * Tiles reply: the inherited status fields plus the tile list, which stays null when the payload
 * omits adTiles.
 */
package com.valnevio.tiles.model;

import com.valnevio.response.StatusResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TilesResponse extends StatusResponse {
    
    @SerializedName("adTiles")
    private List<TileItem> adTiles = null;

    public List<TileItem> getAdTiles() {
        return adTiles;
    }
}
