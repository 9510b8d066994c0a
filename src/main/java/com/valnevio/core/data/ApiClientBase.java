/*
 * Each createService call builds a new OkHttpClient with 6-second connect, read and write timeouts
 * and a new Retrofit instance, so services made by separate calls share no client.
 */
package com.valnevio.core.data;

import com.valnevio.recommendations.data.util.AppConfig;
import com.valnevio.util.LiveDataCallAdapterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the featured-tiles backend (base URL from the tilesApiBaseUrl
 * setting), returning LiveData of ApiResponse.
 */
public class ApiClientBase {

    protected <S> S createService(Class<S> service) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(6, TimeUnit.SECONDS)
                .readTimeout(6, TimeUnit.SECONDS)
                .writeTimeout(6, TimeUnit.SECONDS)
                .build();
        // Retrofit rejects a base URL that does not end in "/", so the setting must keep the
        // trailing slash, as the default does.
        return new Retrofit.Builder()
                .baseUrl(AppConfig.getBaseUrl("tilesApiBaseUrl", "https://api.appservice.example/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build()
                .create(service);
    }
}
