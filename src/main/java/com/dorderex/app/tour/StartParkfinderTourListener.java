package com.dorderex.app.tour;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorderex.app.PreferenceStore;

final class StartParkfinderTourListener implements View.OnClickListener {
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
