/*
 * Supplies the parkfinder tour with the singleton spot overlay and garage controller for its
 * context, set in the constructor before attach can use them.
 */
package com.dorderex.app;

import android.content.Context;

public final class ParkfinderTourDefault extends ParkfinderTour {
    private Context context;

    public ParkfinderTourDefault(Context context) {
        super(context);
        this.context = context;

        spotController = SafeParkingSpotsOverlay.getInstance(this.context);
        garageController = GarageController.getInstance(this.context);
    }
}
