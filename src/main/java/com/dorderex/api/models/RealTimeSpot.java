/*
 * Holds one spot record that Gson fills from JSON: its position, trust score and colour,
 * timestamp, age, distance, sort key, city and address. Most fields have plain accessors.
 * getTrustColor turns the stored colour string into a ParkingSpotColor. getAddressString and
 * getLocation adapt the address and position for display and for Android location APIs, and
 * toString gives a debug dump.
 */
package com.dorderex.api.models;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RealTimeSpot {

    /**
     * Read from the JSON key geometry, not coordinates, and getLocation depends on it.
     */
    @Expose
    @SerializedName("geometry")
    private LatLng coordinates;

    @Expose
    @SerializedName("trustCutOffs")
    private TrustCutOffs trustCutOffs;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("trustValue")
    private double trustValue;

    @Expose
    @SerializedName("trustColor")
    private String trustColor;

    @Expose
    @SerializedName("ts")
    private Date timestamp;

    @Expose
    @SerializedName("sort")
    private double sort;

    @Expose
    @SerializedName("distance")
    private long distance;

    @Expose
    @SerializedName("age")
    private long age;

    @Expose
    @SerializedName("cityId")
    private String cityId;

    @Expose
    @SerializedName("address")
    private SpotAddress address;

    public double getTrustValue() {
        return trustValue;
    }

    public void setTrustValue(double trustValue) {
        this.trustValue = trustValue;
    }


    public String getCityId() {
        return cityId;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public double getSort() {
        return sort;
    }

    /**
     * Looks up the stored string as a ParkingSpotColor name. Any exception from that lookup, such
     * as for a null or unmatched name, returns null instead, so callers must handle null.
     */
    public ParkingSpotColor getTrustColor() {
        try {
            return ParkingSpotColor.valueOf(trustColor);
        } catch (Exception e) {
            return null;
        }
    }

    public void setTrustColor(String trustColor) {
        this.trustColor = trustColor;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public TrustCutOffs getTrustCutOffs() {
        return trustCutOffs;
    }

    public void setTrustCutOffs(TrustCutOffs trustCutOffs) {
        this.trustCutOffs = trustCutOffs;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    public SpotAddress getAddress() {
        return address;
    }

    /**
     * Gives an empty string rather than null when no address was parsed, so the result can go
     * straight into text.
     */
    public String getAddressString() {
        if (address != null) {
            return address.getDisplay();
        } else return "";
    }

    public void setAddress(SpotAddress address) {
        this.address = address;
    }


    /**
     * Leaves out id and cityId, and prints the address through toStringAll, or null when it is
     * absent.
     */
    @Override
    public String toString() {
        return "RealTimeSpot{" +
                "coordinates=" + coordinates +
                ", trustCutOffs=" + trustCutOffs +
                ", trustValue=" + trustValue +
                ", trustColor='" + trustColor + '\'' +
                ", timestamp=" + timestamp +
                ", distance=" + distance +
                ", sort=" + sort +
                ", age=" + age +
                ", address=" + (address != null ? address.toStringAll() : null) +
                '}';
    }

    /**
     * Builds an Android Location tagged with the GPS provider name that carries only latitude and
     * longitude, with no time or accuracy. Returns null when coordinates is null.
     */
    public Location getLocation() {
        Location location = null;
        if (coordinates != null) {
            location = new Location(LocationManager.GPS_PROVIDER);

            location.setLatitude(coordinates.latitude);
            location.setLongitude(coordinates.longitude);
        }
        return location;
    }
}
