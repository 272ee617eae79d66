package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Play services maps class GroundOverlay (the Play services program, renderer and
 * host are not here): an image laid on the ground, kept in its map's list until removed.
 */
public final class GroundOverlay {
    private final String id;
    private final List<GroundOverlay> map;
    private final LatLng position;

    public GroundOverlay(String id, GroundOverlayOptions options, List<GroundOverlay> map) {
        this.id = id;
        this.map = map;
        position = options.position;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        map.remove(this);
    }
}
