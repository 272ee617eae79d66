/*
 * Maps one choice object of the JSON, with its key, value and description, and is read-only once
 * Gson has filled it. equals compares all three fields and treats nulls safely, so two choices
 * with the same key but different labels are not equal.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One choice of a Configuration: the key that is sent back, its label and a description.
 * toString returns the label, so an ArrayAdapter shows it as is.
 */
public class ConfigurationValue implements Serializable {

    @Expose
    @SerializedName("key")
    String key;

    @Expose
    @SerializedName("value")
    String value;

    @Expose
    @SerializedName("description")
    String description;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns null when the JSON had no "value" key, because nothing replaces a missing label.
        return value;
    }

    /**
     * The getClass check means a subclass instance is never equal to a ConfigurationValue.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConfigurationValue that = (ConfigurationValue) o;

        if (key != null ? !key.equals(that.key) : that.key != null)
            return false;
        if (value != null ? !value.equals(that.value) : that.value != null)
            return false;
        return description != null ? description.equals(that.description) : that.description == null;
    }
}
