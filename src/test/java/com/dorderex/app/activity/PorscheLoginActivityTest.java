/*
 * Robolectric tests for the partner sign-in screen as the user reaches it from settings. signIn
 * opens settings, clicks the partner preference, checks that this starts the login screen, builds
 * that screen from the captured intent, fills in user and password and taps login. Accounts must
 * be registered with PartnerSignIn beforehand, and each test reads the outcome from
 * PartnerIdStore, the error view and whether the screen finishes.
 */
package com.dorderex.app.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorderex.app.PartnerIdStore;
import com.dorderex.app.PreferencesFragment;
import com.dorderex.app.R;
import com.dorderex.stubsignin.PartnerSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The partner login, opened from the settings' Partner account entry.
 */
@RunWith(RobolectricTestRunner.class)
public class PorscheLoginActivityTest {

    private PorscheLoginActivity_ signIn(String user, String password) {
        PreferenceActivity_ settings = Robolectric.buildActivity(PreferenceActivity_.class).setup().get();
        // Idle lets the settings fragment attach before its preference is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferencesFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .findPreference(settings.getString(R.string.pref_partners_porsche_activated_key)).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(PorscheLoginActivity_.class.getName(), login.getComponent().getClassName());
        // Building the login screen from the intent settings started gives it the same extras it
        // gets in use.
        PorscheLoginActivity_ activity = Robolectric.buildActivity(PorscheLoginActivity_.class, login).setup().get();
        assertEquals(activity.getString(R.string.porsche_dibox_login_title), activity.getSupportActionBar().getTitle());
        ((EditText) activity.findViewById(R.id.et_login_user)).setText(user);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    @Test
    public void signInStoresThePartnerId() {
        // Only this user and password pair is accepted, and P-1234 is the partner id a successful
        // sign-in stores.
        PartnerSignIn.addAccount("driver", "secret", "P-1234");

        PorscheLoginActivity_ activity = signIn("driver", "secret");

        assertTrue(PartnerIdStore.hasPartnerId(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsOneLoginForm() {
        // recreate destroys and rebuilds the screen as a rotation does; one fragment afterwards
        // means the restored form was not added a second time.
        PorscheLoginActivity_ activity = Robolectric.buildActivity(PorscheLoginActivity_.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void refusedSignInStoresNothing() {
        // No account is registered in this test, so the sign-in is refused.
        PorscheLoginActivity_ activity = signIn("driver", "wrong");

        assertFalse(PartnerIdStore.hasPartnerId(activity));
        // The error text is shown and the screen stays open for another try.
        assertEquals(android.view.View.VISIBLE, ((TextView) activity.findViewById(R.id.tv_login_error)).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
