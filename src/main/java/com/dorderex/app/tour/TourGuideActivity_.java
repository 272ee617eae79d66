/*
 * Adds view lookup to TourGuideActivity and fills the tour list. onCreate installs this instance's
 * ViewInjector while the parent's onCreate runs, then sets the layout. Every setContentView
 * overload triggers injectViews, which binds the views, sets up the toolbar and fills the list.
 */
package com.dorderex.app.tour;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorderex.api.models.City;
import com.dorderex.app.BaseMapController;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.MapRulesTour;
import com.dorderex.app.ParkfinderTour;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.RulesContextTour;
import com.dorderex.app.TourListAdapter;
import com.dorderex.app.UiTour;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class TourGuideActivity_ extends TourGuideActivity
    implements ViewFinder, InjectionTarget
{


    private final ViewInjector injectionHelper = new ViewInjector();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The previous helper is put back after the parent's onCreate, so the swap only covers
        // that call.
        ViewInjector previousHelper = ViewInjector.swap(injectionHelper);
        ViewInjector.registerTarget(this);
        super.onCreate(savedInstanceState);
        ViewInjector.swap(previousHelper);
        // The layout is set after the helper is restored, and setting it goes through the override
        // below, which calls injectViews.
        setContentView(R.layout.activity_tour);
    }

    @Override
    public final <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public final void setContentView(int layoutResID) {
        // Views are injected only after the parent has inflated or set the content, so findView
        // can find them.
        super.setContentView(layoutResID);
        injectionHelper.injectViews(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        injectionHelper.injectViews(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.injectViews(this);
    }

    @Override
    public final void injectViews(ViewFinder finder) {
        recyclerView = finder.findView(R.id.tour_recycler_view);
        toolbar = finder.findView(R.id.toolbar);
        // The toolbar must become the action bar before getSupportActionBar is used on the next
        // lines.
        setSupportActionBar(toolbar);

        getSupportActionBar().show();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FirebaseAnalytics.getInstance(this).logEvent("view_tour_page", null);
        // add tours to list
        TourListAdapter listAdapter = new TourListAdapter();
        {
            BaseMapController mapController = new MapRulesTour(this);
            mapController.setClickListener(new StartTourListener(this, "MAP_RULES_TOUR"));
            listAdapter.addTour(mapController);
        }
        {
            BaseMapController rulesTour = new RulesContextTour(this);
            rulesTour.setClickListener(new StartTourListener(this, "RULES_CONTEXT_TOUR"));
            listAdapter.addTour(rulesTour);
        }
        // The parkfinder tour is listed only when the active city supports PARKINGSPOTS_V2.
        // getCity is used without a null check, so an active city must be stored before this
        // screen is opened.
        if (PreferenceStore.getCity().isFeatureSupported(City.CityFeature.PARKINGSPOTS_V2)) {
            BaseMapController mapController = new ParkfinderTour(this);
            mapController.setClickListener(new StartTourListener(this, "PARKFINDER_TOUR"));
            listAdapter.addTour(mapController);
        }
        {
            BaseMapController mapController = new UiTour(this);
            mapController.setClickListener(new StartTourListener(this, "UI_TOUR"));
            listAdapter.addTour(mapController);
        }
        // The list is laid out vertically and not reversed, so tours show in the order they were
        // added.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(listAdapter);
    }

}
