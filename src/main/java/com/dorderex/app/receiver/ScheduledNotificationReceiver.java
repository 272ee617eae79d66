/*
 * Posts a notification that was built ahead of time and carried in the broadcast. The notification
 * travels as a parcelable extra, and its id travels in a separate int extra.
 */
package com.dorderex.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduledNotificationReceiver extends BroadcastReceiver {
    /**
     * These are the extra keys a sender must use, one for the id and one for the Notification.
     */
    public static String notificationIdExtra = "notification_id";
    public static String notificationExtra = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null
                && intent.getExtras().containsKey(notificationExtra)) {
            NotificationManager notificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(notificationExtra);
            // Without an id extra, the id is 0, so two such broadcasts replace each other's
            // notification.
            int id = intent.getIntExtra(notificationIdExtra, 0);
            notificationManager.notify(id, notification);
        }
    }
}
