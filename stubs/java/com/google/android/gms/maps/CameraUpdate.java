package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Play services maps class CameraUpdate (the Play services program, renderer and
 * host are not here): a whole camera, a new target (and zoom), or bounds to fit into the map view.
 */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this update, given the current one and the map's projection. Bounds are
     * centred in Mercator space and get the largest zoom (2 to 21) at which they fit inside the
     * padding.
     */
    CameraPosition apply(CameraPosition camera, Projection projection) {
        if (position != null) {
            return position;
        }
        LatLng newTarget = target;
        float newZoom = zoom;
        // Bounds are fitted even before the map view is laid out, using the default size
        // getProjection gives then; the real map throws IllegalStateException for this update
        // before layout.
        if (bounds != null) {
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1.0;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            newTarget = new LatLng(Projection.latitude((north + south) / 2.0), (west + east) / 2.0 * 360.0 - 180.0);
            double tile = 256.0 * projection.density;
            double zoomX = Math.log((projection.right - projection.left - 2.0 * padding) / ((east - west) * tile)) / Math.log(2.0);
            double zoomY = Math.log((projection.bottom - projection.top - 2.0 * padding) / ((south - north) * tile)) / Math.log(2.0);
            newZoom = (float) Math.max(2.0, Math.min(21.0, Math.min(zoomX, zoomY)));
        }
        return new CameraPosition(newTarget, Float.isNaN(newZoom) ? camera.zoom : newZoom, camera.tilt, camera.bearing);
    }
}
