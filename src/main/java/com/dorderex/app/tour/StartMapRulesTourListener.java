package com.dorderex.app.tour;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorderex.app.PreferenceStore;

final class StartMapRulesTourListener implements View.OnClickListener {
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
