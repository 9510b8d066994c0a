package com.valnevio.advertising.sdk.util;

/**
 * Reports a broken precondition at error level without throwing, so the caller can go on.
 */
public class Preconditions {

    public static void fail(String message) {
        Diagnostics.log(message);
    }
}
