/*
 * Gson model that pairs a Geometry with its distance to a location and with the traffic rules
 * found under the JSON keys "now" and "next". The geometry is decoded through the JsonAdapter
 * declared on Geometry.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GeoSpace implements Serializable {

    @Expose
    @SerializedName("geometry")
    Geometry geometry;

    @Expose
    @SerializedName("distanceToLocation")
    double distance;

    @Expose
    @SerializedName("now")
    TrafficRule currentTrafficRule;

    @Expose
    @SerializedName("next")
    TrafficRule futureTrafficRule;

    public Geometry getGeometry() {
        return geometry;
    }

    public double getDistance() {
        return distance;
    }

    public TrafficRule getCurrentTrafficRule() {
        return currentTrafficRule;
    }

    public TrafficRule getFutureTrafficeRule() {
        return futureTrafficRule;
    }
}
