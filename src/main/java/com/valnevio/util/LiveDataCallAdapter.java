/*
 * Adapts a Retrofit Call into LiveData. The request is enqueued when the LiveData first gains an
 * active observer, and its response or failure is posted once as an ApiResponse.
 * LiveDataCallAdapterFactory creates it with the body type Retrofit should convert.
 */
package com.valnevio.util;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.network.ApiResponse;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit adapter that turns a Call into LiveData delivering a single ApiResponse.
 */
public class LiveDataCallAdapter<R> implements CallAdapter {

    private final Type responseType;

    @Override
    public Object adapt(Call call) {
        return toLiveData(call);
    }

    public LiveDataCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Type responseType() {
        // Retrofit converts the response body to this type, for example TilesResponse.
        return responseType;
    }

    public LiveData<ApiResponse<R>> toLiveData(Call<R> call) {
        return new LiveData<ApiResponse<R>>() {

            AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                super.onActive();

                // Enqueue the request only once, on first activation.
                if (started.compareAndSet(false, true)) {

                    // A Retrofit Call can be executed only once, so later reactivations must not
                    // enqueue it again; they see the value already posted.
                    call.enqueue(new Callback<R>() {

                        @Override
                        public void onResponse(Call<R> call, Response<R> response) {
                            // postValue may be called from any thread and hands the value to the
                            // main thread.
                            postValue(new ApiResponse<R>(response));
                        }

                        @Override
                        public void onFailure(Call<R> call, Throwable throwable) {
                            postValue(new ApiResponse<R>(throwable));
                        }
                    });
                }
            }
        };
    }
}
