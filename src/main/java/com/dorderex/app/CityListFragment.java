/*
 * Fetches the city list once and shows it in a RecyclerView when the fragment becomes visible to
 * the user. loadCities first asks for cities near the last known location, and only if fine
 * location permission is granted. If that gives nothing, it falls back to the full list and passes
 * the result to showCities, which builds the adapter and then hides the loading indicator. The
 * cities field also acts as a cache: once it is non-null, later visibility changes do nothing.
 * Failures go to the hosting IntroActivity.
 */
package com.dorderex.app;

import android.location.Location;
import android.support.v7.widget.RecyclerView;

import com.dorderex.api.models.City;
import com.dorderex.api.models.response.CityResponse;
import com.dorderex.app.intro.IntroActivity;

import java.io.IOException;
import java.util.List;

public class CityListFragment extends IntroBaseFragment
{
    RecyclerView cityList;
    /**
     * Null means the list has not been loaded yet, and loadCities fetches only while it is null.
     */
    List<City> cities = null;

    /**
     * Handed to each new adapter, so it must be set before showCities runs for clicks to reach it.
     */
    public CityListAdapter.OnCityClickListener listener;


    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            loadCities();
        }
    }


    protected void loadCities()
    {
        try
        {
            if (cities == null)
            {
                showLoading(R.string.loading_cities);

                Location location = null;
                if (PermissionChecks.hasFineLocationPermission(getContext()))
                {
                    location = LocationProvider.getLastLocation();
                }

                // Prefer the cities near the current location, else fall back to the full list.
                if (location != null)
                {
                    CityResponse response = ApiClient.getRulesService().getCitiesNear(location.getLatitude(), location.getLongitude()).execute().body();
                    if (response != null)
                    {
                        cities = response.getList();
                    }
                }

                // An empty nearby list also triggers the full-list request, so a location with no
                // nearby cities still shows every city.
                if (cities == null || cities.isEmpty())
                {
                    CityResponse response = ApiClient.BackendApi.getCity();
                    if (response != null) cities = response.getList();
                }

                // Null here means neither request returned a body, and throwing sends that case
                // through the same error handling as a network failure.
                if (cities == null)
                {
                    throw new IOException("failed to load cities");
                }

                showCities(cities);
            }
        }
        catch (IOException e)
        {
            hideLoading();
            ((IntroActivity) getActivity()).handleError(e);
        }
    }


    protected void showCities(final List<City> cities)
    {
        if (cities == null)
        {
            return;
        }
        CityListAdapter adapter = new CityListAdapter(cities, listener);
        cityList.setAdapter(adapter);
        // Hiding is queued on the list's message queue instead of done at once, so it runs after
        // the current UI work that applies the adapter.
        cityList.post(new Runnable()
        {
            @Override
            public final void run()
            {
                hideLoading();
            }
        });
    }

}
