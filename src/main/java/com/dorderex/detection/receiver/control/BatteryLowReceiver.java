/*
 * Pauses or resumes AwarenessEngine tracking on the system's battery-low and battery-okay
 * broadcasts, passing a reason string with each call.
 */
package com.dorderex.detection.receiver.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorderex.app.AwarenessEngine;

/**
 * Pauses the tracking when the battery runs low and resumes it once the battery is okay again.
 */
public class BatteryLowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared against the action, so a null action matches neither branch,
        // and any other action is ignored.
        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
            AwarenessEngine.getInstance().deactivateTracking("battery low");
        } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
            // activateTracking checks the engine, the battery and the geofence again.
            AwarenessEngine.getInstance().activateTracking("battery okay");
        }
    }
}
