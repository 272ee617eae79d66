/*
 * Singleton subclass of OffstreetParkingController that runs garage loading on a background task
 * and sends connection errors back to the UI thread. Both are needed because the inherited load
 * makes a blocking network call and the inherited error shows a Toast. getInstance creates the
 * single instance on first use.
 */
package com.dorderex.app;

import android.content.Context;

public final class GarageController extends OffstreetParkingController {

    private static GarageController instance;

    public static GarageController getInstance(Context cx) {
        if(instance == null) {
            // The constructor runs with no current ViewInjector, and the previous one is put back
            // right after.
            ViewInjector previous = ViewInjector.setCurrent(null);
            // The application context is used so the long-lived singleton does not keep an
            // Activity alive.
            instance = new GarageController(cx.getApplicationContext());
            ViewInjector.setCurrent(previous);
        }
        return instance;
    }

    private GarageController(Context cx){
        super(cx);
    }

    @Override
    protected final void showConnectionError() {
        // loadGarages calls this from the background task, while the Toast in the base class has
        // to be shown from the UI thread.
        UiThreadRunner.runOnUiThread("", new Runnable() {
            @Override
            public final void run() {
                GarageController.super.showConnectionError();
            }
        });
    }

    @Override
    public final void loadGarages(final String cityId, final OffstreetParkingController.LoadCallback listener) {
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {
            @Override
            public final void run() {
                try {
                    // The LoadCallback's onLoaded therefore also runs on this background thread.
                    GarageController.super.loadGarages(cityId, listener);
                } catch (Throwable ex) {
                    // Any Throwable from the load goes to the default uncaught handler so it is
                    // not silently lost inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
                }
            }
        });
    }
}
