/*
 * On each broadcast, if the stored setting allows the no-location notice, clears notification 1999
 * and then shows the location-disabled notification only when location is off.
 */
package com.dorderex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorderex.app.LocationProvider;
import com.dorderex.app.NotificationHelper;
import com.dorderex.app.PreferenceStore;

public class LocationsStateChangedReceiver extends BroadcastReceiver {

    public static final String TAG = "LocationsStateChangedReceiver";

    public static long lastReceivedTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceStore.shouldShowNoLocationNotification()) {
            return;
        }
        boolean hasGps = LocationProvider.isLocationEnabled(context);

        // Cancelling before the check means a broadcast with location on leaves notification 1999
        // removed, while one with location off posts the disabled notice again.
        NotificationHelper.cancelNotification(1999);
        if (!hasGps) {
            NotificationHelper.showLocationDisabled();
        }
    }
}
