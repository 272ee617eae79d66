/*
 * Point geometry that stores coordinates in GeoJSON order, longitude then latitude, and converts
 * to and from map LatLng values.
 */
package com.dorderex.api.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class PointCoordinate extends Geometry implements Serializable{

    @Expose
    @SerializedName("coordinates")
    List<Double> coordinates ;

    public PointCoordinate(){
        super();
        setType(Geometry.GeometryType.POINT);
    }

    public PointCoordinate(LatLng latLng){
        super();
        setType(Geometry.GeometryType.POINT);
        setCoordinates(latLng);
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    /**
     * A null LatLng leaves the existing coordinates untouched. Otherwise LatLng(52.5, 13.4) is
     * stored as [13.4, 52.5].
     */
    public void setCoordinates(LatLng latLng) {
        if (latLng != null) {
            coordinates = Arrays.asList(latLng.longitude, latLng.latitude);
        }
    }

    /*
     * Helper
     */

    public LatLng getLatLng(){
        // Swaps the stored order back to latitude first. Null or empty coordinates give null.
        if(coordinates != null && !coordinates.isEmpty()) {
            return new LatLng(coordinates.get(1), coordinates.get(0));
        }else{
            return null;
        }
    }
}
