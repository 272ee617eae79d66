package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services maps class CircleOptions (the Play services program, renderer and
 * host are not here). Keeps centre, radius and whether clicks count; stroke, fill and z-index only
 * matter to a renderer.
 */
public final class CircleOptions {
    LatLng center;
    double radius;
    boolean clickable;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
