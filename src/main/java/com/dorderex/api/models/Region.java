/*
 * Holds only a name, read from the JSON "name" key. Gson leaves it null when the key is missing.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A named region, the "city" or "country" object of an address or a city.
 */
public class Region implements Serializable {

    @Expose
    @SerializedName("name")
    String name;

    public String getName() {
        return name;
    }
}
