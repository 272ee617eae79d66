/*
 * Holds the log tag shared across logging; the class cannot be instantiated.
 */
package com.dorderex.app;

/**
 * Logging settings shared by the Logger.
 */
public final class LogConfig {

    public static final String TAG = "Dorderex";

    private LogConfig() {
    }
}
