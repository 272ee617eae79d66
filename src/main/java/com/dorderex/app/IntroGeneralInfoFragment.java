/*
 * Splits configuration loading across threads. The inherited load runs as a background task, and
 * its call to showConfiguration is moved back to the main thread before the inherited display code
 * runs.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.api.models.CityConfiguration;

/**
 * Concrete configuration page. It binds rv_configuration, loads in a background task and shows
 * the rows on the UI thread.
 */
public final class IntroGeneralInfoFragment extends ConfigurationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_fragment_general_info, container, false);
        // The inherited code fills this list. It is set here and cleared in onDestroyView, so it
        // only ever points at the view currently shown.
        configurationList = view.findViewById(R.id.rv_configuration);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        configurationList = null;
    }

    @Override
    protected void showConfiguration(final CityConfiguration cityConfiguration) {
        // Posted to the UI thread, because loadConfiguration calls this from a background task.
        UiThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // runTask runs this at once when already on the main thread, and otherwise queues
                // it on the main looper.
                IntroGeneralInfoFragment.super.showConfiguration(cityConfiguration);
            }
        });
    }

    // Loads the configuration off the UI thread.
    @Override
    protected void loadConfiguration() {
        BackgroundTasks.submit(new BackgroundTasks.BackgroundTask("", "") {
            @Override
            public void execute() {
                IntroGeneralInfoFragment.super.loadConfiguration();
            }
        });
    }
}
