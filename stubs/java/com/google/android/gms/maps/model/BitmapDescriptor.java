package com.google.android.gms.maps.model;

/**
 * Stand-in for the Play services maps class BitmapDescriptor (the Play services program, renderer
 * and host are not here): the image of a marker or ground overlay, which only a renderer would
 * draw.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
