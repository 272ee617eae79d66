/*
 * Subclass of InterceptActionDownView that inflates its layout into itself when inflation finishes
 * and offers lookup of child views by id through ViewFinder. Its setUp installs its own
 * ViewInjector and puts the previous one back straight away, without registering.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class InterceptActionDownView_ extends InterceptActionDownView
        implements ViewFinder {
    private boolean inflated = false;
    private final ViewInjector viewChangedNotifier = new ViewInjector();

    public InterceptActionDownView_(Context context) {
        super(context);
        setUp();
    }

    public InterceptActionDownView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUp();
    }

    public InterceptActionDownView_(Context context, AttributeSet attributeSet,
                                    int defStyle) {
        super(context, attributeSet, defStyle);
        setUp();
    }

    @Override
    public final void onFinishInflate() {
        // The flag stops a repeated onFinishInflate from adding the layout's children a second
        // time.
        if (!inflated) {
            inflated = true;
            inflate(getContext(),
                    R.layout.view_intercept_action_down, this);
            viewChangedNotifier.notifyViewsChanged(this);
        }
        super.onFinishInflate();
    }

    private void setUp() {
        ViewInjector previousInjector = ViewInjector
                .replace(viewChangedNotifier);
        ViewInjector.replace(previousInjector);
    }

    @Override
    public final <T extends View> T findView(int id) {
        // The caller's assignment type decides this unchecked cast, and an absent id returns null.
        return (T) findViewById(id);
    }
}
