/*
 * Holds one autocomplete suggestion parsed from JSON: its words string, its position as a LatLng
 * from the key geometry, a place label, and a value from the key country. It has getters only.
 */
package com.dorderex.api.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class W3WAutocompleteResult {

    @Expose
    @SerializedName("words")
    String  words;

    @Expose
    @SerializedName("geometry")
    LatLng geometry;


    @Expose
    @SerializedName("place")
    String place;

    @Expose
    @SerializedName("country")
    String countryCode;

    public String getWords() {
        return words;
    }

    public LatLng getGeometry() {
        return geometry;
    }

    public String getPlace() {
        return place;
    }

    public String getCountryCode() {
        return countryCode;
    }


}
