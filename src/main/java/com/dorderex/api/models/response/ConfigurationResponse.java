/*
 * Response wrapper holding the single CityConfiguration object found under the JSON key "content";
 * getItem returns it, or null when that key was missing.
 */
package com.dorderex.api.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dorderex.api.models.CityConfiguration;

import java.io.Serializable;

public class ConfigurationResponse implements Serializable {

    @Expose
    @SerializedName("content")
    CityConfiguration cityConfiguration;

    public CityConfiguration getItem() {
        return this.cityConfiguration;
    }

}
