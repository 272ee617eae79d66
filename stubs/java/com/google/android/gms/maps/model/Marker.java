package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Play services maps class Marker (the Play services program, renderer and host
 * are not here): a marker kept in its map's list until removed. The icon only matters to a
 * renderer.
 */
public final class Marker {
    private final String id;
    private final List<Marker> map;
    private LatLng position;
    private boolean visible;

    public Marker(String id, MarkerOptions options, List<Marker> map) {
        this.id = id;
        this.map = map;
        position = options.position;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
