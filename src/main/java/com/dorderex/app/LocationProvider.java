/*
 * Finds the device position and does flat-earth geometry around a point. getLocation reads the
 * location service held by BaseApp and falls back to the stored map position. distanceToNth and
 * boundsAround convert between metres and coordinates for points around a centre.
 */
package com.dorderex.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device location: the newest fix the location service keeps, else the last one the map
 * reported (PreferenceStore.getLastKnownLocation).
 */
public final class LocationProvider {

    /**
     * Metres in one degree of latitude; dividing a distance by it turns the distance into degrees.
     */
    private static final double METERS_PER_DEGREE = 111320d;

    private LocationProvider() {
    }

    /**
     * The location service, null before the app has started.
     */
    public static Object getClient() {
        return BaseApp.locationManager;
    }

    public static Location getLocation() {
        Location best = null;
        Context context = BaseApp.getAppContext();
        LocationManager manager = BaseApp.locationManager;
        // Without the service or the fine-location permission, the loop is skipped and the stored
        // position is returned.
        if (manager != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix by timestamp wins across all enabled providers, whatever its
                // accuracy.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        return best != null ? best : PreferenceStore.getLastKnownLocation();
    }

    public static Location getLastLocation() {
        return getLocation();
    }

    /**
     * True if either the GPS or the network provider is on; other providers are not checked.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The distance in metres from center to the n-th nearest of the points, or to the farthest one
     * when there are fewer; 0 without points.
     */
    public static float distanceToNth(int n, LatLng center, List<LatLng> points) {
        List<Float> distances = new ArrayList<>();
        for (LatLng point : points) {
            float[] result = new float[1];
            Location.distanceBetween(center.latitude, center.longitude, point.latitude, point.longitude, result);
            distances.add(result[0]);
        }
        if (distances.isEmpty()) {
            return 0;
        }
        Collections.sort(distances);
        // n counts from 1. Example: distances 300, 100 and 200 sort to 100, 200, 300, so n = 2
        // gives 200 and n = 5 gives the last one, 300.
        return distances.get(Math.min(n, distances.size()) - 1);
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * The square of the given half side around the centre.
     */
    public static LatLngBounds boundsAround(LatLng center, float meters) {
        double dLat = meters / METERS_PER_DEGREE;
        // A degree of longitude shrinks with the cosine of the latitude. Example: 1113.2 m gives
        // dLat 0.01; at latitude 60 the cosine is 0.5, so dLng is 0.02.
        double dLng = meters / (METERS_PER_DEGREE * Math.cos(Math.toRadians(center.latitude)));
        return new LatLngBounds(new LatLng(center.latitude - dLat, center.longitude - dLng),
                new LatLng(center.latitude + dLat, center.longitude + dLng));
    }
}
