/*
 * Retrofit interface for the apps backend; every argument travels as a query parameter, and each
 * call returns LiveData that receives a single ApiResponse.
 */
package com.valnevio.recommendations.network;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.model.AppsResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * REST API access points
 */
public interface AppsApi {

    /**
     * appList takes package names joined by commas, e.g. "a,b".
     */
    @GET("appDetails/v1")
    LiveData<ApiResponse<AppsResponse>> getAppDetails(
            @Query("apiKey") String apiKey,
            @Query("appList") String commaDelimitedList);

    /**
     * Numbers and booleans are sent as text, e.g. limit=20&organic=true.
     */
    @GET("appOffers/v1")
    LiveData<ApiResponse<AppsResponse>> getAppOffers(
            @Query("apiKey") String apiKey,
            @Query("os") String os,
            @Query("limit") int limit,
            @Query("affiliateId") String affiliateId,
            @Query("country") String country,
            @Query("organic") boolean organic
    );
}
