package com.google.android.gms.awareness.fence;

/**
 * Stand-in for the Play services class LocationFence (the Play services program that watches
 * fences is not here).
 */
public final class LocationFence {

    /**
     * The real class also has in, with a dwell time.
     */
    public static AwarenessFence entering(double latitude, double longitude, double radius) {
        return new AwarenessFence("location entering " + latitude + "," + longitude + " radius " + radius);
    }

    public static AwarenessFence exiting(double latitude, double longitude, double radius) {
        return new AwarenessFence("location exiting " + latitude + "," + longitude + " radius " + radius);
    }
}
