/*
 * Hands the context straight to AppInitializer.init, which does the start-up work.
 */
package com.dorderex.app;

import android.content.Context;

/**
 * Starts the app's background services when the process starts.
 */
public final class StartupHelper {

    private StartupHelper() {
    }

    public static void init(Context context) {
        AppInitializer.init(context);
    }
}
