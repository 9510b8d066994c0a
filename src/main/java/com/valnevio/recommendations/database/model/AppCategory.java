/*
 * Holds one pairing of an app with a category, plus the app's essential flag;
 * AppInfo.getCategoryList builds one for each comma-separated category it stores.
 */
package com.valnevio.recommendations.database.model;

/**
 * Model class for app categories.
 */
public class AppCategory {
  /** package ID of app **/
  private String appId;
  private Boolean essential;
  private String categoryId;

  public AppCategory(String appId, Boolean essential, String categoryId){
    this.appId = appId;
    this.essential = essential;
    this.categoryId = categoryId;
  }

  public String getAppId() {
    return appId;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public Boolean getEssential() {
    return essential;
  }
}
