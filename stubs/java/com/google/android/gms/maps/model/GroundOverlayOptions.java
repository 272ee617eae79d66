package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services maps class GroundOverlayOptions (the Play services program,
 * renderer and host are not here). Keeps the position; image, size and z-index only matter to a
 * renderer.
 */
public final class GroundOverlayOptions {
    LatLng position;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        return this;
    }

    public GroundOverlayOptions position(LatLng position, float width, float height) {
        this.position = position;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        return this;
    }
}
