/*
 * Restarts tracking after a package update: for a broadcast whose data string contains the
 * Dorderex prefix, it gets the SDK instance first, then starts tracking only if reminders are
 * activated.
 */
package com.dorderex.sdk.detect.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorderex.app.DorderexSdk;
import com.dorderex.app.PreferenceStore;

public class ApplicationUpdatedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only react when a Dorderex package was updated
        if (intent.getDataString().contains("com.dorderex")) {
            DorderexSdk.getInstance(context);
            if (PreferenceStore.isRemindersActivated()) {
                DorderexSdk.startTracking("restarted after app update");
            }
        }
    }
}
