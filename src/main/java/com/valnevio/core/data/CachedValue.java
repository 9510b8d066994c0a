package com.valnevio.core.data;

/**
 * A stored value with the time it was stored; error is set when a refresh failed.
 */
public class CachedValue<T> {
    public final T value;
    public final Long timestamp;
    public final String error;

    public CachedValue(T value, Long timestamp, String error) {
        this.value = value;
        this.timestamp = timestamp;
        this.error = error;
    }

    /**
     * The given value, or an empty one when nothing is stored.
     */
    public static <T> CachedValue<T> of(CachedValue<T> cached) {
        return cached != null ? cached : new CachedValue<>(null, null, null);
    }
}
