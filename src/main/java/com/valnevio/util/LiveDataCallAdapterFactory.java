/*
 * Retrofit factory that answers return types shaped LiveData<ApiResponse<T>> with a
 * LiveDataCallAdapter for T.
 */
package com.valnevio.util;

import android.arch.lifecycle.LiveData;

import com.valnevio.recommendations.network.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type type,
                                 Annotation[] annotations,
                                 Retrofit retrofit) {

        if (getRawType(type) != LiveData.class) {
            // Returning null tells Retrofit this factory does not handle the type, so other
            // registered factories are tried.
            return null;
        }

        Type observableType = getParameterUpperBound(0, (ParameterizedType) type);
        Class<?> rawType = getRawType(observableType);
        // A LiveData of anything but ApiResponse, or an ApiResponse without a type argument, is
        // rejected with IllegalArgumentException.
        if (rawType != ApiResponse.class) {
            throw new IllegalArgumentException("type must be a resource");
        }

        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }

        // For LiveData<ApiResponse<TilesResponse>>, the response type handed on is TilesResponse.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<>(bodyType);
    }
}
