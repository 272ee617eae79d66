/*
 * Binds a ViewInjector around the settings activity's onCreate and inflates its layout. On each
 * setContentView it assigns the toolbar and coordinator layout, then calls
 * setupToolbarAndFragment. showSnackbar is rerouted through UiThreadRunner.
 */
package com.dorderex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class PreferenceActivity_
        extends PreferenceActivity
        implements ViewFinder, InjectionTarget {

    private final ViewInjector injector = new ViewInjector();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ViewInjector previous = ViewInjector.setCurrent(injector);
        ViewInjector.bind(this);
        super.onCreate(savedInstanceState);
        ViewInjector.setCurrent(previous);
        // Inflating after super.onCreate means the toolbar, Snackbar and fragment are prepared
        // only once this call returns.
        setContentView(R.layout.activity_preference);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final<T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        injector.injectViews(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.injectViews(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        injector.injectViews(this);
    }

    @Override
    public final void injectViews(ViewFinder finder) {
        toolbar = finder.findView(R.id.toolbar);
        coordinatorLayout = finder.findView(R.id.coordinatorLayout);

        // Called after both fields are assigned, because setup needs the toolbar and the Snackbar
        // anchor. Each setContentView call repeats it and replaces the fragment in the content
        // frame.
        setupToolbarAndFragment();
    }

    @Override
    public final void showSnackbar(final int resourceId) {
        // The superclass showSnackbar is wrapped in a Runnable for UiThreadRunner. The qualified
        // super call avoids calling this override again.
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                PreferenceActivity_.super.showSnackbar(resourceId);
            }

        });
    }

}
