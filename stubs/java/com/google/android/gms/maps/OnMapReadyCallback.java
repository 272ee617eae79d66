package com.google.android.gms.maps;

/**
 * Stand-in for the Play services maps interface OnMapReadyCallback (the Play services program,
 * renderer and host are not here).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
