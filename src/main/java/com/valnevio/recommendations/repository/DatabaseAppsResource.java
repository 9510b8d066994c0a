package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.content.pm.PackageManager;

import com.valnevio.util.AppExecutors;
import com.valnevio.recommendations.data.util.AppConfig;
import com.valnevio.recommendations.model.AppsResponse;
import com.valnevio.recommendations.network.ApiResponse;
import com.valnevio.recommendations.network.AppsApi;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.database.core.RecommendationDatabase;
import com.valnevio.recommendations.database.model.AppCategory;
import com.valnevio.recommendations.database.model.AppInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for creating a repository class to interact with Apps.
 * <p>
 * This class
 * <ul>
 * <li>Makes a REST call for a list of apps using the {@link #fetchAppOffers(String,
 * String, String, String)} function.
 * <li>Stores the returned apps using the {@link #saveCallResult(List)} function.
 * <li>Retrieves the currently saved set of apps using {@link #loadFromDb()} function.
 * </ul>
 *
 */
public abstract class DatabaseAppsResource<ResultListItemType> extends AppsNetworkResource<ResultListItemType> {
    private RecommendationDatabase database;
    private AppsApi api;


    public DatabaseAppsResource(AppExecutors appExecutors, CountryRepository countryRepository,
                                PackageManager packageManager, AppsApi api, RecommendationDatabase
                                        database, boolean forceRefresh) {

        super(appExecutors, countryRepository, packageManager, forceRefresh);
        this.database = database;
        this.api = api;
    }

    /**
     * All category rows are deleted, not only those of the returned apps, and then rebuilt from
     * this list; categories of apps missing from the response are not restored.
     */
    @Override
    protected void saveCallResult(List<AppInfo> appInfoList) {
        // make sure to initially pass false to the database.
        for (AppInfo appInfo : appInfoList) {
            // Every saved app starts as non-essential, whatever the server sent.
            appInfo.setEssential(false);
        }
        // Clear the app category relationships.
        database.appCategoryDao().clear();
        // Repopulate the apps.
        database.appDao().insertAll(appInfoList);

        // Re-add application and category relationships.
        List<AppCategory> appCategoryList = new LinkedList<>();
        // Categories are inserted after the apps, taken from each app's own category list.
        for (AppInfo appInfo : appInfoList) {
            appCategoryList.addAll(appInfo.getCategoryList());
        }
        database.appCategoryDao().insert(appCategoryList);
    }


    @Override
    protected abstract LiveData<Resource<List<ResultListItemType>>> loadFromDb();

    @Override
    protected LiveData<ApiResponse<AppsResponse>> fetchAppOffers(String apiKey, String os, String affiliateId, String country) {
        // The request is always sent as organic, and the limit is read from AppConfig on each
        // call.
        return api.getAppOffers(apiKey, os, AppConfig.getAppLimit(), affiliateId, country, true);
    }
}
