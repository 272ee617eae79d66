/*
 * Request body for Gson that carries one SpotLocation under the JSON key "location", with a
 * getter, a setter and a toString that prints it.
 */
package com.dorderex.api.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.SpotLocation;

public class RealTimeSpotCountRequest {

    @Expose
    @SerializedName("location")
    private SpotLocation location;

    public SpotLocation getLocation() {
        return location;
    }

    public void setLocation(SpotLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "RealTimeSpotCountRequest{" +
                "location=" + location +
                '}';
    }
}
