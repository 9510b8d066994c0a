/*
 * Static logger that writes to android.util.Log. configure sets an on/off switch and a highest
 * level, and the logError overloads check both before passing to log. log first notifies any
 * listener and then writes output only when logging is enabled. Until configure is called, logging
 * is off.
 */
package com.valnevio.util;

import android.util.Log;

public class Logger {

    private static boolean enabled;
    private static int minLevel;

    private static LogListener listener;

    public static void configure(boolean enabled, int minLevel) {
        Logger.enabled = enabled;
        Logger.minLevel = minLevel;
    }

    public static void log(LogLevel level,
                           String tag,
                           String message,
                           Throwable t) {

        // The listener is notified before the enabled check, so when log is called directly it
        // hears messages even while output is off.
        if (listener != null) {
            listener.onLog(level, tag, message, t);
        }

        if (!enabled) {
            return;
        }

        switch (level) {
            case ERROR:
                if (t == null) {
                    Log.e(tag, message);
                } else {
                    Log.e(tag, message, t);
                }

                break;

            case WARNING:
                if (t == null) {
                    Log.w(tag, message);
                } else {
                    Log.w(tag, message, t);
                }

                break;

            case INFO:
                if (t == null) {
                    Log.i(tag, message);
                } else {
                    Log.i(tag, message, t);
                }

                break;

            case DEBUG:
                if (t == null) {
                    Log.d(tag, message);
                } else {
                    Log.d(tag, message, t);
                }

                break;
        }
    }

    private static boolean isEnabled() {
        return enabled;
    }

    public static void logError(String tag,
                                String msg,
                                Throwable tr) {
        // With logging off, the call returns before log, so no listener is notified either.
        if (!isEnabled() || !isLevelEnabled(LogLevel.ERROR)) {
            return;
        }

        log(LogLevel.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, String msg) {
        logError(tag, msg, null);
    }

    public static void logError(String tag, Throwable tr) {
        logError(tag, "", tr);
    }

    public static void logError(Throwable tr) {
        logError("", "", tr);
    }

    private static boolean isLevelEnabled(LogLevel level) {
        // Levels are ordered ERROR < WARNING < INFO < DEBUG by ordinal. A minLevel of 1 passes
        // ERROR and WARNING, and 3 passes all four.
        return level.ordinal() <= minLevel;
    }

    public interface LogListener {
        void onLog(LogLevel level,
                   String tag,
                   String message,
                   Throwable t);
    }

    public enum LogLevel {
        ERROR,
        WARNING,
        INFO,
        DEBUG
    }

}
