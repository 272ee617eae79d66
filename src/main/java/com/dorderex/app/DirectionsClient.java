/*
 * Fetches a driving route between two points from the Directions web service and hands the JSON
 * reply to DirectionsParser. getRoute builds the request URL from the two coordinates, the server
 * key read once from resources in the constructor, and the device language. downloadUrl reads the
 * whole reply into one string. Any failure, whether in the network read, the JSON or the parser,
 * ends with getRoute returning null.
 */
package com.dorderex.app;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class DirectionsClient
{
    private static final String TAG = "DirectionsClient";
    private final String apiKey;

    public DirectionsClient(final Context context) {
        String apiKey = "";
        try {
            apiKey = context.getResources().getString(R.string.google_directions_server_api_key);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        }
        this.apiKey = apiKey;
    }

    public final Route getRoute(final LatLng origin, final LatLng dest) {
        try {
            final String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
            final String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
            final String lang = "language=" + Locale.getDefault().getLanguage();
            final String keyString = "key=" + this.apiKey;
            // The trailing ampersand separates sensor from the key, because parameters adds no '&'
            // between them.
            final String sensor = "sensor=false&";
            final String mode = "mode=driving";
            // Example: origin (52.5, 13.4) with an English default locale gives
            // "origin=52.5,13.4&destination=...&sensor=false&key=...&mode=driving&language=en".
            final String parameters = str_origin + "&" + str_dest + "&" + sensor + keyString + "&" + mode + "&" + lang;
            final String output = "json";
            final String url = ApiUrls.DIRECTIONS_URL + "/maps/api/directions/" + output + "?" + parameters;
            final String data = downloadUrl(url);
            final Route route = DirectionsParser.parseRoute(new JSONObject(data), origin);
            return route;
        }
        catch (Exception e) {
            Log.e(TAG, "couldn't get route", e);
            return null;
        }
    }

    /**
     * Lines are appended without their line breaks. If anything in the try fails, the error is
     * logged and "" is returned, which the JSONObject constructor in getRoute rejects, so getRoute
     * returns null. An IOException from close in finally propagates and ends the same way.
     */
    private static String downloadUrl(final String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            final URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            final BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            final StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        }
        catch (Exception e) {
            Log.e(TAG, "Exception while downloading url", e);
        }
        finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
}
