package prefs.store.core;

/**
 * A typed preference: its name is the string resource stringResId; defaultValue is read when
 * nothing is stored.
 */
public class PreferenceKey<T> {
    final int stringResId;
    final T defaultValue;

    public PreferenceKey(int stringResId, T defaultValue) {
        this.stringResId = stringResId;
        this.defaultValue = defaultValue;
    }
}
