package com.google.android.gms.maps;

/**
 * Stand-in for the Play services maps class UiSettings (the Play services program, renderer and
 * host are not here). No gestures or controls are drawn here, so the settings are accepted and not
 * kept.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
