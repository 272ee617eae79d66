/*
 * Subclass of GarageDetailsView that inflates the garage layout, binds its labels and icon, wires
 * the navigate button and wraps the drawer callbacks. Constructors register the view with a
 * private ViewInjector. onFinishInflate inflates the layout once and notifies that injector, and
 * bindViews fills the fields through a ViewFinder.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.R;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.ViewInjector;

public final class GarageDetailsView_ extends GarageDetailsView
                                implements ViewFinder, InjectionTarget {

    private boolean inflated = false;
    private final ViewInjector viewChangedNotifier = new ViewInjector();

    public GarageDetailsView_(Context context) {
        super(context);
        setUp();
    }

    public GarageDetailsView_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUp();
    }

    public GarageDetailsView_(Context context, AttributeSet attributeSet,
                              int defStyle) {
        super(context, attributeSet, defStyle);
        setUp();
    }

    @Override
    public final void onFinishInflate() {
        // The guard keeps a second onFinishInflate from inflating the layout again. Inflation
        // comes before the notify so that id lookups made after it find the children.
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_garage_detais, this);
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
        // This is an unchecked cast, and the result type comes from the assignment target. An id
        // of the wrong view type fails there with ClassCastException, and an absent id gives null.
        return (T) findViewById(id);
    }

    @Override
    public final void bindViews(ViewFinder finder) {
        distanceToUserView = finder.findView(R.id.tv_distance_to_user);
        distanceTimeView = finder.findView(R.id.tv_distance_time);
        addressView = finder.findView(R.id.tv_address);
        iconView = finder.findView(R.id.iv_icon);

        {
            View view = finder.findView(R.id.iv_navigate);
            // The navigate button is optional; a layout without it simply gets no directions
            // action.
            if (view != null){
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // opens Google Maps directions from the user to the garage
                        GarageDetailsView garageView = GarageDetailsView_.this;
                        Context context = garageView.getContext();
                        // Opens a maps directions URL whose saddr is the user's last
                        // latitude,longitude and whose daddr is the garage's, for example
                        // saddr=52.1,4.3&daddr=52.2,4.4. If the context, the garage location or
                        // the last user location is null, the click does nothing.
                        if (context != null) {
                            Location garageLocation = garageView.getGarageLocation();
                            if (garageLocation != null) {
                                Location userLocation = LocationProvider.getLastLocation();
                                if (userLocation != null) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://maps.google.com/maps?saddr=" + userLocation.getLatitude() + ","
                                            + userLocation.getLongitude() + "&daddr=" + garageLocation.getLatitude() + ","
                                            + garageLocation.getLongitude())));
                                }
                            }
                        }
                    }
                });
            }
        }
        // Layout editor previews skip this step. Outside them, the view is set as its own interact
        // listener.
        if (!isInEditMode()) {
            this.setOnInteractListener(this);
        }
    }

    @Override
    public final void expand() {
        // The parent's expand is not called here directly but from the Runnable given to
        // UiThreadRunner.runTask with an empty string. collapse, notifyOpened and onPreOpen below
        // wrap their parent methods the same way.
        UiThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                GarageDetailsView_.super.expand();
            }
        });
    }

    @Override
    public final void collapse() {
        UiThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                GarageDetailsView_.super.collapse();
            }
        });
    }

    @Override
    public final void notifyOpened() {
        UiThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                GarageDetailsView_.super.notifyOpened();
            }
        });
    }

    @Override
    public final void onPreOpen() {
        UiThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                GarageDetailsView_.super.onPreOpen();
            }
        });
    }
}
