/*
 * Binds the city list view through a ViewInjector and moves CityListFragment's work between
 * threads. onCreate installs this fragment's injector while the superclass runs and then restores
 * the previous one, and onViewCreated notifies the injector once the view exists. loadCities runs
 * the superclass fetch as a background task, and showCities posts the adapter work back to the UI
 * thread.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.api.models.City;

import java.util.List;

public final class IntroCityFragment extends CityListFragment implements ViewFinder, InjectionTarget
{
    private View view;
    private final ViewInjector injector = new ViewInjector();


    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        // replaceCurrent returns the injector it displaced; keeping it lets the final step restore
        // it after super.onCreate.
        ViewInjector injector = ViewInjector.replaceCurrent(this.injector);
        ViewInjector.registerTarget(this);
        super.onCreate(savedInstanceState);
        ViewInjector.replaceCurrent(injector);
    }


    @Override
    public final <T extends View> T findViewById(final int id)
    {
        //noinspection unchecked
        return view == null ? null : (T) view.findViewById(id);
    }


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        view = super.onCreateView(inflater, container, savedInstanceState);
        // The city layout is inflated only when the superclass supplies no view.
        if (view == null)
        {
            view = inflater.inflate(R.layout.intro_fragment_city, container, false);
        }
        return view;
    }


    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        view = null;
        // Clearing cityList drops the destroyed RecyclerView; bindView assigns a new one for the
        // next view.
        cityList = null;
    }


    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewChanged(this);
    }


    @Override
    public final void bindView(final ViewFinder finder)
    {
        // With this fragment as the finder, the lookup runs inside the stored view, so it needs
        // onCreateView to have run first.
        cityList = finder.findViewById(R.id.rv_cities);
        cityList.setHasFixedSize(true);
        cityList.addItemDecoration(new DividerItemDecoration(getActivity()));
    }


    @Override
    protected final void showCities(final List<City> cities)
    {
        // loadCities calls this from a background task, so the adapter is built on the UI thread
        // instead.
        UiThreadRunner.runTask("", new Runnable()
        {
            @Override
            public final void run()
            {
                IntroCityFragment.super.showCities(cities);
            }
        });
    }


    // Loads the cities off the UI thread.
    @Override
    protected final void loadCities()
    {
        BackgroundTasks.submit(new BackgroundTasks.BackgroundTask("", "")
        {
            @Override
            public final void execute()
            {
                try
                {
                    IntroCityFragment.super.loadCities();
                }
                catch (Throwable throwable)
                {
                    // Any Throwable, not only the IOException the superclass catches, goes to the
                    // default uncaught handler instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
