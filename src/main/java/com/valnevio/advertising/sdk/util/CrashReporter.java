/*
 * Receiver for error reports: keyed messages plus recorded throwables, as Logger sends them.
 */
package com.valnevio.advertising.sdk.util;

public interface CrashReporter {

    void recordMessage(String category, String message);

    void recordException(Throwable e);

}
