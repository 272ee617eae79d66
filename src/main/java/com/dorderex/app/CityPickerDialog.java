/*
 * Shows a dialog that lists cities from the backend and marks the caller's current city. refresh()
 * calls loadCities(), which fetches only while the list is null or empty, and then calls
 * bindAdapter(). bindAdapter() builds a CityListAdapter over the list and hides the loading view.
 * recyclerView and loadingView are assigned outside this class, and binding is skipped while
 * recyclerView is null.
 */
package com.dorderex.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorderex.api.models.City;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CityPickerDialog extends BaseDialogFragment {
    List<City> cities = new ArrayList<>();
    City selectedCity = null;
    String title;
    public CityListAdapter.OnCityClickListener citySelectListener;
    RecyclerView recyclerView;
    View loadingView;

    protected final void refresh() {
        loadCities();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(title);
        return dialog;
    }

    /**
     * The city is stored before the dialog is shown, so a later bindAdapter() can highlight it.
     */
    public void showForCity(FragmentManager fragmentManager, City city) {
        selectedCity = city;
        super.show(fragmentManager, "dialog_cities");
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    protected void loadCities() {
        try {
            // A non-empty list is reused and only rebound, so repeated refreshes fetch from the
            // backend once.
            if (cities == null || cities.isEmpty()) {
                setLoading(true);
                cities = ApiClient.BackendApi.getCity().getList();
            }
            bindAdapter();
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
    }

    protected void bindAdapter() {
        if (recyclerView == null) {
            // dialog has already been destroyed, but loadCities was in progress
            return;
        }
        CityListAdapter adapter = new CityListAdapter(cities, citySelectListener);
        if (selectedCity != null) {
            // List.indexOf compares with equals(), so a city that is not in the list gives -1.
            adapter.selectedPosition = cities.indexOf(selectedCity);
        }
        recyclerView.setAdapter(adapter);
        setLoading(false);
    }

    protected void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}
