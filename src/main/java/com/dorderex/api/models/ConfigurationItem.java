/*
 * Holds one configuration entry as Gson reads it from JSON: an id, a name, a description, an
 * original permit name and the Configuration with its choices. The three texts can be replaced
 * through setters. The id and the configuration have only getters, so outside this package only
 * deserialization sets them. equals treats two nulls as equal for every field.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a city's configuration: its texts and the Configuration that holds the choices.
 * equals compares every field, the Configuration with its selected values included.
 */
public class ConfigurationItem implements Serializable {

    /**
     * Package-private like the other fields, so code in this package can write it directly even
     * though it has no setter.
     */
    @Expose
    @SerializedName("id")
    String id;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("description")
    String description;

    @Expose
    @SerializedName("originalPermitName")
    String originalPermitName;

    @Expose
    @SerializedName("configuration")
    Configuration configuration;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOriginalPermitName() {
        return originalPermitName;
    }

    public void setOriginalPermitName(String originalPermitName) {
        this.originalPermitName = originalPermitName;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Checks the exact class with getClass first, so a subclass instance is never equal to a
     * ConfigurationItem. It then compares field by field and stops at the first difference.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ConfigurationItem that = (ConfigurationItem) o;

        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (originalPermitName != null ? !originalPermitName.equals(that.originalPermitName) : that.originalPermitName != null)
            return false;
        // Hands the last check to Configuration.equals, and a null configuration matches only
        // another null one.
        return configuration != null ? configuration.equals(that.configuration) : that.configuration == null;
    }
}
