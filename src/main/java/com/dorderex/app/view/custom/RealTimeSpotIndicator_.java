/*
 * Subclass that supplies the base indicator's view wiring and threading. On the first
 * onFinishInflate it inflates view_real_time_spot_indicator into itself, and its ViewInjector then
 * delivers onViewsFound, which assigns countView. refresh is wrapped in a BackgroundTasks task,
 * and setNumberOfParkingSpots is run through UiThreadRunner. Instantiate this class rather than
 * the base one, because the base never assigns countView.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.BackgroundTasks;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class RealTimeSpotIndicator_ extends RealTimeSpotIndicator implements ViewFinder, InjectionTarget {
    public RealTimeSpotIndicator_(final Context context) {
        super(context);
        this.initInjection();
    }

    public RealTimeSpotIndicator_(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initInjection();
    }

    public RealTimeSpotIndicator_(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initInjection();
    }

    @Override
    public final void onFinishInflate() {
        // The injected flag stops a repeated onFinishInflate from inflating the layout again and
        // adding duplicate children.
        if (!injected) {
            this.injected = true;
            inflate(getContext(), R.layout.view_real_time_spot_indicator, this);
            this.injector.notifyViewsFound(this);
        }
        super.onFinishInflate();
    }

    private void initInjection() {
        // This instance's injector is made current only for the register call, and the previous
        // current injector is put back right after.
        final ViewInjector lastViewInjector = ViewInjector.replaceCurrent(this.injector);
        ViewInjector.register(this);
        ViewInjector.replaceCurrent(lastViewInjector);
    }

    @Override
    public final <T extends View> T findView(final int viewId) {
        // The cast is unchecked: the receiving field's type must match the view with that id, or a
        // ClassCastException is thrown at the assignment.
        return (T)this.findViewById(viewId);
    }

    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so injector is already set when initInjection runs.
     */
    private boolean injected = false;
    private final ViewInjector injector = new ViewInjector();

    @Override
    public final void onViewsFound(final ViewFinder viewFinder) {
        this.countView = viewFinder.findView(R.id.tv_number);
    }

    @Override
    protected final void setNumberOfParkingSpots(final int spotCount) {
        com.dorderex.app.UiThreadRunner.runTask("", new Runnable() {
            @Override
            public final void run() {
                // The base method runs inside this runnable, so the text and visibility changes
                // happen wherever UiThreadRunner executes it.
                RealTimeSpotIndicator_.super.setNumberOfParkingSpots(spotCount);
            }
        });
    }

    @Override
    public final void refresh() {
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {
            @Override
            public final void execute() {
                try {
                    RealTimeSpotIndicator_.super.refresh();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
