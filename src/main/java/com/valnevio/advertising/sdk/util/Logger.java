package com.valnevio.advertising.sdk.util;

import android.util.Log;

/**
 * Static logger. Output goes to logcat only when enabled and the level passes minLevel. Errors
 * also go to the crash reporter.
 */
public class Logger {

    public static void configure(boolean debugEnabled, int minLevel){
        Logger.debugEnabled = debugEnabled;
        Logger.minLevel = minLevel;
    }

    public interface LogSink{
        void onLog(LogLevel level, String category, String message, Throwable exception);
    }


    private static CrashReporter crashReporter;
    private static boolean debugEnabled;
    /**
     * Compared with LogLevel ordinals. The default is 0, which admits only ERROR.
     */
    private static int minLevel;
    private static LogSink sink;

    /**
     * Log level.
     */
    public enum LogLevel {

        /**
         * Information that an unexpected error has occurred, which disrupts the user experience in some way.
         */
        ERROR,

        /**
         * Information an error has occurred, but likely has no significant impact on the user experience.
         */
        WARNING,

        /**
         * Information that may be useful in finding an error.
         */
        INFO,

        /**
         * Detailed information regarding the execution flow of the application; debug events.
         */
        DEBUG

    }

    /**
     * Creates a tagged exception.
     */
    private static class TaggedException extends Exception {

        /**
         * Constructor.
         *
         * @param tag A tag for exception,
         * @param message A message for exception.
         */
        TaggedException(String tag, String message) {
            // The tag and message given here become a synthetic top stack frame, so they show up
            // in crash reports.
            super(message);

            StackTraceElement[] original = getStackTrace();

            // The first two frames are dropped, and a synthetic frame is put first using the file
            // and line of the third. For example, 5 frames become 4: the synthetic frame plus
            // frames 2 to 4. With 2 or fewer frames the trace is left as is, and the default tag
            // and message are not applied.
            if (original.length > 2) {

                StackTraceElement[] elements = new StackTraceElement[original.length - 1];

                System.arraycopy(original, 2, elements, 1, original.length - 2);

                // An empty tag becomes "[Error]" and an empty message becomes "Some error".
                tag = "[" + (StringUtils.isNullOrEmpty(tag) ? "Error" : tag) + "]";
                message = StringUtils.isNullOrEmpty(message) ? "Some error" : message;

                elements[0] = new StackTraceElement(tag, message, original[2].getFileName(), original[2].getLineNumber());

                setStackTrace(elements);
            }
        }

    }

    /**
     * Prints given log to logcat with specific log level.
     * @see LogLevel
     *
     * @param logLevel LogLevel (debug, info, error or warning)
     * @param tag Log tag.
     * @param message Log message.
     * @param exception Exception.
     */
    private static void log(LogLevel logLevel, String tag, String message, Throwable exception) {
        // The sink sees every call that reaches here, but the public methods call log only when
        // logging and the level are enabled.
        if(sink != null){
            sink.onLog(logLevel, tag, message, exception);
        }
        if (debugEnabled) {
            switch (logLevel) {

                case DEBUG:

                    if (exception == null) {
                        Log.d(tag, message);
                    } else {
                        Log.d(tag, message, exception);
                    }

                    break;

                case INFO:

                    if (exception == null) {
                        Log.i(tag, message);
                    } else {
                        Log.i(tag, message, exception);
                    }

                    break;

                case ERROR:

                    if (exception == null) {
                        Log.e(tag, message);
                    } else {
                        Log.e(tag, message, exception);
                    }

                    break;

                case WARNING:

                    if (exception == null) {
                        Log.w(tag, message);
                    } else {
                        Log.w(tag, message, exception);
                    }

                    break;
            }
        }
    }

    /**
     * Check if logging is enabled on logcat output.
     *
     * @return True if logging is enabled, false otherwise.
     */
    private static boolean isLoggingEnabled() {
        return debugEnabled;
    }

    /**
     * Logs debug messages.
     *
     * @param tag Log tag
     * @param message Log message.
     */
    public static void debug(String tag, String message) {

        if (isLoggingEnabled() && isLevelEnabled(LogLevel.DEBUG)) {
            log(LogLevel.DEBUG, tag, message, null);
        }
    }

    /**
     * Logs info messages.
     *
     * @param tag Log tag
     * @param message Log message.
     */
    public static void info(String tag, String message) {

        if (isLoggingEnabled() && isLevelEnabled(LogLevel.INFO)) {
            log(LogLevel.INFO, tag, message, null);
        }
    }

    /**
     * Logs warning messages.
     *
     * @param tag Log tag
     * @param message Log message.
     */
    public static void warning(String tag, String message) {

        if (isLoggingEnabled() && isLevelEnabled(LogLevel.WARNING)) {
            log(LogLevel.WARNING, tag, message, null);
        }
    }

    /**
     * Logs error messages and forwards them to the crash reporter.
     *
     * @param tag Log tag
     * @param message Log message.
     * @param error Error.
     */
    public static void logError(String tag, String message, Throwable error) {

        // Printing is gated by the flags. Forwarding to the crash reporter below is not.
        if (isLoggingEnabled() && isLevelEnabled(LogLevel.ERROR)) {
            log(LogLevel.ERROR, tag, message, error);
        }

        // Forward all errors to the crash reporter
        try {

            if (crashReporter != null) {

                Throwable throwable;

                // Without a throwable, a TaggedException carries the tag and message. With one,
                // they are sent as separate messages, skipping empty ones.
                if (error == null) {

                    throwable = new TaggedException(tag, message);

                } else {
                    throwable = error;

                    if (!StringUtils.isNullOrEmpty(tag)) {
                        crashReporter.recordMessage("tag", tag);
                    }

                    if (!StringUtils.isNullOrEmpty(message)) {
                        crashReporter.recordMessage("message", message);
                    }
                }

                crashReporter.recordException(throwable);
            }
        } catch (Exception ex) {
            Log.e("[UNEXPECTED]", "Unexpected exception sending crashlytics logs", ex);
        }
    }

    /**
     * Logs error.
     *
     * @param tag Log tag
     * @param message Log message.
     */
    public static void reportError(String tag, String message) {
        logError(tag, message, null);
    }

    /**
     * Logs exception.
     *
     * @param error any error (Exception or Throwable)
     */
    public static void reportException(Throwable error) {
        // Empty tag and message, so no extra messages are recorded and only the exception is sent.
        logError("", "", error);
    }

    private static boolean isLevelEnabled(LogLevel logLevel){
        // ERROR=0 … DEBUG=3. A level passes when its ordinal is at most minLevel. For example,
        // minLevel 1 admits ERROR and WARNING only.
        return logLevel.ordinal() <= minLevel;
    }

}
