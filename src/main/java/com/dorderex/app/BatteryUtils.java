package com.dorderex.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

    private static final String TAG = "BatteryUtils";

    /**
     * Calculate if the battery level is low
     * @return true if the battery level is at or below 15%
     */
    public static boolean isBatteryLow(Context context) {

        // sticky broadcast holding the current battery state
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Compares a fraction, not a percent. Example: level 15 of scale 100 gives 0.15, which
        // counts as low.
        int level  = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale  = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float battery  = level / (float) scale;

        return (battery <= 0.15F);

    }
}
