/*
 * Reacts to geofence transitions reported through the base receiver, whose keys carry a
 * three-character prefix ("en_" or "ex_") before a city id. On ENTER it turns tracking on, then a
 * background task downloads the city list, picks the city whose id matches the key, stores it and
 * broadcasts the centre of its bounding box when the city differs from the stored one. On EXIT it
 * turns tracking off and clears the inside-geofence flag. Any other action, such as the START,
 * KEEP or STOP the base class reports for walking and driving keys, throws an exception.
 */
package com.dorderex.sdk.detect;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dorderex.api.models.City;
import com.dorderex.api.models.response.CityResponse;
import com.dorderex.app.ApiClient;
import com.dorderex.app.AwarenessEngine;
import com.dorderex.app.BaseApp;
import com.dorderex.app.PreferenceStore;
import com.dorderex.detection.receiver.tracking.AwarenessReceiver;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

/**
 * This class extends AwarenessReceiver and implements its onFenceChanged() method
 * to react to geofence enter and exit events
 */

public class GeofenceReceiver extends AwarenessReceiver {

    @Override
    public final void onFenceChanged(final String fenceKey, final int action) {
        if (action == FenceAction.ENTER) {
            // Stripping three characters removes the prefix, so a key such as "en_42" yields the
            // city id "42" for the tracking reason and the download.
            AwarenessEngine.getInstance().activateTracking("entered geofence - " + fenceKey.substring(3));

            AsyncTask<String, Void, City> geofenceDownloadTask = new AsyncTask<String, Void, City>() {
                @Override
                protected final City doInBackground(String[] params) {
                    return findCityById(params);
                }

                @Override
                protected final void onPostExecute(City asyncResult) {
                    super.onPostExecute(asyncResult);
                    // A failed download or an unmatched id gives null, which leaves the stored
                    // city unchanged.
                    if (asyncResult != null) {
                        City stored = PreferenceStore.getCity();
                        PreferenceStore.setCity(asyncResult);
                        // A city other than the stored one is a new city: its onboarding gets the
                        // centre of its box.
                        if (stored == null || !asyncResult.getCityId().equals(stored.getCityId())) {
                            LatLng centre = asyncResult.getBoundingBox().getCenter();
                            LocalBroadcastManager.getInstance(BaseApp.getAppContext()).sendBroadcast(
                                    new Intent("com.dorderex.app.ENTER_NEW_CITY_ACTION")
                                            .putExtra("CITY_ONBOARDING_LATITUDE_EXTRA", centre.latitude)
                                            .putExtra("CITY_ONBOARDING_LONGITUDE_EXTRA", centre.longitude));
                        }
                    }
                    // Runs even when no city was found, so entering the geofence always sets the
                    // flag.
                    AwarenessEngine.getInstance().setInsideGeofence(true);
                }

                // Linear search over the whole downloaded list, comparing each city id with the
                // first parameter; an IOException is logged and yields null.
                private City findCityById(String... params) {
                    CityResponse cityResponse = null;
                    try {
                        cityResponse = ApiClient.BackendApi.getCity();
                    } catch (IOException e) {
                        Log.e(GeofenceReceiver.class.getSimpleName(), "error loading cities");
                        e.printStackTrace();
                    }

                    if (cityResponse != null) {
                        for (City c : cityResponse.getList()) {
                            if (c.getCityId().equals(params[0])) {
                                return c;
                            }
                        }
                    }

                    return null;
                }
            };
            // The prefix-stripped city id is the task's only parameter, read as params[0] in the
            // search.
            geofenceDownloadTask.execute(fenceKey.substring(3));

        } else if (action == FenceAction.EXIT) {
            AwarenessEngine.getInstance().deactivateTracking("exited geofence - " + fenceKey.substring(3));
            AwarenessEngine.getInstance().setInsideGeofence(false);
        } else {
            // Keys reaching this receiver are expected to carry the "en_" or "ex_" prefix that
            // makes the base class report ENTER or EXIT.
            throw new IllegalStateException("GeofenceReceiver was called for key with invalid prefix. Key: " + fenceKey);
        }
    }
}
