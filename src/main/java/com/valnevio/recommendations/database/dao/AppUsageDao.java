package com.valnevio.recommendations.database.dao;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.database.model.RecommendationCandidate;

import java.util.List;

/**
 * DAO for insertion of usage stats and retrieval of app recommendations.
 */
public interface AppUsageDao {
  /**
   * Replaces the stored usage with one weekly usage row per candidate; recommendations are ranked
   * by these totals summed per category.
   */
  void insertUsageStats(List<RecommendationCandidate> candidates);

  /**
   * Return apps recommended for the user, up to the given number
   * @return a list of AppInfo
   */
  public LiveData<List<AppInfo>> getRecommendedApps(int numberToDisplay);
}
