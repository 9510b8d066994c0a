package prefs.store.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Typed preferences in the shared preferences file getPreferencesName(), each value kept as JSON
 * and read back as the class of its key's default.
 */
public abstract class PreferenceStore {
    private static final Gson GSON = new Gson();
    private final Context context;
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
    }

    public abstract String getPreferencesName();

    @SuppressWarnings("unchecked")
    public <T> T get(PreferenceKey<T> key) {
        String json = prefs.getString(context.getString(key.stringResId), null);
        return json == null ? key.defaultValue : (T) GSON.fromJson(json, key.defaultValue.getClass());
    }

    /**
     * A null value removes the preference.
     */
    public <T> void put(PreferenceKey<T> key, T value) {
        String name = context.getString(key.stringResId);
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(name);
        } else {
            editor.putString(name, GSON.toJson(value));
        }
        editor.apply();
    }
}
