/*
 * Carries a single count value that Gson reads from the JSON key count.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RealTimeSpotCount {
    @Expose
    @SerializedName("count")
    private int count;


    public int getCount(){
        return count;
    }
}
