package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Play services maps class Polyline (the Play services program, renderer and host
 * are not here): a line kept in its map's list until removed.
 */
public final class Polyline {
    private final String id;
    private final List<Polyline> map;
    private final List<LatLng> points;
    private final boolean clickable;

    public Polyline(String id, PolylineOptions options, List<Polyline> map) {
        this.id = id;
        this.map = map;
        points = options.points;
        clickable = options.clickable;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Accepted, not kept: nothing is drawn.
     */
    public void setWidth(float width) {
    }

    public boolean isClickable() {
        return clickable;
    }

    public void remove() {
        map.remove(this);
    }
}
