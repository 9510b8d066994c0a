package com.valnevio.recommendations.network;

import com.valnevio.configuration.sdk.backend.LoggingInterceptor;
import com.valnevio.recommendations.RecommendationsSdk;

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
        // A new client is built for each API, so the apps and geo services share no connection
        // pool.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three of these builder settings use 6 seconds.
        builder.b(6, TimeUnit.SECONDS);
        builder.c(6, TimeUnit.SECONDS);
        builder.a(6, TimeUnit.SECONDS);
        // Checked once, when the client is built; enabling logging later does not affect clients
        // that already exist.
        if (RecommendationsSdk.isLoggingEnabled()) {
            builder.a(new LoggingInterceptor());
        }
        return builder.build();
    }

    /**
     * Prepare and Return the AppsApi implementation.
     * @return AppsApi implementation.
     */
    public AppsApi createAppsApi() {
        // Retrofit needs the base URL to end with "/"; the LiveData factory lets AppsApi methods
        // return LiveData.
        return new Retrofit.Builder()
                .baseUrl("https://api.appservice.example/")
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
                .baseUrl("https://geo.appservice.example/")
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build()
                .create(GeoApi.class);

    }
}
