/*
 * Single shared ParkingSpotsOverlay that runs each step through a thread helper. Marker and
 * polyline work in addSpot, updateSpotIcon and highlightSpot is passed to
 * UiThreadRunner.runOnUiThread. Loading spots and handling a spot click are submitted as
 * background tasks. loadSpots therefore runs in the background, and each addSpot it triggers is
 * handed back through UiThreadRunner.
 */
package com.dorderex.app;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.RealTimeSpot;

public final class SafeParkingSpotsOverlay extends ParkingSpotsOverlay {
    private Context context;
    private static SafeParkingSpotsOverlay instance;

    /**
     * Creates the one instance lazily, bound to the application context; calls after the first
     * ignore the context they are given.
     */
    public static SafeParkingSpotsOverlay getInstance(Context context) {
        if (instance == null) {
            // ViewInjector is swapped to null while the instance is built, and the previous value
            // is put back afterwards.
            ViewInjector previousInjector = ViewInjector.swap(null);
            instance = new SafeParkingSpotsOverlay(context.getApplicationContext());
            ViewInjector.swap(previousInjector);
        }
        return instance;
    }

    private SafeParkingSpotsOverlay(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void updateSpotIcon(final ParkfinderSpot parkingSpot, final long age) {
        // The icon change is handed to UiThreadRunner, because refreshAll may call this method
        // from whichever thread runs it.
        UiThreadRunner.runOnUiThread("", new Runnable() {
            @Override
            public final void run() {
                SafeParkingSpotsOverlay.super.updateSpotIcon(parkingSpot, age);
            }
        });
    }

    @Override
    protected final void addSpot(final RealTimeSpot realTimeSpot) {
        UiThreadRunner.runOnUiThread("", new Runnable() {
            @Override
            public final void run() {
                SafeParkingSpotsOverlay.super.addSpot(realTimeSpot);
            }
        });
    }

    @Override
    public final void highlightSpot(final ParkfinderSpot spot) {
        UiThreadRunner.runOnUiThread("", new Runnable() {
            @Override
            public final void run() {
                SafeParkingSpotsOverlay.super.highlightSpot(spot);
            }
        });
    }

    @Override
    protected final void loadSpots(final LatLng center, final LatLng farRight, final LatLng nearLeft, final float zoom) {
        // Runs the blocking spot request as a background task instead of on the caller's thread.
        BackgroundTasks.submit(new BackgroundTasks.BackgroundTask("", "") {
            @Override
            public final void execute() {
                try {
                    SafeParkingSpotsOverlay.super.loadSpots(center, farRight, nearLeft, zoom);
                } catch (Throwable exception) {
                    // A failure in the background run goes to the default uncaught-exception
                    // handler instead of being lost in the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    public final void onSpotClicked(final ParkfinderSpot parkfinderSpot, final Location currentLocation, final LatLng markerLatLng) {
        // Runs in the background, since the click writes preferences and requests a route.
        BackgroundTasks.submit(new BackgroundTasks.BackgroundTask("", "") {
            @Override
            public final void execute() {
                try {
                    SafeParkingSpotsOverlay.super.onSpotClicked(parkfinderSpot, currentLocation, markerLatLng);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }
}
