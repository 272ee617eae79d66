/*
 * trackEvent takes no id and only writes a fixed debug message.
 */
package com.dorderex.app;

import android.util.Log;

/**
 * Tracks a screen or menu event; events are written to the log.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void trackEvent() {
        Log.d("Analytics", "event tracked");
    }
}
