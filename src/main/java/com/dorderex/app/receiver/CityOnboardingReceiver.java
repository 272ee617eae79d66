/*
 * Picks the active city for a location sent in a broadcast. onReceive checks the action and both
 * coordinate extras, then calls selectCityForLocation unless the stored app-open flag is set. That
 * method fetches the backend's city list, stores the first city whose bounding box contains the
 * point, and notifies the user; a subclass may override it to change the thread it runs on.
 */
package com.dorderex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.City;
import com.dorderex.api.models.response.CityResponse;
import com.dorderex.app.ApiClient;
import com.dorderex.app.NotificationHelper;
import com.dorderex.app.PreferenceStore;

import java.io.IOException;
import java.util.Iterator;

/**
 * Receives broadcasts when the user enters a new city and updates the active city.
 */
public class CityOnboardingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and both coordinate extras must be present, so the 0
        // defaults read below are never used for a real lookup.
        if (intent.getAction().equals("com.dorderex.app.ENTER_NEW_CITY_ACTION")) {
            if (!intent.hasExtra("CITY_ONBOARDING_LATITUDE_EXTRA") ||
                !intent.hasExtra("CITY_ONBOARDING_LONGITUDE_EXTRA")) {
                return;
            }
            // Only handled while the app is not open.
            if (!PreferenceStore.getBoolean("pref_is_app_open", false)) {
                selectCityForLocation(context, intent);
            }
        }
    }

    protected void selectCityForLocation(@SuppressWarnings("UnusedParameters") Context context, Intent intent) {
        LatLng location = new LatLng(intent.getDoubleExtra("CITY_ONBOARDING_LATITUDE_EXTRA", 0),
                                     intent.getDoubleExtra("CITY_ONBOARDING_LONGITUDE_EXTRA", 0));
        try {
            CityResponse response = ApiClient.BackendApi.getCity();
            if (response != null) {
                // Cities are tested in list order and the first box containing the point wins, so
                // overlapping boxes resolve to the earlier city; a null response, no match or an
                // IOException leaves the stored city unchanged.
                for (City city : response.getList()) {
                    if (city.getBoundingBox().contains(location)) {
                        PreferenceStore.setCity(city);
                        NotificationHelper.showCityChanged(city);
                        return;
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }
}
