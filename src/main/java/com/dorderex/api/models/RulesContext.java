/*
 * Carries the context returned for a position: an address, a point, a radius, a timestamp, a list
 * of geo spaces and a notification, all filled by Gson from JSON. Only radius can be changed after
 * parsing, and the other fields are read through getters.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Because it is Serializable, every nested object held here must also be serializable for Java
 * serialization to succeed.
 */
public class RulesContext implements Serializable {
    @Expose
    @SerializedName("address")
    Address address;
    @Expose
    @SerializedName("location")
    PointCoordinate location;
    @Expose
    @SerializedName("radius")
    int radius;
    @Expose
    @SerializedName("ts")
    Date timeStamp;
    @Expose
    @SerializedName("geoSpaces")
    List<GeoSpace> geoSpaceList;

    @Expose
    @SerializedName("notification")
    RulesContextNotification rulesContextNotification;


    public Date getTimeStamp() {
        return timeStamp;
    }

    public PointCoordinate getLocation() {
        return location;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public Address getAddress() {
        return address;
    }

    public List<GeoSpace> getGeoSpaceList() {
        return geoSpaceList;
    }

    public RulesContextNotification getRulesContextNotification() {
        return rulesContextNotification;
    }
}
