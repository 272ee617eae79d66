package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services maps class Polygon (the Play services program, renderer and host
 * are not here): an outline with holes, kept in its map's list until removed.
 */
public final class Polygon {
    private final String id;
    private final List<Polygon> map;
    private List<LatLng> points;
    private List<List<LatLng>> holes = new ArrayList<>();

    public Polygon(String id, PolygonOptions options, List<Polygon> map) {
        this.id = id;
        this.map = map;
        points = options.points;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public void setHoles(List<? extends List<LatLng>> holes) {
        this.holes = new ArrayList<>(holes);
    }

    public void remove() {
        map.remove(this);
    }
}
