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
     * Both fields are set by view injection in TourGuideActivity_, not in this class.
     */
    RecyclerView recyclerView;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    static final class StartMapRulesTourListener implements View.OnClickListener {
        final TourGuideActivity activity;

        StartMapRulesTourListener(TourGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            FirebaseAnalytics.getInstance(activity).logEvent("start_MAP_RULES_TOUR", null);
            Intent intent = new Intent();
            // The caller gets "MAP_RULES_TOUR" in the "tour" extra, and the same key is stored as
            // true.
            activity.setResult(Activity.RESULT_OK, intent.putExtra("tour", "MAP_RULES_TOUR"));
            PreferenceStore.putBoolean("MAP_RULES_TOUR", true);
            // Finishing delivers the result set above to the caller.
            activity.finish();
        }
    }

    static final class StartRulesContextTourListener implements View.OnClickListener {
        final TourGuideActivity activity;

        StartRulesContextTourListener(TourGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            FirebaseAnalytics.getInstance(activity).logEvent("start_RULES_CONTEXT_TOUR", null);
            Intent intent = new Intent();
            // The caller gets "RULES_CONTEXT_TOUR" in the "tour" extra, and that key is also saved as
            // true.
            activity.setResult(Activity.RESULT_OK, intent.putExtra("tour", "RULES_CONTEXT_TOUR"));
            PreferenceStore.putBoolean("RULES_CONTEXT_TOUR", true);
            // Finishing delivers the result set above to the caller.
            activity.finish();
        }
    }

    static final class StartParkfinderTourListener implements View.OnClickListener {
        final TourGuideActivity activity;

        StartParkfinderTourListener(TourGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            FirebaseAnalytics.getInstance(activity).logEvent("start_PARKFINDER_TOUR", null);
            Intent intent = new Intent();
            // The caller gets "PARKFINDER_TOUR" in the "tour" extra, and the same key is stored as
            // true.
            activity.setResult(Activity.RESULT_OK, intent.putExtra("tour", "PARKFINDER_TOUR"));
            PreferenceStore.putBoolean("PARKFINDER_TOUR", true);
            // Finishing delivers the result set above to the caller.
            activity.finish();
        }
    }

    static final class StartUiTourListener implements View.OnClickListener {
        final TourGuideActivity activity;

        StartUiTourListener(TourGuideActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            FirebaseAnalytics.getInstance(activity).logEvent("start_UI_TOUR", null);
            Intent intent = new Intent();
            // The caller gets "UI_TOUR" in the "tour" extra, and the same key is stored as true.
            activity.setResult(Activity.RESULT_OK, intent.putExtra("tour", "UI_TOUR"));
            PreferenceStore.putBoolean("UI_TOUR", true);
            // Finishing delivers the result set above to the caller.
            activity.finish();
        }
    }
}
