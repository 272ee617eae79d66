package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Play services maps class Projection (the Play services program, renderer and
 * host are not here). Web Mercator, 256 dp × 2^zoom across the world, with the camera target in the
 * middle of the map view less its padding; tilt and bearing are not applied.
 */
public final class Projection {
    private final CameraPosition camera;
    final int left;
    final int top;
    final int right;
    final int bottom;
    final float density;
    private final double worldSize;

    Projection(CameraPosition camera, int left, int top, int right, int bottom, float density) {
        this.camera = camera;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.density = density;
        worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = (x(location.longitude) - x(camera.target.longitude)) * worldSize;
        double dy = (y(location.latitude) - y(camera.target.latitude)) * worldSize;
        return new Point((int) Math.round((left + right) / 2.0 + dx), (int) Math.round((top + bottom) / 2.0 + dy));
    }

    /**
     * The padded part of the map view: far is its top edge, near its bottom edge.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreen(left, top);
        LatLng farRight = fromScreen(right, top);
        LatLng nearLeft = fromScreen(left, bottom);
        LatLng nearRight = fromScreen(right, bottom);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /**
     * Private here; the real class offers this as the public fromScreenLocation(Point), which this
     * class lacks.
     */
    private LatLng fromScreen(int screenX, int screenY) {
        double mercatorX = x(camera.target.longitude) + (screenX - (left + right) / 2.0) / worldSize;
        double mercatorY = y(camera.target.latitude) + (screenY - (top + bottom) / 2.0) / worldSize;
        return new LatLng(latitude(Math.max(0.0, Math.min(1.0, mercatorY))), mercatorX * 360.0 - 180.0);
    }

    /**
     * Longitude to Mercator x, 0 at 180° W to 1 at 180° E.
     */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /**
     * Latitude to Mercator y, 0 at the north edge (85.05° N) to 1 at the south edge.
     */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
