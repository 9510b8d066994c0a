/*
 * Builds Retrofit implementations for the apps and geolocation services. Each create method reads
 * its base URL from AppConfig under its own key and attaches a freshly built OkHttp client.
 * Replies are parsed with Gson, and LiveDataCallAdapterFactory lets the interface methods return
 * LiveData<ApiResponse<T>>.
 */
package com.valnevio.recommendations.network;

import com.valnevio.configuration.sdk.backend.LoggingInterceptor;
import com.valnevio.recommendations.RecommendationsSdk;
import com.valnevio.recommendations.data.util.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService by providing REST endpoints.
 */
public class ApiClient {

    /**
     * Instantiate the Okhttp client.
     * @return the built client
     */
    private OkHttpClient createHttpClient() {
        // Every call builds a new client, so the apps API and the geo API get separate client
        // instances.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read, write and connect timeouts are 6 seconds each; a timeout reaches
        // LiveDataCallAdapter's onFailure and becomes an ApiResponse with code 500.
        builder.readTimeout(6, TimeUnit.SECONDS);
        builder.writeTimeout(6, TimeUnit.SECONDS);
        builder.connectTimeout(6, TimeUnit.SECONDS);
        // The logging check runs each time a client is built, so the interceptor is present only
        // if logging was enabled at that moment.
        if (RecommendationsSdk.isLoggingEnabled()) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        return builder.build();
    }

    /**
     * Prepare and Return the AppsApi implementation.
     * @return AppsApi implementation.
     */
    public AppsApi createAppsApi() {
        // AppConfig.getBaseUrl receives the config key and a default URL; Retrofit rejects a base
        // URL that does not end with a slash.
        return new Retrofit.Builder()
                .baseUrl(AppConfig.getBaseUrl("appsApiBaseUrl", "https://api.appservice.example/"))
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build()
                .create(AppsApi.class);
    }

    /**
     * Prepare and return the GeoApi implementation.
     * @return GeoApi implementation.
     */
    public GeoApi createGeoApi() {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.getBaseUrl("geoApiBaseUrl", "https://geo.appservice.example/"))
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build()
                .create(GeoApi.class);

    }
}
