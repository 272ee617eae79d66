/*
 * Polygon geometry that holds a flat list of [longitude, latitude] pairs, with a helper that
 * converts them to map LatLng points.
 */
package com.dorderex.api.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PolygonCoordinate extends Geometry {
    @Expose
    @SerializedName("coordinates")
    List<List<Double>> coordinates;

    public PolygonCoordinate() {
        super();
        setType(Geometry.GeometryType.POLYGON);
    }

    public void setCoordinates(List<List<Double>> coordinates) {
        this.coordinates = coordinates;
    }

    public List<List<Double>> getCoordinates() {
        return coordinates;
    }

    /*
     * Helper
     */

    public List<LatLng> getLatLngList() {
        // Returns null, not an empty list, when there are no coordinates. Pairs that are null or
        // not exactly two numbers are skipped, so [[13.4, 52.5], [1.0]] yields only LatLng(52.5,
        // 13.4).
        if (coordinates != null && !coordinates.isEmpty()) {
            List<LatLng> resultList = new ArrayList<>();
            for (List<Double> latLngPair : coordinates) {
                if (latLngPair != null && latLngPair.size() == 2) {
                    LatLng latLng = new LatLng(latLngPair.get(1), latLngPair.get(0));
                    resultList.add(latLng);
                }
            }
            return resultList;
        }
        return null;
    }
}
