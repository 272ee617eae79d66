/*
 * Connects SettingsFragment to this screen's preference resources and views, and moves its work to
 * the right threads. onCreate swaps in this fragment's ViewInjector, sets the garage controller,
 * runs the superclass, adds the main preference resource and then restores the previous injector.
 * The addPreferencesFromResource override looks up every preference field by key and then runs
 * initPreferences, and it does so after each resource added, including the debug one
 * SettingsFragment adds. Display and dialog methods are posted to the UI thread, while
 * loadConfiguration, which reads storage and calls the backend, runs as a background task.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.CheckBoxPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityConfiguration;
import com.dorderex.app.view.custom.ConfigurationPreference;

public final class PreferencesFragment extends SettingsFragment implements ViewFinder
{
    private View view;
    private final ViewInjector injector = new ViewInjector();


    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        // previousInjector keeps the injector that was active, so it can be put back once setup
        // ends.
        ViewInjector previousInjector = ViewInjector.replaceCurrent(this.injector);
        // SettingsFragment uses this in onCityClick to load garages but never assigns it, so it is
        // set here.
        garageController = GarageController.getInstance(getActivity());
        super.onCreate(savedInstanceState);
        // Adding the main screen triggers the override below, which binds the fields and calls
        // initPreferences.
        addPreferencesFromResource(R.xml.preferences);
        ViewInjector.replaceCurrent(previousInjector);
    }

    @Override
    public final <T extends View> T findViewById(final int id)
    {
        // Returns null when no view exists, that is before onCreateView or after onDestroyView.
        return view == null ? null : view.findViewById(id);
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }


    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        view = null;
    }


    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the injector only after onCreateView has stored the view, so lookups through
        // findViewById can succeed.
        injector.notifyViewChanged(this);
    }


    @Override
    public final void addPreferencesFromResource(final int preferencesResId)
    {
        super.addPreferencesFromResource(preferencesResId);

        // findPreference returns null for keys missing from the loaded resources; initPreferences
        // null-checks the general entries and touches the debug ones only in debug mode.
        cityPreference = findPreference(getString(R.string.pref_city_key));
        // These casts need the XML to declare each key with a matching preference class, or a
        // ClassCastException is thrown.
        configurationPreference = (ConfigurationPreference) findPreference(getString(R.string.pref_configuration_key));
        aboutPreference = findPreference(getString(R.string.pref_about_key));

        dataProtectionPreference = findPreference(getString(R.string.pref_data_protection_key));
        termsPreference = findPreference(getString(R.string.pref_terms_of_service_key));

        internalInformationPreference = findPreference(getString(R.string.pref_internal_information_key));
        headphoneDebugPreference = findPreference(getString(R.string.pref_enable_headphone_debug_fence));
        geofenceDebugPreference = findPreference(getString(R.string.pref_enable_geofence_debug_fence));
        remindersPreference = (SwitchPreference) findPreference(getString(R.string.pref_reminders_activated_key));
        anonymousModePreference = (SwitchPreference) findPreference(getString(R.string.pref_anonymous_mode_key));
        partnerPreference = (CheckBoxPreference) findPreference(getString(R.string.pref_partners_porsche_activated_key));
        creditsPreference = findPreference(getString(R.string.pref_credits_key));

        initPreferences();
    }


    @Override
    protected final void showConfiguration(final CityConfiguration cityConfiguration)
    {
        // Reached from loadConfiguration's background task, so the preference update is posted to
        // the UI thread.
        UiThreadRunner.runTask("", new Runnable()
        {
            @Override
            public final void run()
            {
                PreferencesFragment.super.showConfiguration(cityConfiguration);
            }
        });
    }


    @Override
    protected final void showCity(final City city)
    {
        // Posted to the UI thread like the other display methods, whichever thread calls it.
        UiThreadRunner.runTask("", new Runnable()
        {
            @Override
            public final void run()
            {
                PreferencesFragment.super.showCity(city);
            }
        });
    }


    @Override
    protected final void showAboutDialog()
    {
        UiThreadRunner.runTask("", new Runnable()
        {
            @Override
            public final void run()
            {
                PreferencesFragment.super.showAboutDialog();
            }
        });
    }


    @Override
    protected final void showInternalInformation()
    {
        UiThreadRunner.runTask("", new Runnable()
        {
            @Override
            public final void run()
            {
                PreferencesFragment.super.showInternalInformation();
            }
        });
    }


    @Override
    protected final void showCityDialog()
    {
        UiThreadRunner.runTask("", new Runnable()
        {
            @Override
            public final void run()
            {
                PreferencesFragment.super.showCityDialog();
            }
        });
    }


    // Loads the configuration off the UI thread.
    @Override
    protected final void loadConfiguration(final City city)
    {
        // The superclass load, with its stored read and backend call, runs inside a background
        // task; the city is captured through the final parameter.
        BackgroundTasks.submit(new BackgroundTasks.BackgroundTask("", "")
        {
            @Override
            public final void execute()
            {
                try
                {
                    PreferencesFragment.super.loadConfiguration(city);
                }
                catch (Throwable throwable)
                {
                    // Any Throwable from the load, including an unchecked one, goes to the default
                    // uncaught handler instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
