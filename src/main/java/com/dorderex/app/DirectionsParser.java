/*
 * Turns a Directions JSON reply into a Route. Only the first route is read. The decoded polylines
 * of every step in every leg are joined into one path placed after the origin, while addresses,
 * distance and duration come from the last leg because each leg overwrites them. With no routes,
 * the Route holds just the origin, empty texts and -1 for distance and duration. Any missing key
 * or wrong type is logged and gives null.
 */
package com.dorderex.app;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsParser
{
    private static final String TAG = "DirectionsParser";

    public static Route parseRoute(final JSONObject jObject, final LatLng origin) {
        try {
            final JSONArray jRoutes = jObject.getJSONArray("routes");
            final List<LatLng> path = new ArrayList<LatLng>();
            String text_start_address = "";
            String text_end_address = "";
            int distanceMeters = -1;
            String distanceText = "";
            int durationSeconds = -1;
            String durationText = "";
            if (jRoutes.length() > 0) {
                final JSONArray legs = ((JSONObject)jRoutes.get(0)).getJSONArray("legs");
                for (int i = 0; i < legs.length(); ++i) {
                    final JSONArray steps = ((JSONObject)legs.get(i)).getJSONArray("steps");
                    text_start_address = ((JSONObject)legs.get(i)).getString("start_address");
                    text_end_address = ((JSONObject)legs.get(i)).getString("end_address");
                    distanceMeters = legs.getJSONObject(i).getJSONObject("distance").getInt("value");
                    distanceText = legs.getJSONObject(i).getJSONObject("distance").getString("text");
                    durationSeconds = legs.getJSONObject(i).getJSONObject("duration").getInt("value");
                    durationText = legs.getJSONObject(i).getJSONObject("duration").getString("text");
                    for (int j = 0; j < steps.length(); ++j) {
                        final String polyline = (String)((JSONObject)((JSONObject)steps.get(j)).get("polyline")).get("points");
                        path.addAll(decodePolyline(polyline));
                    }
                }
            }
            final Route route = new Route();
            // The origin goes ahead of the decoded points, so a reply with no routes still yields
            // a one-point route.
            route.points.add(origin);
            route.points.addAll(path);
            route.startAddress = text_start_address;
            route.endAddress = text_end_address;
            route.distanceValue = distanceMeters;
            route.distanceText = distanceText;
            route.durationValue = durationSeconds;
            route.durationText = durationText;
            return route;
        }
        catch (Exception e) {
            Log.e(TAG, "Json parsing error: ", e);
            return null;
        }
    }

    // Decodes an encoded polyline string into a list of coordinates.
    private static List<LatLng> decodePolyline(final String encoded) {
        final List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0;
        final int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int shift = 0;
            int result = 0;
            int b;
            // Each value is stored as 5-bit chunks, lowest first, with every character offset by
            // '?'. A chunk of 32 or more has the continuation bit set, so the loop keeps reading.
            // A string cut off mid-value makes charAt throw, which parseRoute turns into null.
            do {
                b = encoded.charAt(index++) - '?';
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit carries the sign: result 4 gives 2, and result 3 gives ~1 = -2. Values
            // are deltas from the previous point, so lat and lng accumulate.
            final int dlat = ((result & 0x1) != 0x0) ? (~(result >> 1)) : (result >> 1);
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - '?';
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 32);
            final int dlng = ((result & 0x1) != 0x0) ? (~(result >> 1)) : (result >> 1);
            lng += dlng;
            // Coordinates are integers scaled by 100000, so an accumulated 3850000 becomes 38.5.
            poly.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }
        return poly;
    }
}
