/*
 * Filters and reshapes lists of AppInfo for the recommendation pipeline. toRecommendations pairs
 * apps with a package-to-usage-time map and emits one RecommendationCandidate per app category.
 * removeExcludedApps drops apps whose category string equals "3000", the host package and any app
 * whose id contains an entry of PackageNames.packages. removeEnabledApps keeps only apps that
 * PackageManager reports as disabled or cannot find. Each method builds a new LinkedList and does
 * not modify its input lists.
 */
package com.valnevio.recommendations.data.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valnevio.recommendations.RecommendationsSdk;
import com.valnevio.recommendations.constants.PackageNames;
import com.valnevio.recommendations.database.model.AppCategory;
import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.database.model.RecommendationCandidate;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AppFilters {
    /**
     * Produces one candidate per category for each app in the map. Apps missing from the map, or
     * with usage time 0, produce none.
     */
    public static List<RecommendationCandidate> toRecommendations(List<AppInfo> installedApps, HashMap<String, Long> packageUsageTimes) {
        List<RecommendationCandidate> recommendationCandidateList = new LinkedList<>();
        for (AppInfo appInfo : installedApps) {
            if (packageUsageTimes.containsKey(appInfo.getAppId())) {
                for (AppCategory appCategory : appInfo.getCategoryList()) {
                    // The zero check sits inside the category loop, so an app with usage 0 is
                    // skipped for every category. A key mapped to null would throw
                    // NullPointerException here when it is unboxed.
                    if (packageUsageTimes.get(appInfo.getAppId()) == 0) {
                        continue;
                    }
                    // For example, an app with three categories and usage 5000 yields three
                    // candidates, each carrying 5000.
                    recommendationCandidateList.add(new RecommendationCandidate(appInfo.getAppId(), appCategory.getCategoryId(), packageUsageTimes.get(appInfo.getAppId())));
                }
            }
        }

        return recommendationCandidateList;
    }

    private static boolean isAppEnabled(PackageManager packageManager, String appId){
        try {
            // Flags 0 asks for no extra metadata, since only the enabled field is read.
            return packageManager.getApplicationInfo(appId, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException e){
            // Unknown packages count as not enabled, so removeEnabledApps keeps them in its
            // result.
            return false;
        }
    }

    public static boolean isPromoted(AppInfo appInfo){
        String category = appInfo.getCategories();
        String promotedCategory = "3000";
        // The whole category string is trimmed and compared without regard to case: " 3000 "
        // matches, but "30001" does not.
        return category.trim().equalsIgnoreCase(promotedCategory);
    }

    private static boolean isOwnOrExcludedApp(AppInfo appInfo){
        Context context = RecommendationsSdk.getInstance().getContext();
        // When getContext returns null, the own-package test is skipped and only the PackageNames
        // check applies. This comparison ignores case.
        if (context != null && appInfo.getAppId().equalsIgnoreCase(context.getPackageName())) return true;

        for (String appId : PackageNames.packages) {
            // This is a case-sensitive substring match, so an entry "abc" also excludes
            // "com.abc.x".
            if (appInfo.getAppId().contains(appId)) return true;
        }

        return false;
    }

    public static List<AppInfo> removeExcludedApps(List<AppInfo> apps) {
        List<AppInfo> returnedAppInfoList = new LinkedList<>();
        for (AppInfo appInfo : apps) {

            // Promoted apps are dropped as well, so the result holds only non-promoted apps that
            // are neither the host nor excluded.
            if (!isPromoted(appInfo) && !isOwnOrExcludedApp(appInfo)){
                returnedAppInfoList.add(appInfo);
            }
        }

        return returnedAppInfoList;
    }

    // keeps only the apps that are not installed or not enabled
    public static List<AppInfo> removeEnabledApps(PackageManager packageManager, List<AppInfo> apps) {
        List<AppInfo> returnedAppInfoList = new LinkedList<>();
        for (AppInfo appInfo : apps) {

            if (!isAppEnabled(packageManager, appInfo.getAppId())){
                returnedAppInfoList.add(appInfo);
            }
        }

        return returnedAppInfoList;
    }

}
