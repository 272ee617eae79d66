/*
 * Groups the Retrofit service interfaces the app calls: a what3words address service, a Pickpoint
 * geocoder, real-time parking spot counts, city data and recognition updates. The city data covers
 * cities, rules context, configuration, news, recognition areas and off-street parking. Each
 * method returns a Retrofit Call, which the caller runs with execute or enqueue against the base
 * URL of the Retrofit instance that built the interface. Every path starts with a slash, so
 * Retrofit resolves it against the host root and ignores any path part of that base URL.
 */
package com.dorderex.app;

import com.dorderex.api.models.PickpointPlace;
import com.dorderex.api.models.W3wLocation;
import com.dorderex.api.models.W3wSuggestion;
import com.dorderex.api.models.request.RealTimeSpotCountRequest;
import com.dorderex.api.models.request.RealTimeSpotRequest;
import com.dorderex.api.models.request.RecognitionUpdateRequest;
import com.dorderex.api.models.request.RulesContextRequest;
import com.dorderex.api.models.response.CityNewsResponse;
import com.dorderex.api.models.response.CityResponse;
import com.dorderex.api.models.response.ConfigurationResponse;
import com.dorderex.api.models.response.OffstreetParkingResponse;
import com.dorderex.api.models.response.RealTimeSpotCountResponse;
import com.dorderex.api.models.response.RealTimeSpotResponse;
import com.dorderex.api.models.response.RecognitionAreaResponse;
import com.dorderex.api.models.response.RecognitionUpdateResponse;
import com.dorderex.api.models.response.RulesContextResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;

public final class DorderexApis {

    public interface What3WordsApi {

        /**
         * The key is sent as a fixed header on each request of this interface, declared per
         * method, not added through HeaderInterceptor.
         */
        @Headers({"X-API-KEY: YOUR_W3W_API_KEY"})
        @GET("/v2/autosuggest")
        Call<W3wSuggestion> autosuggest(@Query("addr") String address);

        @Headers({"X-API-KEY: YOUR_W3W_API_KEY"})
        @GET("/v2/forward")
        Call<W3wLocation> convertAddress(@Query("addr") String address);
    }

    public interface PickpointApi {

        /**
         * The key goes as a query parameter on every call, and the lng argument is bound to the
         * lon parameter.
         */
        @GET("/api/v1/reverse")
        Call<PickpointPlace> reverseGeocode(@Query("key") String key,
                @Query("lat") double lat,
                @Query("lon") double lng,
                @Query("zoom") int zoom);

        /**
         * Returns a list because one query string can match several places.
         */
        @GET("/api/v1/forward")
        Call<List<PickpointPlace>> forwardGeocode(@Query("key") String key,
                @Query("q") String address);
    }

    public interface RealTimeSpotApi {

        /**
         * The request object becomes the POST body through the Retrofit instance's converter.
         */
        @POST("/v2/realtime/spots/count")
        Call<RealTimeSpotCountResponse> getSpotCount(@Body RealTimeSpotCountRequest request);

        @POST("/v2/realtime/spots")
        Call<RealTimeSpotResponse> getRealTimeSpots(@Body RealTimeSpotRequest request);
    }

    public interface CityApi {

        @GET("/v2/cities")
        @Headers({"Accept: application/json"})
        Call<CityResponse> getCities();

        /**
         * Differs from getCities only by the trailing slash and the lat and lng query parameters.
         */
        @GET("/v2/cities/")
        @Headers({"Accept: application/json"})
        Call<CityResponse> getCitiesNear(@Query("lat") double lat, @Query("lng") double lng);

        @POST("/v2/rulesContext")
        @Headers({"Accept: application/json"})
        Call<RulesContextResponse> getRulesContext(@Body RulesContextRequest request);

        /**
         * Retrofit substitutes cityId into the path and URL-encodes it.
         */
        @GET("/v2/configuration/{cityId}")
        @Headers({"Accept: application/json"})
        Call<ConfigurationResponse> getConfiguration(@Path("cityId") String cityId);

        @GET("/v2/news/{cityId}")
        @Headers({"Accept: application/json"})
        Call<CityNewsResponse> getNews(@Path("cityId") String cityId,
                @Query("lastUpdate") String lastUpdateUtc);

        @GET("/v2/recognitionAreas")
        @Headers({"Accept: application/json"})
        Call<RecognitionAreaResponse> getRecognitionAreas();

        @GET("/v2/offstreet/{cityId}")
        @Headers({"Accept: application/json"})
        Call<OffstreetParkingResponse> getOffstreetParking(@Path("cityId") String cityId);
    }

    public interface RecognitionApi {

        @POST("/v1/recognitionUpdate")
        Call<RecognitionUpdateResponse> postRecognitionUpdate(@Body RecognitionUpdateRequest request);
    }
}
