/*
 * Builds Retrofit clients for three HTTP services and exposes them through static facades.
 * initialize creates two Gson configurations, builds the backend Retrofit on the shared OkHttp
 * client from HttpClientManager, and fills the static service fields. Every getter and nested API
 * class reads those fields, so initialize must run first or they are null. All calls use
 * execute(), so they block the calling thread. BackendApi lets IOException reach the caller, while
 * GeocodingApi and What3WordsApi catch failures and return null or an empty string instead.
 */
package com.dorderex.app;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorderex.api.models.CarSize;
import com.dorderex.api.models.PickpointPlace;
import com.dorderex.api.models.W3wLocation;
import com.dorderex.api.models.W3wSuggestion;
import com.dorderex.api.models.request.RulesContextRequest;
import com.dorderex.api.models.response.CityNewsResponse;
import com.dorderex.api.models.response.CityResponse;
import com.dorderex.api.models.response.ConfigurationResponse;
import com.dorderex.api.models.response.RulesContextResponse;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static final String TAG = "ApiClient";

    private static Gson gson;
    /**
     * Used only for What3Words; it has no date or CarSize handling and reads LatLng through
     * LatLngDeserializer.
     */
    private static Gson geoGson;

    private static Retrofit apiRetrofit;
    private static Retrofit pickpointRetrofit;
    private static Retrofit what3WordsRetrofit;

    private static DorderexApis.PickpointApi pickpointService;
    private static DorderexApis.What3WordsApi what3WordsService;
    private static DorderexApis.RecognitionApi userService;
    private static DorderexApis.RealTimeSpotApi parkingService;
    private static DorderexApis.CityApi rulesService;

    /**
     * Returns null until initialize has run, like the other service getters.
     */
    public static DorderexApis.RealTimeSpotApi getParkingService() {

        return parkingService;
    }

    public static DorderexApis.RecognitionApi getUserService() {
        return userService;
    }

    public static DorderexApis.CityApi getRulesService() {
        return rulesService;
    }

    /**
     * Calling this again replaces every Gson, Retrofit and service field, but HttpClientManager
     * keeps returning the client it built on the first call.
     */
    public static void initialize(Context context) {
        HttpClientManager hcm =  HttpClientManager.getInstance(context);

        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("HH:mm")
                .registerTypeAdapter(Date.class, new UtcDateAdapter())
                .registerTypeAdapter(LatLng.class, new LatLngAdapter())
                .registerTypeAdapter(CarSize.class, new CarSizeAdapter())
                .create();

        geoGson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(LatLng.class, new LatLngDeserializer())
                .create();

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiUrls.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson));

        // Only the backend Retrofit gets the shared client, so only backend calls go through its
        // cache, HeaderInterceptor and body logging. The Pickpoint and What3Words builders below
        // set no client and use Retrofit's default one.
        builder.client(hcm.httpClient);

        apiRetrofit = builder.build();

        pickpointRetrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.GEOCODER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        what3WordsRetrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.W3W_URL)
                .addConverterFactory(GsonConverterFactory.create(geoGson))
                .build();

        pickpointService = pickpointRetrofit.create(DorderexApis.PickpointApi.class);
        what3WordsService = what3WordsRetrofit.create(DorderexApis.What3WordsApi.class);
        userService = apiRetrofit.create(DorderexApis.RecognitionApi.class);
        parkingService = apiRetrofit.create(DorderexApis.RealTimeSpotApi.class);
        rulesService = apiRetrofit.create(DorderexApis.CityApi.class);
    }

    /**
     * Synchronous wrappers over the CityApi service; Android rejects network calls on the main
     * thread, so call these from a background thread.
     */
    public static final class BackendApi {
        public static CityResponse getCity() throws IOException{
            // Retrofit leaves the body null for a non-2xx reply, so an error status returns null
            // rather than throwing; only transport failures raise IOException.
            Response<CityResponse> rsp = getRulesService().getCities().execute();
            if (rsp.body() != null) {
                return rsp.body();
            }
            return null;
        }

        public static RulesContextResponse getRulesContext(RulesContextRequest requestBody) throws IOException{
            Response<RulesContextResponse> rsp = getRulesService().getRulesContext(requestBody).execute();
            if (rsp.isSuccessful()) {
                return rsp.body();
            }
            else {
                // string() consumes the error body, so it cannot be read again. Only the
                // OUTSIDE_SERVICE_AREA case becomes an exception; any other error status falls
                // through to return null.
                if (rsp.errorBody().string().contains("OUTSIDE_SERVICE_AREA")) {
                    throw new IOException("OUTSIDE_SERVICE_AREA");
                }
            }

            return null;
        }

        public static CityNewsResponse getCityNews(String cityId, String lastUpdateUtc) throws IOException {
            // No status check here: an error reply yields null and a transport failure throws
            // IOException.
            return getRulesService().getNews(cityId, lastUpdateUtc).execute().body();
        }

        public static ConfigurationResponse getConfiguration(String cityId) throws IOException {
            return getRulesService().getConfiguration(cityId).execute().body();
        }
    }

    public static final class GeocodingApi {

        public static LatLng geocode(String query) {
            try {
                List<PickpointPlace> places = pickpointService.forwardGeocode("YOUR_PICKPOINT_API_KEY", query).execute().body();

                // Only the first match is used. An empty list or null body gives null, the same
                // result as a caught failure, so callers cannot tell the two apart.
                if (places != null && places.size() > 0) {

                    return new LatLng(places.get(0).getLat(), places.get(0).getLng());
                }
            } catch (Exception e) {
                // Any Exception is caught here, including runtime ones, so geocode itself never
                // throws.
                Log.e(ApiClient.TAG, "Could not geocode address \"" + query + "\"");
                e.printStackTrace();
            }

            return null;
        }

        public static String reverseGeocode(Location location) {

            // A null location, a missing body and any exception all end in an empty string, never
            // null.
            if (location == null) {
                return "";
            }

            try {
                Response<PickpointPlace> r = pickpointService.reverseGeocode("YOUR_PICKPOINT_API_KEY", location.getLatitude(), location.getLongitude(), 18).execute();

                PickpointPlace place = r.body();

                if (place != null) {
                    return place.getDisplayName();
                }
            } catch (Exception ignored) {

            }

            return "";
        }
    }

    public static final class What3WordsApi {
        public static W3wSuggestion getSuggestion(String term) {

            W3wSuggestion suggestions = null;
            try {
                // Only IOException is caught; it is logged under the tag NetManager and null is
                // returned, the same as for an error reply with no body.
                suggestions = what3WordsService.autosuggest(term).execute().body();
            } catch (IOException e) {
                Log.e("NetManager", Log.getStackTraceString(e));
            }
            return suggestions;
        }

        public static W3wLocation getLocation(String addr) {

            W3wLocation loc = null;

            try {
                // Same handling as getSuggestion: IOException is logged and null returned, and an
                // error reply also leaves loc null.
                loc = what3WordsService.convertAddress(addr).execute().body();
            } catch (IOException e) {
                Log.e("NetManager", Log.getStackTraceString(e));

            }

            return loc;
        }
    }
}
