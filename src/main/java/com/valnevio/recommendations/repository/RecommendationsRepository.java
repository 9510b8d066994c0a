/*
 * Serves a category's recommended apps for a look-back window and tops up from AppsRepository when
 * the database holds fewer than requested. getRecommendations queries the stored rows once and
 * posts them when their count equals the limit. Otherwise retrieveNewRecommendedApps fetches the
 * shortfall through getAppsOrFallback and stores it as AppRecommendation rows on a background
 * thread. After a one-second main-thread delay, postNewRecommendedApps re-queries with the
 * combined limit. Every step feeds the same MediatorLiveData. The first two queries detach after
 * their first settled emission, but the final query stays attached until it yields a non-empty
 * list.
 */
package com.valnevio.recommendations.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnevio.recommendations.SdkLogger;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.database.core.RecommendationDatabase;
import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.database.model.AppRecommendation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * background threading will be required for all operations below
 */
public class RecommendationsRepository {
    private static final String TAG = "r";
    private AppsRepository appsRepository;
    private PackageManager packageManager;
    private RecommendationDatabase database;

    public RecommendationsRepository(AppsRepository appsRepository,
                                     PackageManager packageManager,
                                     RecommendationDatabase database) {
        this.appsRepository = appsRepository;
        this.packageManager = packageManager;
        this.database = database;
    }

    public LiveData<List<AppInfo>> getRecommendations(int limit, String categoryId, int lookBackDays) {
        SdkLogger.debug(TAG, "getRecommendations()[" + limit + ", " + categoryId + ", " + lookBackDays + "]");

        MediatorLiveData<List<AppInfo>> mediatorLiveData = new MediatorLiveData<>();

        Calendar lookBackCal = Calendar.getInstance();
        lookBackCal.add(Calendar.DATE, -lookBackDays); //lookback
        // Calendar is lenient by default, so hour 24 rolls to midnight at the end of that day.
        // With lookBackDays 1 at Tuesday 15:30, the window starts at Tuesday 00:00. With
        // lookBackDays 0, the start lands at tomorrow's midnight, after endTimeStamp.
        lookBackCal.set(Calendar.HOUR_OF_DAY, 24);
        // Seconds and milliseconds keep their current values, because only the minute is cleared.
        lookBackCal.set(Calendar.MINUTE, 0);
        final long lookBackTimeStamp = lookBackCal.getTimeInMillis();

        Calendar nowCal = Calendar.getInstance();
        final long endTimeStamp = nowCal.getTimeInMillis();

        LiveData<List<AppInfo>> recentAppInfoList = database.recommendationDao().getRecommendedAppsInRange(categoryId, limit, lookBackTimeStamp, endTimeStamp);
        mediatorLiveData.addSource(recentAppInfoList, recommendationList-> {
            // Removing the source at its first emission means only that initial query result is
            // used, and later database changes are not forwarded from it.
            mediatorLiveData.removeSource(recentAppInfoList);
            if (recommendationList != null && recommendationList.size() > 0) {
                Log.i(TAG, recommendationList.size() + " found");
                // A count equal to the limit is posted as is. For example, limit 10 with 7 stored
                // asks for 3 more.
                if (limit == recommendationList.size()) {
                    //enough stored recommendations, publish them
                    mediatorLiveData.postValue(recommendationList);
                } else {
                    int newLimit = limit - recommendationList.size();
                    retrieveNewRecommendedApps(mediatorLiveData, recommendationList, categoryId, newLimit, lookBackTimeStamp);
                }
            } else {
                SdkLogger.debug(TAG, "No stored recommendations");
                // recommendationList may be null or empty here. retrieveNewRecommendedApps handles
                // a null list when computing the re-query limit.
                retrieveNewRecommendedApps(mediatorLiveData, recommendationList, categoryId, limit, lookBackTimeStamp);
            }
        });

        return mediatorLiveData;
    }

    /**
     * Fetches new recommendations, stores them and then posts the stored result.
     *
     * @param mainLiveData a mainLiveData which holds the reference
     */
    private void retrieveNewRecommendedApps(MediatorLiveData<List<AppInfo>> mainLiveData, final List<AppInfo> storedAppInfoList, final String categoryId, final int limit, long lookBackTimeStamp) {
        SdkLogger.debug(TAG, "retrieveNewRecommendedApps");
        LiveData<Resource<List<AppInfo>>> liveApps = appsRepository.getAppsOrFallback(categoryId, limit, false);
        mainLiveData.addSource(liveApps, resource -> {
            // Loading emissions are ignored, and the source is dropped at the first settled
            // result.
            if (resource != null && resource.isNotLoading()) {
                mainLiveData.removeSource(liveApps);
                if (resource.isSuccess()) {
                    SdkLogger.debug(TAG, "retrieveNewRecommendedApps success");
                    List<AppInfo> appsList = resource.data;
                    List<AppRecommendation> appRecommendations = new ArrayList<>();
                    for (int i = 0; i < appsList.size(); i++) {
                        // At most limit apps are kept: with 5 returned and a limit of 3, only the
                        // first 3 are stored.
                        if (i < limit) {
                            appRecommendations.add(new AppRecommendation(appsList.get(i), categoryId));
                        }
                    }

                    // The re-query limit covers both stored and new rows, so 7 stored plus 3
                    // requested gives 10.
                    final int finalLimit = storedAppInfoList != null ? limit + storedAppInfoList.size() : limit;
                    // The insert runs on a new thread, off the main thread.
                    new Thread(() -> {
                        database.recommendationBatchDao().insertRecommendations(appRecommendations);

                        // The Handler bound to the main looper brings the re-query back to the
                        // main thread, where MediatorLiveData.addSource must be called.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // Runs 1000 ms after the insert finishes. The window ends now, so the
                            // rows just stored (shown at insert time - 1 s) fall inside it.
                            postNewRecommendedApps(mainLiveData, categoryId, finalLimit, lookBackTimeStamp, System.currentTimeMillis());
                        }, 1000);
                    }).start();
                } else {
                    // On failure, the stored list is published as is. It is null or empty when
                    // nothing was stored.
                    mainLiveData.postValue(storedAppInfoList);
                }
            }
        });
    }

    private void postNewRecommendedApps(MediatorLiveData<List<AppInfo>> mediatorLiveData, String categoryId, int limit, long lookBackTimeStamp, long endTimeStamp) {
        SdkLogger.debug(TAG, "postNewRecommendedApps");
        LiveData<List<AppInfo>> newAppInfoList = database.recommendationDao().getRecommendedApps(categoryId, limit, lookBackTimeStamp, endTimeStamp);
        mediatorLiveData.addSource(newAppInfoList, recommendationList-> {
            // An empty or null result keeps the source attached and posts nothing, so the mediator
            // waits for a database change that yields rows.
            if (recommendationList != null && recommendationList.size() > 0) {
                mediatorLiveData.removeSource(newAppInfoList);
                SdkLogger.debug(TAG, "postNewRecommendedApps " + String.valueOf(recommendationList));
                mediatorLiveData.postValue(recommendationList);
            }
        });
    }
}
