/*
 * Writes only to the Android log under one tag: report at error level, logException at warning
 * level and log at info level.
 */
package com.dorderex.app;

import android.util.Log;

/**
 * Reports errors that the app catches; they are written to the log.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Reported error", throwable);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal error", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
