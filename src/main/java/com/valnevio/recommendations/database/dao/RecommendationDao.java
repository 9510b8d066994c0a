package com.valnevio.recommendations.database.dao;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.database.model.AppInfo;

import java.util.List;

public abstract class RecommendationDao {
    // Apps shown for the category within the time range and not removed, up to appLimit.
    public abstract LiveData<List<AppInfo>> getRecommendedAppsInRange(String categoryId, int appLimit, long startTime, long endTime);

    // Apps not yet recommended for the category, up to appLimit.
    public abstract LiveData<List<AppInfo>> getUnrecommendedApps(String categoryId, int appLimit);

    /**
     * Same query as getRecommendedAppsInRange.
     */
    public abstract LiveData<List<AppInfo>> getRecommendedApps(String categoryId, int appLimit, long dateStart, long dateEnd);
}
