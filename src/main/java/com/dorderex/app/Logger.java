/*
 * Writes messages to Android's log under LogConfig.TAG at debug, info, warn or error priority.
 * Arguments are filled in with String.format, and throwables have their stack trace appended.
 * Debug output is dropped unless setDebugEnabled(true) was called.
 */
package com.dorderex.app;

import android.util.Log;

public final class Logger {

    /**
     * Both flags are volatile, so a change made on one thread is seen by logging calls on other
     * threads.
     */
    private static volatile boolean loggingEnabled = true;
    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;
    }

    public static void debug(String message, Object... args) {
        if (!debugEnabled) {
            return;
        }

        log(Log.DEBUG, null, message, args);
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void error(Throwable throwable) {
        log(Log.ERROR, throwable, null);
    }

    private static void log(int priority, Throwable throwable, String message, Object... args) {

        if (!loggingEnabled) {
            return;
        }

        // Formatting runs only when arguments are given, so a message passed alone is printed as
        // is, even with a literal percent sign.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        if (throwable != null) {
            // error passes no message, so the throwable's own is used: new IOException("x") logs
            // "x", then the stack trace on the following lines.
            if (message == null) {
                message = throwable.getMessage();
            }

            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
        }
        Log.println(priority, LogConfig.TAG, message);
    }
}
