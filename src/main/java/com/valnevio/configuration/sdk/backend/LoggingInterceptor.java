package com.valnevio.configuration.sdk.backend;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each HTTP call: method and URL, then the answer's code and the time taken. */
public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d("Http", request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        Log.d("Http", response.code() + " " + request.url() + " in "
                + (System.nanoTime() - start) / 1000000 + " ms");
        return response;
    }
}
