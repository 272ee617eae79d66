/*
 * A plain holder of one spot's map state, with public fields that callers set directly.
 */
package com.dorderex.app;

import android.graphics.Bitmap;

import com.dorderex.api.models.RealTimeSpot;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * A real-time spot as the map shows it: its marker and icon, the age the icon was drawn for, and
 * once selected the route to it and that route's line.
 */
public class ParkfinderSpot {
    public RealTimeSpot spot;
    /** The same spot as spot. */
    public RealTimeSpot realTimeSpot;
    public long age;
    public Bitmap bitmap;
    public Marker marker;
    public Polyline routeLine;
    /** The route to the spot, null until the spot is selected. */
    public Route details;

    public ParkfinderSpot(RealTimeSpot spot, long age, Bitmap bitmap) {
        this.spot = spot;
        // Both fields get the same object here, but they are separate: assigning one later leaves
        // the other unchanged. The constructor leaves marker, routeLine and details null.
        this.realTimeSpot = spot;
        this.age = age;
        this.bitmap = bitmap;
    }
}
