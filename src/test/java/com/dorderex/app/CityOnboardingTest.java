package com.dorderex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorderex.api.models.City;
import com.dorderex.app.intro.IntroActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorderex.app.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * City onboarding (J10): the local ENTER_NEW_CITY broadcast, received by the receiver the app
 * registers at start, against the replacement server that TestDorderexApp starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CityOnboardingTest {

    @Test
    public void j10_enteringGrazStoresItAndTheNotificationOpensTheIntroAtItsConfiguration() {
        Context app = BaseApp.getAppContext();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent entered = new Intent("com.dorderex.app.ENTER_NEW_CITY_ACTION")
                .putExtra("CITY_ONBOARDING_LATITUDE_EXTRA", 47.0707)
                .putExtra("CITY_ONBOARDING_LONGITUDE_EXTRA", 15.4395);
        LocalBroadcastManager.getInstance(app).sendBroadcast(entered);

        waitFor("the city-changed notification", () -> shadowOf(notifications).getNotification(1998) != null);
        assertEquals("graz", PreferenceStore.getCity().getCityId());
        Notification notification = shadowOf(notifications).getNotification(1998);
        assertEquals(app.getString(R.string.notification_city_changed_text, "Graz"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intro = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(IntroActivity_.class.getName(), intro.getComponent().getClassName());
        assertEquals("graz", ((City) intro.getSerializableExtra("extra_city")).getCityId());
    }
}
