/*
 * Checks whether text is non-empty after trimming; AppConfig uses it for its fallbacks. A null
 * argument throws at trim.
 */
package com.valnevio.recommendations.data.util;

import android.text.TextUtils;

public class StringUtils {

    private static final String[] suffixes = { "" , "K", "M", "B" };

    public static boolean isNotBlank(String text) {
        return !TextUtils.isEmpty(text.trim());
    }
}
