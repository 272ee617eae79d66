package com.dorderex.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread: at once when already there, else posted to the main looper.
 */
public final class UiThreadRunner {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadRunner() {
    }

    public static void runOnUiThread(String id, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void post(String id, Runnable runnable) {
        runOnUiThread(id, runnable);
    }

    public static void runTask(String id, Runnable runnable) {
        runOnUiThread(id, runnable);
    }
}
