/*
 * Gson model that pairs a point geometry with an Address. Both fields have getters only, so
 * deserialization fills them.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OffstreetParkingLocation {

    @Expose
    @SerializedName("geometry")
    PointCoordinate geometry;
    @Expose
    @SerializedName("address")
    Address address;

    public PointCoordinate getGeometry() {
        return geometry;
    }

    public Address getAddress() {
        return address;
    }
}
