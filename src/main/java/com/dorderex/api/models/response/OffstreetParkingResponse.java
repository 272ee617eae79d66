/*
 * Response wrapper that Gson fills from the "content" array with OffstreetParkingLocation items;
 * the getter returns null when that array was missing.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.OffstreetParkingLocation;

import java.util.List;

public class OffstreetParkingResponse {

    @Expose
    @SerializedName("content")
    List<OffstreetParkingLocation> offstreetParkingLocations;

    public List<OffstreetParkingLocation> getOffstreetParkingLocations() {
        return offstreetParkingLocations;
    }

}
