/*
 * Loads the configuration for the selected city when the fragment becomes visible and shows it in
 * a RecyclerView. loadConfiguration reads a stored configuration before asking the backend, then
 * notifies the listener and calls showConfiguration, which installs the adapter and hides the
 * loading indicator. An IOException hides the indicator and goes to the hosting IntroActivity.
 */
package com.dorderex.app;

import android.support.v7.widget.RecyclerView;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityConfiguration;
import com.dorderex.app.intro.IntroActivity;

import java.io.IOException;

public class ConfigurationFragment extends IntroBaseFragment
{
    RecyclerView configurationList;
    CityConfiguration configuration;
    String cityId;

    /**
     * The last city handled; a later visit with an equal city returns early without reloading.
     */
    City selectedCity = null;

    public ConfigurationListener listener;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadConfiguration();
        }
    }

    protected void loadConfiguration()
    {
        try {
            final City city = getSelectedCity();
            // A null or invalid city does nothing, so any earlier configuration stays shown.
            if (city != null && city.isValid()) {
                if (city.equals(selectedCity)) {
                    return;
                }

                // Set before loading, so a city whose load threw still counts as handled and is
                // not loaded again on the next visit.
                selectedCity = city;

                showLoading(R.string.loading_configuration);
                configuration = PreferenceStore.getCityConfiguration(getSelectedCity().getCityId());
                if (configuration == null) {
                    configuration = ApiClient.BackendApi.getConfiguration(getSelectedCity().getCityId()).getItem();
                }

                if (listener != null)
                {
                    // The listener gets the configuration before the list does, and it gets null
                    // too when the loaded item is null.
                    listener.onConfigurationLoaded(configuration);
                }
                showConfiguration(configuration);
            }
        }
        catch (IOException e)
        {
            hideLoading();
            ((IntroActivity) getActivity()).handleError(e);
        }
    }

    protected void showConfiguration(final CityConfiguration cityConfiguration)
    {
        if (cityConfiguration == null)
        {
            return;
        }
        ConfigurationAdapter adapter = new ConfigurationAdapter(cityConfiguration);
        configurationList.setAdapter(adapter);
        configurationList.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    public interface ConfigurationListener
    {
        void onConfigurationLoaded(CityConfiguration cityConfiguration);
    }
}
