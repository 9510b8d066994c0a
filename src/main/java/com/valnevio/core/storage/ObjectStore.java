package com.valnevio.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valnevio.core.data.CachedValue;

/**
 * Keeps objects by key as JSON in shared preferences, each with the time it was put.
 */
public class ObjectStore {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public ObjectStore(Context context) {
        prefs = context.getSharedPreferences("object_store", Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        prefs.edit()
                .putString(key, gson.toJson(value))
                .putLong(key + ".time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> CachedValue<T> get(String key, Class<T> type) {
        String json = prefs.getString(key, null);
        return json == null ? null : new CachedValue<>(gson.fromJson(json, type), prefs.getLong(key + ".time", 0L), null);
    }
}
