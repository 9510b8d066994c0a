package com.valnevio.recommendations.database.model;

/**
 * Usage-stats row (table valnevio_usage_stats): an installed app, one of its categories and its
 * foreground time.
 */
public class RecommendationCandidate {
  private final String appId;
  private final String categoryId;
  private final long weeklyUsage;

  public RecommendationCandidate(String appId, String categoryId, long weeklyUsage) {
    this.appId = appId;
    this.categoryId = categoryId;
    this.weeklyUsage = weeklyUsage;
  }

  public String getAppId() {
    return appId;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public long getWeeklyUsage() {
    return weeklyUsage;
  }
}
