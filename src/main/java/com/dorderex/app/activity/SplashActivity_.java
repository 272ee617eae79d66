/*
 * Makes the splash window fullscreen and binds a ViewInjector around the splash onCreate. It then
 * inflates the splash layout, and in injectViews lets a tap on the splash image navigate at once.
 */
package com.dorderex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class SplashActivity_
        extends SplashActivity
        implements ViewFinder, InjectionTarget {

    private final ViewInjector injector = new ViewInjector();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ViewInjector previous = ViewInjector.setCurrent(injector);
        ViewInjector.bind(this);
        // The fullscreen flag is set before the superclass onCreate and before any content view is
        // set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ViewInjector.setCurrent(previous);
        // Inflating after super.onCreate means the timed navigation is already posted when the tap
        // listener is attached.
        setContentView(R.layout.activity_splash);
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
        // Skip the splash delay when the user taps the image
        {
            View view = finder.findView(R.id.splash_image);
            // findView returns null when the layout has no splash image; the screen then navigates
            // only on the timer.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        // Removing the pending Runnable first stops the timer from calling
                        // navigateNext a second time after the tap.
                        handler.removeCallbacks(navigateRunnable);
                        try {
                            // A class that cannot be loaded is printed, as in the timed path.
                            navigateNext();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        }
    }

}
