package com.valnevio.recommendations.model;

import com.google.gson.annotations.SerializedName;

/**
 * Container for Country Code Response from backend.
 */
public class CountryResponse {
    /**
     * Gson fills this from the "country_short" key; it stays null when the key is missing.
     */
    @SerializedName("country_short")
    String countryShort;

    CountryResponse() {
        // no-op
    }

    public String getCountryShort() {
        return countryShort;
    }
}
