/*
 * Robolectric tests of the app's background news flow. Each test copies the default server data
 * into a temporary folder, replaces news.json with two Vienna items, and starts its own StubServer
 * on that folder; tearDown stops the server. The first test follows the whole chain: the start-up
 * alarm runs NewsReceiver, which sets the scheduled-notification alarm, which posts the
 * notification and its content intent. The second test calls NewsReceiver directly under a time
 * zone east of UTC and checks that the item published since the last check is still found.
 */
package com.dorderex.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorderex.api.models.CityNews;
import com.dorderex.app.activity.CityNewsActivity_;
import com.dorderex.app.receiver.NewsReceiver;
import com.dorderex.app.receiver.ScheduledNotificationReceiver;
import com.dorderex.stubserver.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.dorderex.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background news check: the alarm the app schedules at start runs NewsReceiver against
 * the replacement server, and the news alarm it sets posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNewsTest {

    /**
     * Holds the copied server data; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Assigned at the start of each test and stopped in tearDown.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The served data, with one Vienna item already stored and one new one due in an hour. */
    private File dataWithUpcomingNews() throws Exception {
        // The name must be unique within one test, because newFolder fails if the folder already
        // exists.
        File dir = folder.newFolder("server-data");
        // Every default data file is copied first, so only news.json differs from what the shared
        // server serves.
        for (File file : new File(StubServer.DEFAULT_DATA_DIR).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        // ISO 8601 in UTC with milliseconds and a literal Z, the same form as the fixed timestamps
        // below.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = utc.format(new Date());
        // 3600000 ms is one hour, so the new item's notification time lies in the future and the
        // app can set an alarm for it.
        String inAnHour = utc.format(new Date(System.currentTimeMillis() + 3600000L));
        // The order matters: index 0 is the new item and index 1 the older one, and the tests pick
        // items by those indexes.
        String news = "{\"vienna\":["
                + "{\"id\":\"vienna-3\",\"title\":\"Street festival\",\"text\":\"Closed on Saturday.\","
                + "\"link\":\"https://example.org/news/vienna-3\",\"ts\":\"" + now + "\",\"notificationTs\":\"" + inAnHour + "\"},"
                + "{\"id\":\"vienna-1\",\"title\":\"Marathon\",\"text\":\"Streets around the Ring are closed on Sunday.\","
                + "\"link\":\"https://example.org/news/vienna-1\",\"ts\":\"2025-01-10T07:30:00.000Z\","
                + "\"notificationTs\":\"2025-01-10T08:00:00.000Z\"}]}";
        Files.write(new File(dir, "news.json").toPath(), news.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void newsReceiverStoresNewItemsAndTheirNotificationOpensTheNewsScreen() throws Exception {
        server = AppTestSupport.startServer(dataWithUpcomingNews());
        Context app = BaseApp.getAppContext();
        AppTestSupport.storeCity("vienna");
        // The items are read back through the app's own client, so they carry the parsed
        // timestamps the app compares against.
        List<CityNews> served = ApiClient.BackendApi.getCityNews("vienna", "").getList();
        // Only the older item is stored, so the check should find exactly one new item. The
        // ArrayList wrapper makes the stored list mutable.
        PreferenceStore.setCityNews("vienna", new ArrayList<>(Collections.singletonList(served.get(1))));

        // The app start scheduled the periodic check; its alarm is fired as the system would.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm check = findAlarm(alarms, NewsReceiver.class);
        assertNotNull(check);
        // fireAlarm sends the alarm's PendingIntent, which delivers the broadcast to NewsReceiver.
        alarms.fireAlarm(check);
        // Waits for both results of the check: a second stored item and an alarm aimed at
        // ScheduledNotificationReceiver.
        waitFor("the new item and its alarm", () -> PreferenceStore.getCityNews("vienna").size() == 2
                && findAlarm(alarms, ScheduledNotificationReceiver.class) != null);
        // The new item is appended after the stored one, not placed first.
        assertEquals("vienna-3", PreferenceStore.getCityNews("vienna").get(1).getId());

        ShadowAlarmManager.ScheduledAlarm newsAlarm = findAlarm(alarms, ScheduledNotificationReceiver.class);
        Intent newsIntent = shadowOf(newsAlarm.operation).getSavedIntent();
        // The alarm is set for exactly the served item's notification time in epoch milliseconds,
        // which is one hour after the data was written.
        assertEquals(served.get(0).getNotificationTimeStamp().getTime(), newsAlarm.triggerAtTime);
        // The receiver is called directly with the alarm's saved intent, so the clock never has to
        // move forward an hour.
        new ScheduledNotificationReceiver().onReceive(app, newsIntent);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1997);
        assertNotNull(notification);
        assertEquals("Street festival", notification.extras.getString(Notification.EXTRA_TITLE));
        // When the notification opens a stack of activities, the last saved intent is the one the
        // user lands on.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(CityNewsActivity_.class.getName(), opened[opened.length - 1].getComponent().getClassName());
    }

    @Test
    public void eastOfUtcACheckFetchesAnItemPublishedSinceTheLastOne() throws Exception {
        // The default zone is shared by the whole process, so it is saved here and restored in
        // finally for the tests that follow.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
        try {
            server = AppTestSupport.startServer(dataWithUpcomingNews());
            AppTestSupport.storeCity("vienna");
            List<CityNews> served = ApiClient.BackendApi.getCityNews("vienna", "").getList();
            PreferenceStore.setCityNews("vienna", new ArrayList<>(Collections.singletonList(served.get(1))));
            // 600000 ms is ten minutes. The new item is stamped with the time the data was
            // written, so it is newer than this cutoff, and the check must still find it while the
            // default zone is ahead of UTC.
            PreferenceStore.setCityNewsLatestUpdate("vienna", new Date(System.currentTimeMillis() - 600000L));

            // Called directly, without going through the start-up alarm.
            new NewsReceiver().onReceive(BaseApp.getAppContext(), new Intent());
            waitFor("the item published since the last check", () -> PreferenceStore.getCityNews("vienna").size() == 2);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The scheduled alarm that broadcasts to the receiver, or null. */
    private static ShadowAlarmManager.ScheduledAlarm findAlarm(ShadowAlarmManager alarms, Class<?> receiver) {
        // Returns the first match in the shadow's list of scheduled alarms. Alarms without a
        // PendingIntent are skipped, since only a PendingIntent carries a saved intent to compare.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null
                    && receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
