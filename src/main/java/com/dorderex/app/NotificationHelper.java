package com.dorderex.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityNews;
import com.dorderex.app.activity.CityNewsActivity_;
import com.dorderex.app.activity.LocationStateChangedHelperActivity;
import com.dorderex.app.activity.DorderexActivity_;
import com.dorderex.app.intro.IntroActivity_;
import com.dorderex.app.receiver.ScheduledNotificationReceiver;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helper class for displaying notifications and canceling them.
 */
public final class NotificationHelper {

    /**
     * Not read anywhere in this class.
     */
    private static int displayDurationMs = 2500;
    // store last displayed or scheduled notification
    private static Notification lastNotification;

    /**
     * Notification ids that are canceled by {@link #cancelAll()}.
     */
    private static Set<Integer> notificationIds = new HashSet<>();

    /**
     * warning for currently parked cars
     *
     * @param title
     *            notification title
     * @param description
     *            notification description
     */
    public static void showParkWarning(final String title, final String description) {

        // get the app
		Context context = DorderexApp.getAppContext();

		// Intent opening the main activity
		Intent parkWarnIntent;
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the intent of the previous park warning,
        // so only the newest one can be launched.
        parkWarnIntent = new Intent(context, DorderexActivity_.class);

        // Pending intents are wrapped intents for later execution along with
        // additional info, primarily used for notifications
        PendingIntent parkWarnPI = PendingIntent.getActivity(context, 0, parkWarnIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// notification object
		lastNotification = new NotificationCompat.Builder(BaseApp.getAppContext(), "parkwarning")
				.setSmallIcon(R.drawable.dorderex_service_ic_stat_service)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(description) // Text in big style
                )
				.setContentText(description)
				.setContentTitle(title)
				.setContentIntent(parkWarnPI)
				.build();

        // Dismiss the notification when the user taps it
        lastNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// use default notification sound, vibration and lights
		lastNotification.defaults |= Notification.DEFAULT_ALL;

        // this is the user notification manager to actually send out the notification
        NotificationManager notificationManager = (NotificationManager) DorderexApp.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // fixed id, so a new park warning replaces the previous one
        notificationIds.add(1996);
        notificationManager.notify(1996, lastNotification);
    }

    /**
     * Notification for disabled locations.
     */
    public static void showLocationDisabled() {

        // Intents for several actions we can trigger
        Intent activateIntent;

        // The two action intents differ only in extras, and extras are ignored when PendingIntents
        // are matched. The request codes 2 and 0 must stay distinct, or the second
        // FLAG_CANCEL_CURRENT call would cancel the activate intent.
        int rcEnable = 2;
        // The same id is used for notify() below and is sent as an extra with both actions.
        int notificationId = 1999;
        activateIntent = new Intent(DorderexApp.getAppContext(),
                    LocationStateChangedHelperActivity.class);
        // The "action" value tells the helper activity which button was pressed.
        activateIntent.putExtra("action", "activate");
        activateIntent.putExtra("notification_id", notificationId);
        PendingIntent enablePI = PendingIntent.getActivity(DorderexApp.getAppContext(),
                rcEnable, activateIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Must differ from rcEnable; see above.
        int rcDontAsk = 0;

        Intent dontAskAgainIntent = new Intent(DorderexApp.getAppContext(),
                    LocationStateChangedHelperActivity.class);
        dontAskAgainIntent.putExtra("action", "dontaskagain");
        dontAskAgainIntent.putExtra("notification_id", notificationId);
        PendingIntent dontAskPI = PendingIntent.getActivity(DorderexApp.getAppContext(),
                rcDontAsk, dontAskAgainIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // On Android 8.0 and higher the sound of the "info" channel applies instead of this one.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String message = DorderexApp.getAppContext().getResources().getString(R.string.locations_disabled);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        // On Android 8.0 and higher the "info" channel must already exist through
        // createChannels(), or the system does not post the notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(DorderexApp.getAppContext(), "info");
        mBuilder.setAutoCancel(true);

        // build it via fluent API using the builder pattern
        NotificationCompat.Builder builder = mBuilder.setContentTitle("Curbside")
                .setSmallIcon(R.drawable.dorderex_service_ic_stat_service)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setStyle(bigTextStyle) // Text in big style
                .setContentText(message)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentIntent(enablePI);

        // An icon of 0 means the action has no icon.
        builder.addAction(0, DorderexApp.getAppContext().getString(R.string.bt_activate),
                enablePI);
        builder.addAction(0, DorderexApp.getAppContext().getString(R.string.bt_dont_ask_again),
                dontAskPI);
        // get the notification object
        lastNotification = builder.build();

        // Dismiss the notification when the user taps it
        lastNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // this is the user notification manager to actually send out the notification
        NotificationManager notificationManager = (NotificationManager) DorderexApp.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed ids per type: 1996 park warning, 1997 scheduled news, 1998 city change, 1999
        // locations disabled. A repeat of a type replaces the shown one.
        notificationIds.add(notificationId);
        notificationManager.notify(notificationId, lastNotification);
    }

    /**
     * Shows a notification to let the user know about the city change.
     *
     * @param city
     *            City the user changed to.
     */
    public static void showCityChanged(City city) {
        // A null city shows nothing.
        if (city == null) {
            return;
        }

        // get the app
        Context context = DorderexApp.getAppContext();
        Resources resources = context.getResources();
        // get the strings
        String titleMessage = resources.getString(R.string.app_name);
        String actionText = city.getDisplayName();
        String cityChangedLabel = resources.getString(R.string.notification_city_changed_text);

        // this is the user notification manager to actually send out the notification
        NotificationManager notificationManager = (NotificationManager) DorderexApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, IntroActivity_.class);
        // The city travels with the intent, so the intro screen opens for exactly this city.
        intent.putExtra("extra_city", city);

        // The request code is also 0 in showParkWarning, but the target activity differs, so
        // neither intent cancels the other.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The label is a format string taking the display name as its first argument, e.g. "Now in
        // %s" with "Graz" gives "Now in Graz".
        String message = String.format(cityChangedLabel, actionText);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(DorderexApp.getAppContext(), "info");
        mBuilder.setAutoCancel(true);

        // build it via fluent API using the builder pattern
        mBuilder.setContentTitle(titleMessage)
                .setSmallIcon(R.drawable.dorderex_service_ic_stat_service)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setStyle(bigTextStyle) // Text in big style
                .setContentText(message)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentIntent(pIntent);

        // The button reuses the content intent, so tapping the body or the button opens the same
        // screen.
        mBuilder.addAction(0, context.getString(R.string.bt_configure), pIntent);

        // get the notification object
        lastNotification = mBuilder.build();

        // Dismiss the notification when the user taps it
        lastNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationIds.add(1998);
        notificationManager.notify(1998, lastNotification);
    }


    /**
     * Builds a notification for the given city news and schedules it for the news' notification time.
     *
     * @param cityNews
     *            CityNews to show.
     */
    public static void showNewsNotification(CityNews cityNews) {
        // Null news schedules nothing.
        if (cityNews == null) {
            return;
        }
        // The notification is only built here. It is posted later by the alarm receiver, yet
        // lastNotification is set now.
        lastNotification = buildNewsNotification(cityNews);
        // buildNewsNotification returns null only for null input, which was already rejected
        // above.
        if (lastNotification != null) {
            // set alarm if notificationTimeStamp is set and is not in the past
            setAlarmForScheduledNews(lastNotification, cityNews.getNotificationTimeStamp());
        }
    }

    /**
     * Builds the news notification without posting it. Returns null for null input.
     */
    private static Notification buildNewsNotification(CityNews cityNews) {
        if (cityNews == null) {
            return null;
        }
        // get the app
        Context context = DorderexApp.getAppContext();
        // get the strings
        String titleMessage = cityNews.getTitle();
        String actionText = cityNews.getText();

        Intent intent = new Intent(context, CityNewsActivity_.class);
        intent.putExtra("extra_update_list", false);

        // build a back stack, so going back from the news shows its parent activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for CityNewsActivity_, so Back from the news goes to
        // the parent instead of leaving the app.
        stackBuilder.addParentStack(CityNewsActivity_.class);
        stackBuilder.addNextIntent(intent);
        // FLAG_CANCEL_CURRENT cancels the intent of any earlier news notification.
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String message = actionText;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(DorderexApp.getAppContext(), "info");
        mBuilder.setAutoCancel(true);

        // build it via fluent API using the builder pattern
        mBuilder.setContentTitle(titleMessage)
                .setSmallIcon(R.drawable.dorderex_service_ic_stat_service)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentText(message)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentIntent(pIntent);

        // get the notification object
        Notification notification = mBuilder.build();

        // Dismiss the notification when the user taps it
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * No alarm is set for a null date or one strictly before now; a date equal to now is still
     * scheduled. RTC_WAKEUP wakes the device at that wall-clock time.
     */
    private static void setAlarmForScheduledNews(Notification notification, Date notificationDate) {
        if (notification == null || notificationDate == null) {
            return;
        }
        Date now = new Date();
        if (notificationDate.before(now)) {
            return;
        }
        // build alarm
        Intent notificationIntent = new Intent(DorderexApp.getAppContext(), ScheduledNotificationReceiver.class);
        // 1997 is both the id of the posted notification and the request code below.
        // cancelScheduledNews() relies on the same code and receiver to find this alarm.
        notificationIntent.putExtra(ScheduledNotificationReceiver.notificationIdExtra, 1997);
        notificationIntent.putExtra(ScheduledNotificationReceiver.notificationExtra, notification);
        // FLAG_UPDATE_CURRENT swaps in the new notification extra. Because the PendingIntent is
        // equal, set() replaces the earlier alarm, so at most one news alarm is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DorderexApp.getAppContext(),
                1997, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager notificationAlarmManager = (AlarmManager) DorderexApp.getAppContext()
                .getSystemService(Context.ALARM_SERVICE);
        // On API 19 and higher set() is inexact, so delivery may be deferred.
        notificationAlarmManager.set(AlarmManager.RTC_WAKEUP, notificationDate.getTime(), pendingIntent);
        notificationIds.add(1997);
    }

    /**
     * Matches the alarm from setAlarmForScheduledNews() by receiver and request code 1997; extras
     * are ignored. An already posted news notification stays visible.
     */
    public static void cancelScheduledNews() {
        Intent notificationIntent = new Intent(DorderexApp.getAppContext(), ScheduledNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(DorderexApp.getAppContext(),
                1997, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager notificationAlarmManager = (AlarmManager) DorderexApp.getAppContext()
                .getSystemService(Context.ALARM_SERVICE);
        notificationAlarmManager.cancel(pendingIntent);
    }

    /**
     * Cancels all notifications whose ids were collected and clears the collected ids.
     */
    public static void cancelAll() {
        // Cancels only the ids collected in notificationIds.
        for (int id : notificationIds) {
            cancelNotification(id);
        }
        // After clearing, a second call does nothing until new ids are added.
        notificationIds.clear();
    }

    /**
     * Cancels the notification.
     *
     * @param id
     *            The notification id.
     */
    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) DorderexApp.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Canceling an id that is not showing is a no-op.
        notificationManager.cancel(id);
    }

    /**
     * Must run before any notification is posted on Android 8.0 and higher. The ids "parkwarning"
     * and "info" must match the builders above.
     */
    public static void createChannels(Context applicationContext) {
        // Create channels for Android 8.0 and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = applicationContext.getString(R.string.notification_channel_parkwarnings_name);
            String description = applicationContext.getString(R.string.notification_channel_parkwarnings_description);
            // High importance lets park warnings make sound and pop up.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("parkwarning", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            name = applicationContext.getString(R.string.notification_channel_info_name);
            description = applicationContext.getString(R.string.notification_channel_info_description);
            // Low importance mutes "info" notifications on Android 8.0 and higher, even though
            // their builders set a sound.
            importance = NotificationManager.IMPORTANCE_LOW;
            channel = new NotificationChannel("info", name, importance);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
