/*
 * Hosts a login screen. It sets the toolbar as the action bar with Up and a title, adds a
 * LoginFragment to the container unless one is already there, and closes itself when Up is
 * pressed.
 */
package com.dorderex.app.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dorderex.app.LoginFragment;
import com.dorderex.app.R;

public class PorscheLoginActivity extends AppCompatActivity {
    private static final String TAG = "PorscheLoginActivity";

    // Views
    protected Toolbar toolbar;

    /**
     * Requires toolbar to be assigned first, because the action bar calls below rely on
     * setSupportActionBar having installed it.
     */
    protected final void setupLoginFragment() {
        // Set up the toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.porsche_dibox_login_title));

        // A fragment restored after a configuration change stays, and no second one is added.
        if (getSupportFragmentManager().findFragmentById(R.id.porsche_fragment_container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LoginFragment portalFragment = new LoginFragment();

        transaction.add(R.id.porsche_fragment_container, portalFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up only finishes this activity; no parent activity is started.
                finish();
                return true;
        }
        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
