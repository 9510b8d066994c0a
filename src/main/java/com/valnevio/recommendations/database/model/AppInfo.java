/*
 * Holds one app's listing data, which comes either from Gson through the annotated fields or from
 * the constructor that AppUsageDaoImpl calls for each query row. The getters return fields
 * unchanged, except getLargeThumbnailUrl, which turns blank values into null. equals and hashCode
 * read through the getters, so that conversion applies to them as well. getCategoryList splits the
 * comma-separated categories string into AppCategory objects.
 */
package com.valnevio.recommendations.database.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * Model class for app info.
 */
public class AppInfo {

  @Expose @SerializedName("appId")
  private String appId;
  /** is it essential or not **/
  private boolean isEssential = false;

  @Expose @SerializedName("title")
  private String title;
  @Expose @SerializedName("rating")
  private float rating;
  @Expose @SerializedName("numberOfRatings")
  private int numberOfRatings;
  @Expose @SerializedName("downloads")
  private String downloads;
  @Expose @SerializedName("description")
  private String description;

  @Expose @SerializedName("clickURL")
  private String clickUrl;
  @Expose @SerializedName("impressionTrackingURL")
  private String impressionTrackingUrl;
  @Expose @SerializedName("productThumbnailURL")
  private String productThumbnailUrl;
  @Expose @SerializedName("productThumbnailURL300_300")
  private String largeThumbnailUrl;
  /**
   * Comma-separated category ids; the constructor does not set this field, so it stays null unless
   * Gson fills it.
   */
  @Expose @SerializedName("categories")
  private String categories;

  public AppInfo(String appId, boolean isEssential, String title,
      float rating, int numberOfRatings, String downloads, String description,
      String clickUrl, String impressionTrackingUrl, String productThumbnailUrl, String largeThumbnailUrl) {
    this.appId = appId;
    this.isEssential = isEssential;
    this.title = title;
    this.rating = rating;
    this.numberOfRatings = numberOfRatings;
    this.downloads = downloads;
    this.description = description;
    this.clickUrl = clickUrl;
    this.impressionTrackingUrl = impressionTrackingUrl;
    this.productThumbnailUrl = productThumbnailUrl;
    this.largeThumbnailUrl = largeThumbnailUrl;
  }

  public String getAppId() {
    return appId;
  }

  public String getTitle() {
    return title;
  }

  public float getRating() {
    return rating;
  }

  public int getNumberOfRatings() {
    return numberOfRatings;
  }

  public String getDownloads() {
    return downloads;
  }

  public String getDescription() {
    return description;
  }

  public String getClickUrl() {
    return clickUrl;
  }

  public String getImpressionTrackingUrl() {
    return impressionTrackingUrl;
  }

  public String getProductThumbnailUrl() {
    return productThumbnailUrl;
  }

  public String getLargeThumbnailUrl() {
    // Null, empty and whitespace-only values all return null; for example "  " gives null, while "
    // x " is returned untrimmed.
    if (TextUtils.isEmpty(largeThumbnailUrl) || largeThumbnailUrl.trim().isEmpty()) {
      return null;
    }
    return largeThumbnailUrl;
  }

  public boolean isEssential() {return isEssential;}

  public void setEssential(boolean essential) {
    isEssential = essential;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    AppInfo appInfo = (AppInfo) o;
    if(isEssential() != appInfo.isEssential()) return false;
    // Float.compare treats 0.0f and -0.0f as different and NaN as equal to itself, unlike ==.
    if (Float.compare(appInfo.getRating(), getRating()) != 0) return false;
    if (getNumberOfRatings() != appInfo.getNumberOfRatings()) return false;
    if(!getAppId().equals(appInfo.getAppId())) return false;
    if (getTitle() != null ? !getTitle().equals(appInfo.getTitle()) : appInfo.getTitle() != null)
      return false;
    if (getDownloads() != null ? !getDownloads().equals(appInfo.getDownloads()) : appInfo.getDownloads() != null)
      return false;
    if (getDescription() != null ? !getDescription().equals(appInfo.getDescription()) : appInfo.getDescription() != null)
      return false;
    if (getClickUrl() != null ? !getClickUrl().equals(appInfo.getClickUrl()) : appInfo.getClickUrl() != null)
      return false;
    if (getImpressionTrackingUrl() != null ? !getImpressionTrackingUrl().equals(appInfo.getImpressionTrackingUrl()) : appInfo.getImpressionTrackingUrl() != null)
      return false;
    if (getProductThumbnailUrl() != null ? !getProductThumbnailUrl().equals(appInfo.getProductThumbnailUrl()) : appInfo.getProductThumbnailUrl() != null)
      return false;
    // Because this reads through the getter, a blank large thumbnail URL on one object equals a
    // null one on the other.
    return getLargeThumbnailUrl() != null ? getLargeThumbnailUrl().equals(appInfo.getLargeThumbnailUrl()) : appInfo.getLargeThumbnailUrl() == null;
  }

  @Override
  public int hashCode() {
    int result = getAppId().hashCode();
    result = 31 * result + (isEssential() ? 1 : 0);
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    // +0.0f contributes 0, and because -0.0f == +0.0f in Java, -0.0f also contributes 0; any other
    // rating contributes its bit pattern.
    result = 31 * result + (getRating() != +0.0f ? Float.floatToIntBits(getRating()) : 0);
    result = 31 * result + getNumberOfRatings();
    result = 31 * result + (getDownloads() != null ? getDownloads().hashCode() : 0);
    result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
    result = 31 * result + (getClickUrl() != null ? getClickUrl().hashCode() : 0);
    result = 31 * result + (getImpressionTrackingUrl() != null ? getImpressionTrackingUrl().hashCode() : 0);
    result = 31 * result + (getProductThumbnailUrl() != null ? getProductThumbnailUrl().hashCode() : 0);
    result = 31 * result + (getLargeThumbnailUrl() != null ? getLargeThumbnailUrl().hashCode() : 0);
    return result;
  }

  /**
   * Get the list of categories that have been set
   * @return some list of appCategories, which may be empty if no categories are set
   */
  public List<AppCategory> getCategoryList(){
    // Example: appId p with categories "a,b" gives AppCategory(p, isEssential, "a") and
    // AppCategory(p, isEssential, "b"); split drops trailing empty strings, so "a,b," gives the
    // same two, while "a,,b" adds one with an empty categoryId.
    List<AppCategory> appCategoryList = new LinkedList<>();
    if(!TextUtils.isEmpty(categories)){
      for(String category : categories.split(",")){
        appCategoryList.add(new AppCategory(appId, isEssential, category));
      }
    }
    return appCategoryList;
  }

  public String getCategories() {
    return categories;
  }

  @Override
  public String toString() {
    return "[title:" + title + ", appId:"+appId+"]";
  }
}
