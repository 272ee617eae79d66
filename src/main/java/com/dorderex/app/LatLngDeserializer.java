/*
 * Gson deserializer that builds a LatLng from an object with numeric "lat" and "lng" fields, a
 * flat form unlike the GeoJSON one LatLngAdapter reads.
 */
package com.dorderex.app;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class LatLngDeserializer
implements JsonDeserializer {
    @Override
    public final Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement lat = jsonObject.get("lat");
        JsonElement lng = jsonObject.get("lng");
        // If either field is missing, get returns null and the call throws NullPointerException.
        return new LatLng(lat.getAsDouble(), lng.getAsDouble());
    }
}
