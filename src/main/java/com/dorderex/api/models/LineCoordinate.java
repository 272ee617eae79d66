/*
 * Line-string geometry whose raw coordinates arrive as [longitude, latitude] arrays.
 */
package com.dorderex.api.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LineCoordinate extends Geometry {
    @Expose
    @SerializedName("coordinates")
    double[][] coordinates;

    public LineCoordinate() {
        super();
        setType(GeometryType.LINE_STRING);
    }

    /**
     * Builds a new list on each call and swaps each pair's order, so [13.4, 52.5] becomes
     * LatLng(52.5, 13.4). Throws if coordinates is null.
     */
    public List<LatLng> getCoordinates() {
        List<LatLng> points = new ArrayList<>();
        for (double[] coordinates : this.coordinates) {
            points.add(new LatLng(coordinates[1], coordinates[0]));
        }
        return points;
    }
}
