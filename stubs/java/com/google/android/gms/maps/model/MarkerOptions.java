package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services maps class MarkerOptions (the Play services program, renderer and
 * host are not here). Keeps position and visibility; anchor and icon only matter to a renderer.
 */
public final class MarkerOptions {
    LatLng position;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
