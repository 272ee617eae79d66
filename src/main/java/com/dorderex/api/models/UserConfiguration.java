/*
 * Pairs a configuration id, read from the JSON key id, with its list of string values from the key
 * values. Both have setters, so the object can be built in code as well as parsed, and it is
 * Serializable for Java serialization.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserConfiguration implements Serializable {

    @Expose
    @SerializedName("id")
    String configurationId;

    public void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    public String getConfigurationId() {
        return configurationId;
    }

    @Expose
    @SerializedName("values")
    List<String> configurationValues;

    public void setConfigurationValues(List<String> configurationValues) {
        this.configurationValues = configurationValues;
    }

    public List<String> getConfigurationValues() {
        return configurationValues;
    }
}
