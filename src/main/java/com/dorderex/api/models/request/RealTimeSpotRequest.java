/*
 * Request body for Gson holding a SpotLocation, a parking radius and a result limit under the keys
 * "location", "parkingRadius" and "limit", each with a plain getter and setter.
 */
package com.dorderex.api.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.SpotLocation;

public class RealTimeSpotRequest {

    @Expose
    @SerializedName("location")
    private SpotLocation location;
    /**
     * Both int fields default to 0, so a request whose setters were never called still sends 0 for
     * parkingRadius and limit rather than leaving them out.
     */
    @Expose
    @SerializedName("parkingRadius")
    private int parkingRadius;
    @Expose
    @SerializedName("limit")
    private int limit;

    public SpotLocation getLocation() {
        return location;
    }

    public void setLocation(SpotLocation location) {
        this.location = location;
    }

    public int getParkingRadius() {
        return parkingRadius;
    }

    public void setParkingRadius(int parkingRadius) {
        this.parkingRadius = parkingRadius;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        return "RealTimeSpotRequest{" +
                "location=" + location +
                ", parkingRadius=" + parkingRadius +
                ", limit=" + limit +
                '}';
    }
}
