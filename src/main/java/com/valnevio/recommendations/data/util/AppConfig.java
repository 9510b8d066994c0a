/*
 * Reads the recommendation settings from ValnevioConfigurationSdk, and each setting has its own
 * default. The string settings fall back to that default again when the stored value is empty or
 * only whitespace. The app limit falls back to 300 when it is zero or negative. The refresh
 * frequency is read as text and returned in milliseconds.
 */
package com.valnevio.recommendations.data.util;

import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;

import java.util.concurrent.TimeUnit;

public class AppConfig {

    private static final long defaultRefreshHours = 1L;

    public static String getAffiliateId() {
        String affiliateid = ValnevioConfigurationSdk.getString("affiliateId", "YOUR_AFFILIATE_ID");
        // StringUtils.isNotBlank negated means blank, so a stored value of only spaces returns the
        // placeholder, the same as an unset one.
        return !StringUtils.isNotBlank(affiliateid) ? "YOUR_AFFILIATE_ID" : affiliateid;
    }

    public static String getApiKey() {
        String apiKey = ValnevioConfigurationSdk.getString("apiKey", "YOUR_API_KEY");
        return !StringUtils.isNotBlank(apiKey) ? "YOUR_API_KEY" : apiKey;
    }

    public static String getCountryCode() {
        String countryCode = ValnevioConfigurationSdk.getString("countryCode", "US");
        return !StringUtils.isNotBlank(countryCode) ? "US" : countryCode;
    }

    /**
     * Base URL of a backend: the setting under key, or defaultUrl when it is blank.
     */
    public static String getBaseUrl(String key, String defaultUrl) {
        String url = ValnevioConfigurationSdk.getString(key, defaultUrl);
        return !StringUtils.isNotBlank(url) ? defaultUrl : url;
    }

    public static int getAppLimit() {
        int appLimit = ValnevioConfigurationSdk.getInt("appLimit", 300);
        // A configured limit of 0 or -5 yields 300, so callers always get a positive count.
        return appLimit <= 0 ? 300 : appLimit;
    }

    public static long getInventoryRefreshFrequency() {
        // the configured value is in hours
        String refreshTime = ValnevioConfigurationSdk.getString("inventoryRefreshFreq", Long.toString(defaultRefreshHours));
        // A setting of "6" gives 6 × 3,600,000 = 21,600,000 ms. There is no blank check here, so a
        // blank or non-numeric value makes Long.parseLong throw NumberFormatException.
        return TimeUnit.HOURS.toMillis(Long.parseLong(refreshTime));
    }
}
