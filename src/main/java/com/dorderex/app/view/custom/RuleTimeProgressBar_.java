/*
 * Subclass that wires up RuleTimeProgressBar. The first onFinishInflate inflates
 * view_time_progress_bar into this layout and triggers onViewsFound, which assigns the two labels
 * and three segment views by id. Each constructor registers the instance while its own
 * ViewInjector is the current one. setTrafficRule must not be called before inflation finishes,
 * because these fields are still null until then.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class RuleTimeProgressBar_ extends RuleTimeProgressBar implements ViewFinder, InjectionTarget {
    public RuleTimeProgressBar_(final Context context) {
        super(context);
        this.initInjection();
    }

    public RuleTimeProgressBar_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initInjection();
    }

    public RuleTimeProgressBar_(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initInjection();
    }

    @Override
    public final void onFinishInflate() {
        if (!injected) {
            // Set before inflating, so a repeated call does not add the children a second time.
            injected = true;
            inflate(getContext(), R.layout.view_time_progress_bar, this);
            injector.notifyViewsFound(this);
        }
        super.onFinishInflate();
    }

    private void initInjection() {
        final ViewInjector lastViewInjector = ViewInjector.replaceCurrent(this.injector);
        ViewInjector.register(this);
        ViewInjector.replaceCurrent(lastViewInjector);
    }

    @Override
    public final <T extends View> T findView(final int viewId) {
        // The cast is unchecked: the field receiving each result must match the type of the
        // layout's view for that id.
        return (T) this.findViewById(viewId);
    }

    private boolean injected = false;
    private final ViewInjector injector = new ViewInjector();

    @Override
    public final void onViewsFound(final ViewFinder viewFinder) {
        this.fromLabel = viewFinder.findView(R.id.tv_from);
        this.toLabel = viewFinder.findView(R.id.tv_to);
        this.allProgress = viewFinder.findView(R.id.fl_all_progress);
        this.paymentProgress = viewFinder.findView(R.id.fl_payment_progress);
        this.currentProgress = viewFinder.findView(R.id.fl_current_progress);
    }
}
