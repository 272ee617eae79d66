/*
 * Holds a words string and its LatLng position, which Gson reads from the keys words and geometry,
 * and exposes them through getters only.
 */
package com.dorderex.api.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class W3wLocation {
    @Expose
    @SerializedName("words")
    String  words;

    @Expose
    @SerializedName("geometry")
    LatLng geometry;

    public String getWords() {
        return words;
    }

    public LatLng getGeometry() {
        return geometry;
    }
}
