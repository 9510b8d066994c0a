/*
 * Lets Retrofit serve interface methods that return LiveData<ApiResponse<T>>. It checks the
 * declared return type's shape and gives LiveDataCallAdapter the body type T, which the converter
 * parses.
 */
package com.valnevio.recommendations.network;

import android.arch.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Link LiveData to available REST types.
 */
public class LiveDataCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {

        // Returning null lets Retrofit try other registered adapter factories for return types
        // that are not LiveData.
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }

        Type observerType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Type rawObserverType = getRawType(observerType);
        if (rawObserverType != ApiResponse.class) {
            throw new IllegalArgumentException("type must be a resource");
        }
        if (!(observerType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }
        // For LiveData<ApiResponse<AppsResponse>> the body type is AppsResponse.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) observerType);
        return new LiveDataCallAdapter<>(bodyType);
    }
}
