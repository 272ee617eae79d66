/*
 * Abstract base for GeoJSON-style geometries, read and written by Gson through GeometryAdapter.
 * Subclasses such as PointCoordinate set their type in their constructors.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.dorderex.app.GeometryAdapter;

import java.io.Serializable;

@JsonAdapter(GeometryAdapter.class)
public abstract class Geometry implements Serializable {

    public enum GeometryType {
        @SerializedName("Point")
        POINT("Point"),
        @SerializedName("MultiPolygon")
        MULTI_POLYGON("MultiPolygon"),
        @SerializedName("Polygon")
        POLYGON("Polygon"),
        @SerializedName("MultiLineString")
        MULTI_LINE_STRING("MultiLineString"),
        @SerializedName("LineString")
        LINE_STRING("LineString");

        private final String name;

        GeometryType(String name) {
            this.name = name;
        }

        /*
         * (non Javadoc)
         * @see Enum#toString()
         */
        @Override
        public final String toString() {
            return name;
        }

        private boolean equals(String name) {
            return this.name.equals(name);
        }

    }

    /**
     * Type tag serialized under "type". Each subclass constructor sets it.
     */
    @Expose
    @SerializedName("type")
    GeometryType type;

    public void setType(GeometryType value) {
        this.type = value;
    }

    public GeometryType getType() {
        return type;
    }
}
