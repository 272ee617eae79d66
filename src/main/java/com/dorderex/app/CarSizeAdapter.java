/*
 * Gson adapter that turns CarSize enum values into their string form and back. Reading looks up
 * the constant whose name equals the JSON string, and writing hands the value's toString to the
 * context as a string.
 */
package com.dorderex.app;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dorderex.api.models.CarSize;

import java.lang.reflect.Type;

public final class CarSizeAdapter implements JsonDeserializer, JsonSerializer{

    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
        return parseCarSize(jsonElement);
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOf, JsonSerializationContext context) {
        return context.serialize(((CarSize) src).toString());
    }

    private static CarSize parseCarSize(JsonElement json) {
        // getAsString sits outside the try, so an element that is not a single primitive, such as
        // an object or array, still throws.
        String name = json.getAsString();
        try {
            // valueOf needs an exact, case-sensitive constant name, so an unknown or differently
            // cased name gives null instead of failing the whole parse.
            return CarSize.valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }
}
