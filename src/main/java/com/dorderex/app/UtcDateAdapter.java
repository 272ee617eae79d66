/*
 * Gson adapter that writes Date values as UTC ISO-8601 timestamps with milliseconds and a literal
 * Z, and reads them back in the same pattern. One SimpleDateFormat is shared by both directions.
 * Because SimpleDateFormat keeps mutable state, formatUtc and parseUtc are synchronized on the
 * adapter instance.
 */
package com.dorderex.app;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtcDateAdapter
implements JsonDeserializer, JsonSerializer {

    private static final String TAG = "UtcDateAdapter";
    private final DateFormat utcFormat;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return this.parseUtc(json);
    }

    @Override
    public JsonElement serialize(Object obj, Type typeOf, JsonSerializationContext context) {
        return this.formatUtc((Date)obj);
    }

    public UtcDateAdapter() {
        // Locale.US keeps the digits and format the same on every device locale. The Z is a
        // literal character, so no zone is read from the text.
        this.utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Input and output are always in UTC, because of this time zone and not because of the Z
        // in the text.
        this.utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private synchronized JsonElement formatUtc(Date src) {
        return new JsonPrimitive(this.utcFormat.format(src));
    }

    private synchronized Date parseUtc(JsonElement json) {
        Date date;
        try {
            // Text without the milliseconds part fails to match and throws ParseException.
            // DateFormat.parse may also stop before the end, so trailing characters are ignored.
            date = this.utcFormat.parse(json.getAsString());
        }
        catch (ParseException e) {
            Log.e(TAG, "Parse exception for UTC date", e);
            // A bad timestamp becomes a null field instead of aborting the whole Gson parse.
            return null;
        }
        return date;
    }
}
