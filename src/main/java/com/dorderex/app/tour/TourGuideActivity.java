/*
 * Lists the available tours. When one is picked, the activity returns its key to the caller,
 * stores that key as true and closes. The layout and the list are set up by TourGuideActivity_.
 */
package com.dorderex.app.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorderex.app.PreferenceStore;

public class TourGuideActivity extends AppCompatActivity {

    /**
     * Assigned in TourGuideActivity_.injectViews after the layout is set.
     */
    RecyclerView recyclerView;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts the named tour: the caller gets the name in the "tour" extra, and the same key is
     * stored as true.
     */
    static final class StartTourListener implements View.OnClickListener {
        final TourGuideActivity activity;
        final String tour;

        StartTourListener(TourGuideActivity activity, String tour) {
            this.activity = activity;
            this.tour = tour;
        }

        @Override
        public final void onClick(View view) {
            // The event name is "start_" plus the key, so picking "UI_TOUR" logs "start_UI_TOUR".
            FirebaseAnalytics.getInstance(activity).logEvent("start_" + tour, null);
            Intent intent = new Intent();
            // The result is set before finish so the caller receives the "tour" extra when the
            // activity closes.
            activity.setResult(Activity.RESULT_OK, intent.putExtra("tour", tour));
            PreferenceStore.putBoolean(tour, true);
            activity.finish();
        }
    }
}
