/*
 * Gson fills the coordinates and the display name, and the class offers only getters. Unlike the
 * other models it is not Serializable.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A place as the pickpoint geocoder returns it, forward and reverse: its coordinates and the
 * full display name.
 */
public class PickpointPlace {

    /**
     * Both coordinates are primitive doubles, so a missing key leaves 0.0 rather than null.
     */
    @Expose
    @SerializedName("lat")
    double lat;

    /**
     * The wire name is "lon", as in the reverse request's query.
     */
    @Expose
    @SerializedName("lon")
    double lng;

    @Expose
    @SerializedName("display_name")
    String displayName;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getDisplayName() {
        return displayName;
    }
}
