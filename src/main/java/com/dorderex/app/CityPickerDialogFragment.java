/*
 * Concrete city picker that looks up its views through ViewInjector and moves work onto the right
 * threads. onCreate installs this fragment's own notifier, registers itself, sets the title,
 * starts loading, and then restores the previous notifier. Later, onViewCreated fires
 * onViewChanged, which assigns recyclerView and loadingView. loadCities runs on a background task,
 * while showForCity, bindAdapter and setLoading hop to the UI thread. onDestroyView clears the
 * view fields, so a late background load stops at bindAdapter()'s null check.
 */
package com.dorderex.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.api.models.City;

public final class CityPickerDialogFragment extends CityPickerDialog implements HasViews, OnViewChangedListener {

    private View contentView;
    private final ViewInjector onViewChangedNotifier = new ViewInjector();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // register this fragment for view changes while it is being created
        ViewInjector previousNotifier = ViewInjector.replaceNotifier(onViewChangedNotifier);
        Resources res = getActivity().getResources();
        // Registration happens while this fragment's notifier is installed; the previous notifier
        // is put back at the end of onCreate.
        ViewInjector.registerOnViewChangedListener(this);
        title = res.getString(R.string.intro_city_heading);
        // Loading starts before any view exists, because the fetch runs in the background and
        // binding waits on recyclerView.
        refresh();
        super.onCreate(savedInstanceState);
        ViewInjector.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no content view (before onCreateView or after onDestroyView), every lookup yields
        // null.
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Uses the superclass view if it supplies one; otherwise the city list layout is inflated
        // without being attached to container.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dialog_city_list_view, container, false);
        }

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references makes a fetch that finishes after destruction skip binding
        // instead of touching a dead view.
        contentView = null;
        recyclerView = null;
        loadingView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the registered listener, which is where the view fields get
        // assigned.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static CityPickerBuilder newBuilder() {
        return new CityPickerBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.rv_cities);
        loadingView = hasViews.internalFindViewById(R.id.loading);
        View cancelButton = hasViews.internalFindViewById(R.id.btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CityPickerDialogFragment.this.dismiss();
                }
            });
        }
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
    }

    // runs on the UI thread
    @Override
    public void showForCity(final FragmentManager fragmentManager, final City city) {
        // The parent call runs inside the posted runnable, so selectedCity is set then, not at the
        // moment of this call.
        UiThreadRunner.runOnUiThread("", new Runnable() {
            @Override
            public void run() {
                CityPickerDialogFragment.super.showForCity(fragmentManager, city);
            }
        });
    }

    // runs on the UI thread
    @Override
    protected void bindAdapter() {
        UiThreadRunner.runOnUiThread("", new Runnable() {
            @Override
            public void run() {
                CityPickerDialogFragment.super.bindAdapter();
            }
        });
    }

    // runs on the UI thread
    @Override
    protected void setLoading(final boolean isLoading) {
        UiThreadRunner.runOnUiThread("", new Runnable() {
            @Override
            public void run() {
                CityPickerDialogFragment.super.setLoading(isLoading);
            }
        });
    }

    // runs in the background
    @Override
    protected void loadCities() {
        // super.loadCities() blocks on the network, so it runs here in the background. Its calls
        // to setLoading and bindAdapter resolve to this class's overrides and post back to the UI
        // thread. IOException is handled inside; any other Throwable goes to the default uncaught
        // handler.
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {
            @Override
            public void execute() {
                try {
                    CityPickerDialogFragment.super.loadCities();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static final class CityPickerBuilder extends FragmentBuilder<CityPickerBuilder, CityPickerDialog> {

        /**
         * Returns the concrete fragment, typed as CityPickerDialog, with the builder's args
         * attached.
         */
        public CityPickerDialog build() {
			CityPickerDialogFragment fragment = new CityPickerDialogFragment();
			fragment.setArguments(args);
			return fragment;
        }
	}

}
