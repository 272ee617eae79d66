/*
 * A single static Handler bound to the main looper serves every method, so callers on any thread
 * can use them.
 */
package com.dorderex.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread. runOnUiThread and runTask run it at once when already there;
 * post always queues it on the main looper, so it runs after the current work.
 */
public final class UiThreadRunner {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadRunner() {
    }

    public static void runOnUiThread(String id, Runnable runnable) {
        // Comparing loopers tells whether the caller is on the main thread; only then does the
        // Runnable run before this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void post(String id, Runnable runnable) {
        HANDLER.post(runnable);
    }

    public static void runTask(String id, Runnable runnable) {
        runOnUiThread(id, runnable);
    }
}
