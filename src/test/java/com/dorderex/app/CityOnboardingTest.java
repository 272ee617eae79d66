/*
 * Robolectric test of the city-change notification raised by geofence ENTER events. It waits for
 * the recognition areas, stores Vienna and starts tracking. It then fires the Vienna fence and
 * drains the background work in stages, to show that entering the stored city posts nothing.
 * Firing the Graz fence must then store Graz and post notification 1998, whose first action opens
 * IntroActivity_ with Graz as extra_city.
 */
package com.dorderex.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorderex.api.models.City;
import com.dorderex.app.intro.IntroActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dorderex.app.AppTestSupport.fire;
import static com.dorderex.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * City onboarding: a geofence ENTER for an area of a city other than the stored one, as the
 * fence service fires it with the app closed, against the replacement server that TestDorderexApp
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CityOnboardingTest {

    @Test
    public void enteringGrazStoresItAndTheNotificationOpensTheIntroAtItsConfiguration() throws Exception {
        Context app = BaseApp.getAppContext();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The geofences can be registered only once the app has stored its recognition areas, so
        // tracking starts after they arrive.
        waitFor("the stored recognition areas", () -> PreferenceStore.getRecognitionAreas() != null);
        AppTestSupport.storeCity("vienna");
        // Registers the area fences, including en_vienna and en_graz fired below.
        DorderexSdk.startTracking("App opened");

        fire("en_vienna");
        // The city lookup, then what its result sends on the main looper, then any onboarding.
        TestDorderexApp.awaitBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        TestDorderexApp.awaitBackgroundWork();
        // No notification under id 1998 shows that an ENTER into the stored city is ignored. The
        // staged waits above keep this check from passing only because the work had not run yet.
        assertNull(shadowOf(notifications).getNotification(1998));

        fire("en_graz");
        waitFor("the city-changed notification", () -> shadowOf(notifications).getNotification(1998) != null);
        // The stored city has already changed before the user opens the intro.
        assertEquals("graz", PreferenceStore.getCity().getCityId());
        Notification notification = shadowOf(notifications).getNotification(1998);
        assertEquals(app.getString(R.string.notification_city_changed_text, "Graz"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intro = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(IntroActivity_.class.getName(), intro.getComponent().getClassName());
        // The intro receives the whole City object as a serializable extra.
        assertEquals("graz", ((City) intro.getSerializableExtra("extra_city")).getCityId());
    }
}
