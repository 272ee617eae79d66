/*
 * Binds a ViewInjector around the login activity's onCreate, then inflates the login layout. Each
 * setContentView overload runs injectViews again, which assigns the toolbar and calls
 * setupLoginFragment.
 */
package com.dorderex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class PorscheLoginActivity_
        extends PorscheLoginActivity
        implements ViewFinder, InjectionTarget {

    private final ViewInjector injector = new ViewInjector();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the prior injector, which is restored right after super.onCreate.
        ViewInjector previous = ViewInjector.setCurrent(injector);
        ViewInjector.bind(this);
        super.onCreate(savedInstanceState);
        ViewInjector.setCurrent(previous);
        // Inflation happens after super.onCreate, so the toolbar and the login fragment are set up
        // only once this call returns.
        setContentView(R.layout.activity_porsche_login);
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
        // toolbar must be assigned before setupLoginFragment, which passes it to
        // setSupportActionBar.
        toolbar = finder.findView(R.id.toolbar);

        // Runs after every setContentView call. A login fragment already in the container is kept.
        setupLoginFragment();
    }

}
