package lib.logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Log front of the push SDK: each message goes to every added {@link LogNode}. With no nodes,
 * nothing is logged.
 */
public final class Logger {

    private static final List<LogNode> loggers = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    /** Receives every logged message. */
    public abstract static class LogNode {
        public abstract void log(int priority, String message, Throwable throwable);
    }

    /** Writes to {@link android.util.Log}. */
    public static class DebugLogger extends LogNode {
        @Override
        public void log(int priority, String message, Throwable throwable) {
            Log.println(priority, "RichNotifications",
                    throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
        }
    }

    public static void addLogger(LogNode node) {
        loggers.add(node);
    }

    public static Iterable<LogNode> getLoggers() {
        return loggers;
    }

    /** Formats only when arguments are given. */
    public static void info(String format, Object... args) {
        if (!loggers.isEmpty()) {
            log(Log.INFO, args.length == 0 ? format : String.format(format, args), null);
        }
    }

    public static void warn(String message) {
        log(Log.WARN, message, null);
    }

    public static void error(Throwable throwable, String message) {
        log(Log.ERROR, message, throwable);
    }

    private static void log(int priority, String message, Throwable throwable) {
        for (LogNode node : loggers) {
            node.log(priority, message, throwable);
        }
    }
}
