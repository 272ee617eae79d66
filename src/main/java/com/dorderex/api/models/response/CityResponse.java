/*
 * Response wrapper that Gson fills from the JSON "content" array; getList returns the City items,
 * or null when "content" was absent.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.City;

import java.io.Serializable;
import java.util.List;

public class CityResponse implements Serializable {

    @Expose
    @SerializedName("content")
    List<City> cities;

    public List<City> getList() {
        return cities;
    }

}
