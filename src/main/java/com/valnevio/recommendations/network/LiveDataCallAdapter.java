package com.valnevio.recommendations.network;

import android.arch.lifecycle.LiveData;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapt LiveData to support RetroFit Call objects.
 * @param <R> the response body type
 */
public class LiveDataCallAdapter<R> implements CallAdapter {
    /**
     * Body type that Retrofit's converter deserializes, not the LiveData type.
     */
    private final Type responseType;

    @Override
    public Object adapt(Call call) {
        return toLiveData(call);
    }

    LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    /**
     * Success and failure both arrive as ApiResponse values; transport failures use the Throwable
     * constructor and get code 500.
     */
    public LiveData<ApiResponse<R>> toLiveData(Call<R> call) {
        return new LiveData<ApiResponse<R>>() {
            AtomicBoolean started = new AtomicBoolean(false);
            @Override
            protected void onActive() {
                super.onActive();
                // The call is enqueued at most once, the first time onActive() runs, because a Retrofit
                // Call cannot be executed twice.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(new Callback<R>() {
                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            postValue(new ApiResponse<>(response));
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable t) {
                            postValue(new ApiResponse<>(t));
                        }
                    });
                }
            }
        };
    }
}
