/*
 * getInstance is synchronized, creates the single instance once and starts the load at that
 * moment, and later calls return the same instance without loading again. The request runs on the
 * AsyncTask worker thread, and the result is handled on the main thread.
 */
package com.dorderex.app;

import android.os.AsyncTask;
import android.util.Log;

import com.dorderex.api.models.RecognitionArea;
import com.dorderex.api.models.response.RecognitionAreaResponse;

import java.io.IOException;
import java.util.List;

/**
 * Keeps the recognition areas. The first getInstance loads them from the server in the
 * background and stores them in PreferenceStore; when the reminders are on, tracking is then
 * restarted so the geofences follow the stored areas.
 */
public final class AreaManager {
    private static AreaManager instance;

    public static synchronized AreaManager getInstance() {
        if (instance == null) {
            instance = new AreaManager();
            instance.loadAreas();
        }
        return instance;
    }

    private AreaManager() {
    }

    private void loadAreas() {
        new AsyncTask<Void, Void, List<RecognitionArea>>() {
            @Override
            protected List<RecognitionArea> doInBackground(Void... params) {
                try {
                    // An IOException or a null body both end in null, and then nothing is stored
                    // and tracking is not restarted.
                    RecognitionAreaResponse response = ApiClient.getRulesService().getRecognitionAreas().execute().body();
                    if (response != null) {
                        return response.getRecognitionAreas();
                    }
                } catch (IOException e) {
                    Log.e(AreaManager.class.getSimpleName(), "error loading recognition areas");
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<RecognitionArea> areas) {
                // A non-null list replaces the stored areas even when it is empty.
                if (areas != null) {
                    PreferenceStore.setRecognitionAreas(areas);
                    // Tracking is restarted only when reminders are on, so new areas never switch
                    // tracking on by themselves.
                    if (PreferenceStore.isRemindersActivated()) {
                        DorderexSdk.startTracking("recognition areas loaded");
                    }
                }
            }
        }.execute();
    }
}
