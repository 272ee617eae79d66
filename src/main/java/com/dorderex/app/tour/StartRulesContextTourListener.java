package com.dorderex.app.tour;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorderex.app.PreferenceStore;

final class StartRulesContextTourListener implements View.OnClickListener {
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
