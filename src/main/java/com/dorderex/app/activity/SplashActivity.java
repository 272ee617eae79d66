/*
 * Shows a splash screen and, after a one-second delay posted on a Handler, starts the next
 * activity and finishes. The target is the intro, the intro at its last slide when the
 * terms-of-service or privacy-policy flag is not true, or the main screen. Activity class names
 * come from string resources, and onDestroy removes the pending navigation.
 */
package com.dorderex.app.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * The no-argument Handler uses the looper of the thread that creates the activity, so the
     * delayed navigation runs on that thread.
     */
    final Handler handler = new Handler();
    /**
     * Kept in a field so that onDestroy and the tap handler can remove this same Runnable.
     */
    Runnable navigateRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Navigate to next screen after 1 sec.
        navigateRunnable = new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void run() {
                try {
                    // If the class named in resources cannot be loaded, the stack trace is printed
                    // and the splash stays open.
                    navigateNext();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(navigateRunnable , 1000);
    }

    @Override
    protected void onDestroy() {
        // A screen left by Back or recreated on rotation must not navigate anymore.
        handler.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }

    final void navigateNext() throws ClassNotFoundException {
        Intent intent;
        // Checks run in order: intro first, then the two acceptance flags, each defaulting to
        // false when unset, and otherwise the main screen.
        if (PreferenceStore.shouldShowIntro()) {
            intent = new Intent(this, Class.forName(getResources().getString(R.string.call_intro_activity)));

        } else if (!PreferenceStore.getBoolean(
                "pref_terms_of_service_key", false) || !PreferenceStore.getBoolean(
                "PREF_PRIVACY_POLICY_ACCEPTED", false)) {

            intent = new Intent(this, Class.forName(getResources().getString(R.string.call_intro_activity)));

            // Go to the last slide
            intent.putExtra("EXTRA_GO_TO_END", true);

        } else {
            intent = new Intent(this, Class.forName(getResources().getString(R.string.call_main_activity)));
        }

        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }
}
