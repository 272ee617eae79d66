/*
 * Holds a named area parsed from JSON. Each getBoundingBox call wraps the raw bbox number list
 * into a new BBox, and nothing is cached.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecognitionArea {

    @Expose
    @SerializedName("bbox")
    List<Double> bbox;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("id")
    String id;


    public BBox getBoundingBox() {
        return new BBox(bbox);
    }

    public String getAreaName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
