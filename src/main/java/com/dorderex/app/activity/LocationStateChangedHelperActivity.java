/*
 * Handles an action passed as an intent extra without showing any UI. It dismisses notification
 * 1999, then opens the system location settings for "activate" or calls
 * PreferenceStore.resetNoLocationNotification for "dontaskagain", and finishes.
 */
package com.dorderex.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.dorderex.app.PreferenceStore;

public class LocationStateChangedHelperActivity extends AppCompatActivity {
    private static int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is cancelled before the extra is read, so it is dismissed even when no
        // action is given.
        manager.cancel(1999);

        if (getIntent().hasExtra("action")) {
            String action = (String) getIntent().getExtras().get("action");
            if (action.equals("activate")) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else if (action.equals("dontaskagain")) {
                PreferenceStore.resetNoLocationNotification();
            }
        }
        // finish runs for every action, including none or an unknown one.
        finish();
    }

    public static long lastStateChange = 0;
}
