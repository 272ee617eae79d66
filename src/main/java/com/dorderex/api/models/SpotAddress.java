/*
 * Holds read-only address parts that Gson fills from the spot's JSON, and each part stays null
 * when its key is missing.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The address of a real-time spot. getDisplay gives the server's display text; toStringAll lists
 * every part.
 */
public class SpotAddress {

    @Expose
    @SerializedName("display")
    String display;

    @Expose
    @SerializedName("street")
    String street;

    @Expose
    @SerializedName("number")
    String number;

    @Expose
    @SerializedName("zipCode")
    String zipCode;

    public String getDisplay() {
        return display;
    }

    /**
     * Meant for debugging. String concatenation turns a null part into the text null, so a missing
     * street prints as street='null'.
     */
    public String toStringAll() {
        return "SpotAddress{" +
                "display='" + display + '\'' +
                ", street='" + street + '\'' +
                ", number='" + number + '\'' +
                ", zipCode='" + zipCode + '\'' +
                '}';
    }
}
