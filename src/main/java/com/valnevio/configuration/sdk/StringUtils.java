/*
 * Null-or-empty check; a string of blanks counts as non-empty.
 */
package com.valnevio.configuration.sdk;

final class StringUtils {

    static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
