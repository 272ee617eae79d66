/*
 * Subclass of BlockingLoadingView that inflates its layout and fills the progress bar and label
 * fields. Each constructor registers the view with a private ViewInjector. onFinishInflate then
 * inflates the layout into this view and notifies that injector, and bindViews looks the two
 * children up by id through a ViewFinder.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.ViewInjector;

public final class BlockingLoadingView_ extends BlockingLoadingView
                                implements ViewFinder, InjectionTarget {

    private boolean inflated = false;
    private final ViewInjector viewChangedNotifier = new ViewInjector();

    public BlockingLoadingView_(Context context) {
        super(context);
        setUp();
    }

    public BlockingLoadingView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUp();
    }

    public BlockingLoadingView_(Context context, AttributeSet attributeSet,
                                int defStyle) {
        super(context, attributeSet, defStyle);
        setUp();
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops the layout from being inflated a second time if onFinishInflate runs
        // again. The inflate has to come before the notify so that id lookups made after it can
        // find the new children.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_blocking_loading, this);
            viewChangedNotifier.notifyViewsChanged(this);
        }
        super.onFinishInflate();
    }

    // registers this view for view binding, then restores the previous injector
    private void setUp() {
        ViewInjector previousInjector = ViewInjector.replace(viewChangedNotifier);
        ViewInjector.register(this);

        ViewInjector.replace(previousInjector);
    }

    @Override
    public final <T extends View> T findView(int id) {
        // This is an unchecked cast, and T comes from the assignment target. An id of the wrong
        // view type fails there with ClassCastException, and an absent id gives null.
        return (T) findViewById(id);
    }

    @Override
    public final void bindViews(ViewFinder finder) {
        progressBar = finder.findView(R.id.progressBar);
        loadingText = finder.findView(R.id.tv_loading_text);
    }
}
