/*
 * Serializable request body asking for a rules context: a timestamp under "ts", a search radius, a
 * point location, a list of user configurations and a filter flag. Both constructors stamp the
 * current time; the two-argument one also turns an optional LatLng into a PointCoordinate and
 * replaces a null configuration list with an empty one.
 */
package com.dorderex.api.models.request;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.api.models.UserConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RulesContextRequest implements Serializable {

    @Expose
    @SerializedName("ts")
    Date timeStamp;

    /**
     * Starts at 70 in both constructors; only setRadius changes it.
     */
    @Expose
    @SerializedName("radius")
    int radius = 70;

    @Expose
    @SerializedName("location")
    PointCoordinate location;

    @Expose
    @SerializedName("userConfiguration")
    List<UserConfiguration> userConfigurations;

    @Expose
    @SerializedName("filter")
    boolean filter;


    /**
     * Leaves location and userConfigurations null and filter false; only the timestamp is set.
     */
    public RulesContextRequest() {
        setTimeStamp(new Date());
    }

    public RulesContextRequest(LatLng location, List<UserConfiguration> userConfiguration) {
        // A null LatLng leaves location null, which Gson omits from the JSON with its default
        // settings.
        if (location != null) {
            this.location = new PointCoordinate();
            this.location.setCoordinates(location);
        }

        setTimeStamp(new Date());
        if(userConfiguration == null ){
            this.userConfigurations = new ArrayList<>();
        } else {
            // The caller's list is stored by reference, so later changes to it show up in this
            // request.
            this.userConfigurations = userConfiguration;
        }
        filter = false;
    }

    public void setLocation(PointCoordinate location) {
        this.location = location;
    }

    public PointCoordinate getLocation() {
        return this.location;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Date getTimeStamp() {
        return this.timeStamp;
    }

    public void setUserConfigurations(List<UserConfiguration> userConfigurations) {
        this.userConfigurations = userConfigurations;
    }

    public List<UserConfiguration> getUserConfigurations() {
        return userConfigurations;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

}
