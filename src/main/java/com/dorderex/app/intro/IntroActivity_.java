/*
 * Adds view binding and UI-thread dispatch to IntroActivity. onCreate makes this activity's
 * injector current, registers it, sets the window fullscreen, runs the superclass, restores the
 * previous injector and then sets the intro layout. Each setContentView overload notifies the
 * injector, which calls injectViews to bind the pager, indicator, labels and intercept view, wire
 * the next and skip clicks, and then run updateTouchIntercept and setupPager. The loading, error
 * and toast methods post their superclass versions through UiThreadRunner, so callers on other
 * threads can use them.
 */
package com.dorderex.app.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

/**
 * IntroActivity is a ViewPager based activity that displays the intro.
 */
public final class IntroActivity_ extends IntroActivity implements ViewFinder, InjectionTarget {
    /**
     * Helper for view injection
     */
    private final ViewInjector injector = new ViewInjector();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ViewInjector previousInjector = ViewInjector.replaceCurrent(injector);
        ViewInjector.registerTarget(this);
        // make app fullscreen
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ViewInjector.replaceCurrent(previousInjector);
        // Runs after the previous injector has been restored. The overridden setContentView
        // notifies this activity's own injector field directly, so binding still happens here.
        setContentView(R.layout.intro_activity);
    }

    @Override
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so a view of the wrong type only fails with a ClassCastException
        // where the caller assigns the result.
        return (T) findViewById(id);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewsChanged(this);
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewsChanged(this);
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        injector.notifyViewsChanged(this);
    }

    @Override
    public void injectViews(ViewFinder finder) {
        this.pageIndicator = finder.findView(R.id.indicator_default);
        this.viewPager = finder.findView(R.id.viewpager_default);
        this.container = finder.findView(R.id.viewpager_container);
        this.loadingView = finder.findView(R.id.loading);
        this.nextText = finder.findView(R.id.tv_next);
        this.skipText = finder.findView(R.id.tv_skip);
        this.touchInterceptView = finder.findView(R.id.intercept_action_down);
        // The null checks let a layout without these labels bind without failing. Next moves one
        // page forward, or finishes on the last page; skip finishes at once.
        if (nextText != null) {
            nextText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProceed();
                }
            });
        }
        if (skipText != null) {
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishIntro();
                }
            });
        }

        // Both calls need the fields bound above. setupPager uses the pager and the indicator, and
        // its page listener uses the next and skip labels.
        updateTouchIntercept();
        setupPager();
    }


    @Override
    public void hideLoadingAndEnableReminders() {
        // Posted through UiThreadRunner so the view change and the preference write run on the UI
        // thread even when a background task calls this.
        UiThreadRunner.post("", new Runnable() {
            @Override
            public void run() {
                IntroActivity_.super.hideLoadingAndEnableReminders();
            }
        });
    }

    @Override
    public void showLoading(final int messageResId) {
        UiThreadRunner.post("", new Runnable() {
            @Override
            public void run() {
                IntroActivity_.super.showLoading(messageResId);
            }
        });
    }

    @Override
    public void handleError(final Exception e) {
        // The pages report errors from their background tasks; the dialog, toast and finishIntro
        // must run on the UI thread.
        UiThreadRunner.post("", new Runnable() {
            @Override
            public void run() {
                IntroActivity_.super.handleError(e);
            }
        });
    }

    @Override
    protected void showToast(final int msgResId) {
        UiThreadRunner.post("", new Runnable() {
            @Override
            public void run() {
                IntroActivity_.super.showToast(msgResId);
            }
        });
    }

}
