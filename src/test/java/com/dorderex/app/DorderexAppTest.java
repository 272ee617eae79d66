/*
 * Checks in one pass what the Application start leaves behind on a fresh install. It expects the
 * parkwarning channel at high importance, the info channel, an SDK instance, anonymous mode
 * switched on with the client id anonymous, and an image loader that has a configuration.
 */
package com.dorderex.app;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Application's start on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class DorderexAppTest {

    @Test
    public void startLeavesChannelsSdkAndAnonymousMode() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("parkwarning").getImportance());
        assertNotNull(manager.getNotificationChannel("info"));
        assertNotNull(DorderexSdk.peekInstance());
        // The default of false makes this check fail if the start never wrote the preference.
        assertTrue(PreferenceStore.getBoolean("pref_anonymous_mode_key", false));
        assertEquals("anonymous", DorderexSdk.peekInstance().getClientId());
        assertNotNull(ImageLoadManager.getInstance().configuration);
    }
}
