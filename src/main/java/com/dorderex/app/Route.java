/*
 * A plain holder of route data. points starts empty, the two int values stay 0 and the strings
 * stay null until a parser sets them.
 */
package com.dorderex.app;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route as DirectionsParser reads it: the points to draw, the addresses at both ends,
 * and distance (m) and duration (s) with their display texts.
 */
public class Route {
    public final List<LatLng> points = new ArrayList<>();
    public String startAddress;
    public String endAddress;
    public String distanceText;
    public String durationText;
    public int distanceValue;
    public int durationValue;
}
