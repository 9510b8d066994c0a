/*
 * Records that an app was shown for a category, ready for RecommendationBatchDaoImpl to insert;
 * every new instance starts with removed false.
 */
package com.valnevio.recommendations.database.model;

import java.util.Calendar;

/**
 * Model class for app recommendation.
 */
public class AppRecommendation {
  private String appId;
  private long timeShown;
  private String categoryId;
  private boolean removed = false;

  /**
   * appInfo must not be null, because its appId is read at once; timeShown is in epoch
   * milliseconds, taken from the default Calendar.
   */
  public AppRecommendation(AppInfo appInfo, String categoryId) {
    this.appId = appInfo.getAppId();
    this.categoryId = categoryId;
    /* The shown time is set one second in the past. */
    this.timeShown = Calendar.getInstance().getTimeInMillis() - 1000;
    this.removed = false;
  }

  public String getAppId() {
    return appId;
  }

  public long getTimeShown() {
    return timeShown;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public boolean isRemoved() {
    return removed;
  }

  @Override
  public String toString() {
    return "[" + appId + ", " + categoryId + ", " + removed + "]";
  }
}
