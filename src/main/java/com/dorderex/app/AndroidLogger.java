/*
 * Wraps android.util.Log with a minimum priority, dropping any message below it before it reaches
 * Log. The no-argument constructor keeps DEBUG and up, and the byte overload raises the threshold
 * to INFO.
 */
package com.dorderex.app;

import android.util.Log;

public final class AndroidLogger {

    /**
     * Every constructor overwrites this.
     */
    private int level = Log.DEBUG;

    public AndroidLogger() {
        this.level = Log.DEBUG;
    }

    // this overload logs from INFO level up
    public AndroidLogger(byte marker) {
        this.level = Log.INFO;
    }

    /**
     * True when the given priority is at or above the threshold, since Log priorities ascend; for
     * example, WARN passes an INFO threshold.
     */
    public final boolean isLoggable(int level) {
        return this.level <= level;
    }

    public final void error(String tag, String message, Throwable e) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message, e);
        }
    }

    public final void error(String tag, String message) {
        // Logs with a null throwable.
        error(tag, message, null);
    }

    public final void println(int priority, String tag, String message) {
        if (isLoggable(priority)) {
            Log.println(priority, tag, message);
        }
    }
}
