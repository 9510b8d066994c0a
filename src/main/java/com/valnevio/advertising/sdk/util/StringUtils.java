package com.valnevio.advertising.sdk.util;

public class StringUtils {

    /**
     * Checks whether string is null or empty or not.
     * @param s Any string to check.
     * @return True if string is null or empty
     */
    public static boolean isNullOrEmpty(String s) {
        // Whitespace counts as content: " " returns false.
        return s == null || s.isEmpty();
    }
}
