/*
 * Wraps a RecommendationPreferences to save the current wall-clock time in milliseconds under
 * lastUpdatedTimestamp and to read it back. That key's declared default is 0L.
 */
package com.valnevio.recommendations.data.util;

/**
 * Simple utility class to handle last updated timestamp
 */
public class TimestampPreference {

    private RecommendationPreferences preferences;

    public TimestampPreference(RecommendationPreferences preferences) {
        this.preferences = preferences;
    }

    public void saveCurrentTimestamp() {
        preferences.put(RecommendationPreferences.lastUpdatedTimestamp, System.currentTimeMillis());
    }

    public long getLastUpdatedTimestamp() {
        return preferences.get(RecommendationPreferences.lastUpdatedTimestamp);
    }
}
