/*
 * Schedules NewsReceiver through AlarmManager as an inexact repeating broadcast. Every call moves
 * the first delivery to fifteen minutes after that call.
 */
package com.dorderex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorderex.app.receiver.NewsReceiver;

/**
 * (Re)starts the app's background services: the periodic check for news of the city. init and
 * initialize are the same entry.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        initialize(context);
    }

    public static void initialize(Context context) {
        // Uses the application context so the PendingIntent does not depend on a caller such as an
        // Activity that may finish.
        Context appContext = context.getApplicationContext();
        // The same request code and receiver replace an earlier schedule.
        PendingIntent newsIntent = PendingIntent.getBroadcast(appContext, 1995,
                new Intent(appContext, NewsReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so an alarm that falls due waits until the device is
        // awake. Being inexact lets the system batch it with other alarms, roughly every twelve
        // hours.
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_HALF_DAY, newsIntent);
    }
}
