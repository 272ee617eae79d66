/*
 * Runs the settings screen. setupToolbarAndFragment installs the toolbar, prepares a styled
 * Snackbar and puts a PreferencesFragment into the content frame. showSnackbar shows a string
 * resource and creates the Snackbar if needed. Both Back and Up ask the fragment to save its
 * selection before the screen closes.
 */
package com.dorderex.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dorderex.app.PreferencesFragment;
import com.dorderex.app.R;
import com.dorderex.app.SettingsFragment;

public class PreferenceActivity extends AppCompatActivity {

    // Views
    protected Toolbar toolbar;
    /**
     * Anchor view for the Snackbar; it must be assigned before createSnackbar runs.
     */
    protected CoordinatorLayout coordinatorLayout;

    /**
     * Created by setupToolbarAndFragment or lazily by showSnackbar, then reused with new text.
     */
    Snackbar snackbar;
    /**
     * Null until setupToolbarAndFragment runs, which is why Back and Up check it.
     */
    SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Expects toolbar and coordinatorLayout to be set, since both the action bar and the Snackbar
     * depend on them.
     */
    protected final void setupToolbarAndFragment() {
        // Set up the toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        createSnackbar();

        // Load the preferences
        settingsFragment = new PreferencesFragment();
        // replace is used rather than add, so a repeated call swaps the frame's fragment instead
        // of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, settingsFragment)
                .commit();
    }

    private void createSnackbar() {
        this.snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_SHORT);
        this.snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.primary_dorderex_transparent));
        // The Snackbar's text view is found by the snackbar_text id and recolored white against
        // the transparent background color.
        TextView textView = this.snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
    }

    public void showSnackbar(int resourceId) {
        // Creates the Snackbar lazily if setup has not run yet; coordinatorLayout still has to be
        // set.
        if(snackbar == null) {
            createSnackbar();
        }
        // The same Snackbar is reused, so a new message replaces the previous text.
        snackbar.setText(resourceId);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        if(settingsFragment != null) {
            // The selection is saved before leaving, on both Back and Up.
            settingsFragment.saveSelection();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if(settingsFragment != null) {
                    settingsFragment.saveSelection();
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
