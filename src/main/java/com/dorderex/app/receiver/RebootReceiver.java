/*
 * Runs the app's initialization again whenever this receiver gets a broadcast.
 */
package com.dorderex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorderex.app.AppInitializer;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppInitializer.initialize(context);
    }
}
