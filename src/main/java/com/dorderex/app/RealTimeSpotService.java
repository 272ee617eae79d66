/*
 * Two blocking API lookups for a spot location: one returns the number of real-time spots, the
 * other the spots themselves within a radius. Both run the request synchronously with execute() on
 * the calling thread and report failure through their return value instead of exceptions.
 */
package com.dorderex.app;

import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.api.models.RealTimeSpotCount;
import com.dorderex.api.models.SpotLocation;
import com.dorderex.api.models.request.RealTimeSpotCountRequest;
import com.dorderex.api.models.request.RealTimeSpotRequest;
import com.dorderex.api.models.response.RealTimeSpotCountResponse;
import com.dorderex.api.models.response.RealTimeSpotResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class RealTimeSpotService {
    public static RealTimeSpotCount getRealTimeSpotCount(SpotLocation spotLocation) {
        RealTimeSpotCount realTimeSpotCount = null;

        RealTimeSpotCountRequest spotCountRequest = new RealTimeSpotCountRequest();
        spotCountRequest.setLocation(spotLocation);
        RealTimeSpotCountResponse spotCountResponse = null;

        try {
            spotCountResponse = ApiClient.getParkingService().getSpotCount(spotCountRequest).execute().body();
        }catch(IOException e) {

        }

        // Returns null when the request fails with an IOException, the body is null, or the result
        // is not OK.
        if(spotCountResponse != null && spotCountResponse.getResult().isOK()) {
            realTimeSpotCount = spotCountResponse.getRealTimeSpotCount();
        }

        return realTimeSpotCount;
    }

    public static List<RealTimeSpot> getRealTimeSpots(SpotLocation spotLocation, int radius) {
        List<RealTimeSpot> spotList;
        RealTimeSpotRequest spotRequest = new RealTimeSpotRequest();
        spotRequest.setLocation(spotLocation);
        spotRequest.setParkingRadius(radius);

        try {
            RealTimeSpotResponse spotResponse = ApiClient.getParkingService().getRealTimeSpots(spotRequest).execute().body();
            if (spotResponse != null && spotResponse.getResult().isOK()) {
                Calendar timestamp = Calendar.getInstance();
                long time = System.currentTimeMillis();

                // Calculate the timestamps from the spot age for each spot
                if (spotResponse.getRealTimeSpots() != null) {

                    for (RealTimeSpot spot : spotResponse.getRealTimeSpots()) {
                        // Each spot's age is subtracted from one shared current time in
                        // milliseconds: with time 1,000,000 and age 60,000, the spot gets 940,000.
                        // getTime returns a new Date on each call, so reusing the Calendar does
                        // not make the spots share one date.
                        timestamp.setTimeInMillis(time - spot.getAge());
                        spot.setTimestamp(timestamp.getTime());
                    }
                }

                // An OK response without spots returns null here, while a failed or non-OK request
                // returns an empty list.
                spotList = spotResponse.getRealTimeSpots();
            } else {
                spotList = new ArrayList<>();
            }
        } catch (IOException e) {
            spotList = new ArrayList<>();
        }

        return spotList;
    }
}
