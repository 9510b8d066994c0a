/*
 * Gson model of one ad tile. JSON keys such as "clickURL" map onto camel-case fields, and every
 * getter returns an empty string instead of null, so callers such as TilesRepository.appendAaid
 * can use the URLs directly.
 */
package com.valnevio.tiles.model;

import com.google.gson.annotations.SerializedName;

public class TileItem {
    
    @SerializedName("title")
    private String title;
    @SerializedName("clickURL")
    private String clickUrl;
    @SerializedName("imageURL")
    private String imageUrl;
    @SerializedName("impressionURL")
    private String impressionUrl;

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getClickUrl() {
        return clickUrl != null ? clickUrl : "";
    }

    /**
     * The setters let the repository replace URLs with versions that carry the aaid parameter.
     */
    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImageUrl() {
        return imageUrl != null ? imageUrl : "";
    }

    public String getImpressionUrl() {
        return impressionUrl != null ? impressionUrl : "";
    }

    public void setImpressionUrl(String url) {
        this.impressionUrl = url;
    }
}
