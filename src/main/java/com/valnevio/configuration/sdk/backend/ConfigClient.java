package com.valnevio.configuration.sdk.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** HTTP access to the remote configuration server. */
public final class ConfigClient {

    /** The server answered with an HTTP error code. */
    public static class HttpException extends IOException {
        public final int code;

        HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ConfigClient() {
    }

    /**
     * GETs url with the query parameters and returns the answer's flat JSON object as strings
     * (nested values as JSON text), or null when the server reports no change (204, 304 or an
     * empty body).
     */
    public static Map<String, String> fetch(String url, Map<String, String> query, boolean debug)
            throws IOException, JSONException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (debug) {
            builder.addInterceptor(new LoggingInterceptor());
        }
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(httpUrl.build()).build();
        try (Response response = builder.build().newCall(request).execute()) {
            if (response.code() == 204 || response.code() == 304) {
                return null;
            }
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), response.message());
            }
            String body = response.body().string();
            if (body.trim().isEmpty()) {
                return null;
            }
            JSONObject json = new JSONObject(body);
            Map<String, String> params = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.getString(key));
            }
            return params;
        }
    }
}
