/*
 * Background task that fetches the rules context for the event location from the API and passes it
 * to the SDK's rules listener, but only for IN parking events; other event types do nothing.
 */
package com.dorderex.app;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.ParkingEventType;

public final class ParkingEventTask extends AsyncTask {
    final DorderexSdk dorderexSdk;
    final ParkingEventType eventType;
    final LatLng location;

    public ParkingEventTask(final DorderexSdk dorderexSdk, final ParkingEventType eventType, final LatLng location) {
        this.dorderexSdk = dorderexSdk;
        this.eventType = eventType;
        this.location = location;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if(ParkingEventType.IN == this.eventType) {
            // fetchRules returns null after an IOException, and dispatchRules forwards that null
            // to the listener.
            this.dorderexSdk.dispatchRules(DorderexSdk.fetchRules(this.location));
        }

        return null;
    }
}
