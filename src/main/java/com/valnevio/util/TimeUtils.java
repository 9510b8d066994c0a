/*
 * Time helpers: a sleep that absorbs interruption, and a millisecond-to-hour conversion.
 */
package com.valnevio.util;

public class TimeUtils {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    public static float millisToHours(long millis) {
        // For example, 5,400,000 ms gives 1.5.
        return (millis / 1000f) / 60f / 60f;
    }
    
}
