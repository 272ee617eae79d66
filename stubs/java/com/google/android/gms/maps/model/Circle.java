package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Play services maps class Circle (the Play services program, renderer and host
 * are not here): a circle kept in its map's list until removed.
 */
public final class Circle {
    private final String id;
    private final List<Circle> map;
    private final LatLng center;
    private double radius;
    private final boolean clickable;

    public Circle(String id, CircleOptions options, List<Circle> map) {
        this.id = id;
        this.map = map;
        center = options.center;
        radius = options.radius;
        clickable = options.clickable;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Accepted, not kept: nothing is drawn.
     */
    public void setStrokeWidth(float width) {
    }

    public boolean isClickable() {
        return clickable;
    }

    public void remove() {
        map.remove(this);
    }
}
