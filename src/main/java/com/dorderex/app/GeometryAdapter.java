/*
 * Gson adapter for Geometry values. It picks the concrete coordinate class from the JSON "type"
 * field when reading, and accepts only the four known coordinate classes when writing. Reading
 * compares that field with the toString of each GeometryType constant in turn and lets the context
 * deserialize the object as the matching class.
 */
package com.dorderex.app;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dorderex.api.models.Geometry;
import com.dorderex.api.models.LineCoordinate;
import com.dorderex.api.models.MultiLineCoordinates;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.api.models.PolygonCoordinate;

import java.lang.reflect.Type;

public final class GeometryAdapter
implements JsonDeserializer, JsonSerializer{

    @Override
    public final JsonElement serialize(Object object, Type type, JsonSerializationContext context) {
        // Accepted objects are serialized by the context as their own runtime class, and any other
        // class is rejected with a JsonParseException.
        if (object instanceof PointCoordinate || object instanceof LineCoordinate
                || object instanceof MultiLineCoordinates || object instanceof PolygonCoordinate) {
            return context.serialize(object);
        }
        throw new JsonParseException("Unknown Geometry Type while serializing");
    }

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        // A non-object element makes getAsJsonObject throw IllegalStateException rather than
        // JsonParseException.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Without a "type" field, get returns null and getAsString throws NullPointerException.
        String typeName = jsonObject.get("type").getAsString();
        // The match is exact and case-sensitive, so the JSON value must equal the constant's
        // toString character for character.
        if (Geometry.GeometryType.POINT.toString().equals(typeName)) {
            return context.deserialize(jsonObject, PointCoordinate.class);
        }
        if (Geometry.GeometryType.LINE_STRING.toString().equals(typeName)) {
            return context.deserialize(jsonObject, LineCoordinate.class);
        }
        if (Geometry.GeometryType.MULTI_LINE_STRING.toString().equals(typeName)) {
            return context.deserialize(jsonObject, MultiLineCoordinates.class);
        }
        if (Geometry.GeometryType.POLYGON.toString().equals(typeName)) {
            return context.deserialize(jsonObject, PolygonCoordinate.class);
        }
        // Only the four handled types are accepted, and any other value ends the parse here.
        throw new JsonParseException("Unknown Geometry Type while deserializing");
    }
}
