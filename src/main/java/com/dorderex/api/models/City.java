/*
 * Gson model of a city: its id, names, distance, center point, raw bounding box list, country and
 * the feature tokens listed under apiAccess. isValid and equals both key on cityId, so two
 * instances with the same id compare equal whatever their other fields hold. getBoundingBox turns
 * the raw four-number list into map bounds, and isFeatureSupported matches CityFeature tokens
 * against apiAccess.
 */
package com.dorderex.api.models;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable{

    @Expose
    @SerializedName("city")
    String city;
    @Expose
    @SerializedName("cityId")
    String cityId;
    @Expose
    @SerializedName("display")
    String display;
    @Expose
    @SerializedName("distanceToUser")
    double distanceToUser;
    @Expose
    @SerializedName("center")
    PointCoordinate center;
    @Expose
    @SerializedName("bbox")
    List<Double> bbox;
    @Expose
    @SerializedName("country")
    Region country;
    @Expose
    @SerializedName("apiAccess")
    List<String> apiAccess;

    public boolean isValid(){
        return !TextUtils.isEmpty(getCityId());
    }

    /**
     * Equality needs only a matching cityId. A city with a null id falls back to Object.equals, so
     * it equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof City && getCityId() != null){
            City otherCity = (City) obj;
            return getCityId().equals(otherCity.getCityId());
        }else{
            return super.equals(obj);
        }
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return city;
    }

    public String getDisplayName() {
        return display;
    }

    public double getDistanceToUser(){
        return distanceToUser;
    }

    public PointCoordinate getCenter() {
        return center;
    }

    /**
     * Reads the list as west, south, east, north: [13.0, 52.3, 13.8, 52.7] gives southwest
     * LatLng(52.3, 13.0) and northeast LatLng(52.7, 13.8). A null list or any size other than four
     * yields null.
     */
    public LatLngBounds getBoundingBox() {
        if (bbox != null && bbox.size() == 4) {
            LatLng southwest = new LatLng(bbox.get(1), bbox.get(0));
            LatLng northeast = new LatLng(bbox.get(3), bbox.get(2));
            return new LatLngBounds(southwest, northeast);
        }
        return null;
    }

    public Region getCountry() {
        return country;
    }

    public List<String> getSupportedFeatures() {
        return apiAccess;
    }

    /**
     * Compares each token with the feature's toString, which returns its API token, so
     * CityFeature.NEWS matches "V2_NEWS". apiAccess must be non-null here, or the loop throws a
     * NullPointerException.
     */
    public boolean isFeatureSupported(CityFeature feature){
        for (String featureToken : apiAccess) {
            if (feature.toString().equals(featureToken)) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------
    // Setter
    // -------------------------------

    public void setApiAccess(List<String> apiAccess) {
        this.apiAccess = apiAccess;
    }

    public void setBoundingBox(List<Double> bbox) {
        this.bbox = bbox;
    }

    public void setCityName(String cityName) {
        this.city = cityName;
    }

    public void setDisplayName(String displayName) {
        this.display = displayName;
    }

    /**
     * Features a city can grant. Each constant wraps the token string that the server lists in
     * apiAccess.
     */
    public enum CityFeature {
        CITIES("V2_CITIES"),
        CONFIGRUATION("V2_CONFIGURATION"),
        RULES_CONTEXT("V2_RULESCONTEXT"),
        PARKSEARCHTIME("V2_PARKSEARCHTIME"),
        OFFSTREET("V2_OFFSTREET"),
        @Deprecated
        PARKINGSPOTS("V1_PARKINGSPOTS"),
        NEWS("V2_NEWS"),
        PARKINGSPOTS_V2("V2_REALTIME");

        private final String token;

        CityFeature(String token) {
            this.token = token;
        }

        /*
         * (non Javadoc)
		 * @see Enum#toString()
		 */
        @Override
        public final String toString() {
            return token;
        }
    }
}
