/*
 * Retrofit interface for the geolocation call; the leading slash resolves the path from the host
 * root.
 */
package com.valnevio.recommendations.network;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.model.CountryResponse;

import retrofit2.http.GET;

/**
 * Access Points for GeoIP Service.
 */
public interface GeoApi {
    @GET("/ipgeocoder")
    LiveData<ApiResponse<CountryResponse>> getIpGeoLocation();
}
