/*
 * Gson adapter that writes a LatLng as a GeoJSON Point object and reads one back from its
 * coordinates array.
 */
package com.dorderex.app;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class LatLngAdapter implements JsonDeserializer, JsonSerializer{

    @Override
    public final JsonElement serialize(Object obj, Type typeOf, JsonSerializationContext context) {
        LatLng src = (LatLng) obj;
        JsonObject jsonObject = new JsonObject();
        // The type is written as "Point", but deserialize never checks it.
        jsonObject.add("type", new JsonPrimitive("Point"));
        // GeoJSON order: longitude first, then latitude
        JsonArray coordinates = new JsonArray();
        coordinates.add(new JsonPrimitive(src.longitude));
        coordinates.add(new JsonPrimitive(src.latitude));
        jsonObject.add("coordinates", coordinates);
        return jsonObject;
    }

    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Only the "coordinates" array is read, and extra elements after the first two are
        // ignored.
        JsonArray coordinates = json.getAsJsonObject().getAsJsonArray("coordinates");
        // Index 1 is latitude and index 0 longitude, mirroring serialize, so [13.4, 52.5] gives
        // LatLng(52.5, 13.4). LatLng clamps latitude to the range -90 to 90 and wraps longitude.
        return new LatLng(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
    }
}
