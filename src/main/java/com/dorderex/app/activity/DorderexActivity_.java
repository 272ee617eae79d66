/*
 * Wires up the main map screen. onCreate binds a ViewInjector around the superclass onCreate,
 * creates the two shared managers, and then inflates the layout. Each setContentView overload runs
 * injectViews, which fills the view and fragment fields, attaches the two debug button listeners
 * and finishes setup. Map, overlay, message, marker, spot and search-result methods are passed to
 * UiThreadRunner. City loading, address search, suggestions and city-change handling are passed to
 * BackgroundTasks. In every case the wrapper calls the superclass implementation.
 */
package com.dorderex.app.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.City;
import com.dorderex.api.models.ParkingEventType;
import com.dorderex.app.BackgroundTasks;
import com.dorderex.app.DebugLogFragment;
import com.dorderex.app.GarageController;
import com.dorderex.app.DorderexSdk;
import com.dorderex.app.IconTextItem;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.ParkfinderSpot;
import com.dorderex.app.ParkingEventTask;
import com.dorderex.app.R;
import com.dorderex.app.SafeParkingSpotsOverlay;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;

import java.util.ArrayList;

public final class DorderexActivity_
        extends DorderexActivity
        implements ViewFinder, InjectionTarget {

    /**
     * Injector owned by this activity. It is made current only while the superclass onCreate runs,
     * and every setContentView overload uses it.
     */
    private final ViewInjector viewInjector = new ViewInjector();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the previous injector, and a second setCurrent call puts it back
        // after super.onCreate. The swap therefore lasts only for the superclass onCreate.
        ViewInjector previous = ViewInjector.setCurrent(viewInjector);
        ViewInjector.bind(this);

        // Shared manager instances
        parkfinderManager = SafeParkingSpotsOverlay.getInstance(this);
        // Both managers are assigned before super.onCreate, so they are already set when the
        // superclass onCreate runs.
        offstreetManager = GarageController.getInstance(this);

        super.onCreate(savedInstanceState);
        ViewInjector.setCurrent(previous);
        // Views and fragments are bound only here, after super.onCreate has returned, through the
        // setContentView override that calls injectViews.
        setContentView(R.layout.activity_dorderex);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final<T extends View> T findView(int id) {
        // The cast is unchecked. If the view is not of the type the caller assigns it to, a
        // ClassCastException surfaces at the caller; an id not in the layout gives null.
        return (T) findViewById(id);
    }

    @Override
    public final void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Every overload reinjects. A later setContentView call assigns the fields again, sets new
        // listeners, and repeats the tour call-to-action and setupViews.
        viewInjector.injectViews(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.injectViews(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        viewInjector.injectViews(this);
    }

    @Override
    public final void injectViews(ViewFinder finder) {
        // All view fields are assigned first, before the listeners and the final setup calls below
        // use them.
        debugButtonLeft = finder.findView(R.id.bt_dev_mode);
        debugButtonRight = finder.findView(R.id.bt_sim_out);
        searchBox = finder.findView(R.id.search_box);
        overlayContainer = finder.findView(R.id.main_layout);
        touchableWrapper = finder.findView(R.id.touchable_wrapper);
        overlayView = finder.findView(R.id.fragment_overlay);
        garageDetailsView = finder.findView(R.id.garage_details_view);
        ruleView = finder.findView(R.id.rule_view);
        buildInfoText = finder.findView(R.id.tv_dev_build);
        androidInfoText = finder.findView(R.id.tv_dev_android);
        realTimeSpotsToggle = finder.findView(R.id.icon_parkingspots);
        parkingSpotsLayer = finder.findView(R.id.parking_spots_container);
        offstreetToggle = finder.findView(R.id.icon_offstreet_parking);
        tourButton = finder.findView(R.id.icon_tour);
        rulesToggle = finder.findView(R.id.icon_enable_demo_mode);
        realTimeSpotIndicator = finder.findView(R.id.parking_indicator);
        coordinatorLayout = finder.findView(R.id.coordinatorLayout);
        // findView returns null when the layout has no such id. Each debug button is therefore
        // optional and gets a listener only if present.
        if (debugButtonLeft != null) {
            debugButtonLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    showRulesPanel();
                }

            });
        }
        if (debugButtonRight != null) {
            debugButtonRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    DorderexActivity activity = DorderexActivity_.this;
                    // Simulating a departure needs a stored parking spot; without one, only a
                    // toast is shown.
                    if (activity.parkingSpot != null) {
                        // Simulate leaving the current parking spot
                        Location location = new Location("gps");
                        location.setLatitude(activity.parkingSpot.getLocation().latitude);
                        location.setLongitude(activity.parkingSpot.getLocation().longitude);
                        location.setTime(System.currentTimeMillis() - 5000L);
                        location.setAccuracy(30.0F);
                        // Reports an OUT event at the stored spot's coordinates, using the SDK
                        // instance from peekInstance.
                        new ParkingEventTask(DorderexSdk.peekInstance(), ParkingEventType.OUT,
                                new LatLng(location.getLatitude(), location.getLongitude())).execute();
                        // Returning here limits the no-spot toast to the case where parkingSpot is
                        // null.
                        return;
                    }
                    Toast.makeText(activity, "no spot set!", Toast.LENGTH_SHORT).show();
                }

            });
        }
        // The map fragment is looked up in the platform fragment manager and the debug fragment in
        // the support manager. Each must be registered with the manager that looks it up.
        mapFragment = (MapFragment) getFragmentManager()
            .findFragmentById(R.id.map)
            ;
        infoPanel = (DebugLogFragment) getSupportFragmentManager()
            .findFragmentById(R.id.fragment_dev_mode)
            ;

        // These run last, after every view and fragment field above has been assigned.
        showTourCallToAction();
        setupViews();
    }

    @Override
    public final void moveCamera(final String calledFrom, final LatLng position, final boolean resetBearing, final boolean animate, final CameraCallback callback) {
        // The superclass call is wrapped in a Runnable handed to UiThreadRunner.runOnUiThread with
        // an empty tag. The parameters are final so the Runnable can capture them.
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                // The qualified super call reaches the superclass implementation, not this
                // override, so the hand-off does not loop back into itself.
                DorderexActivity_.super.moveCamera(calledFrom, position, resetBearing, animate, callback);
            }

        });
    }

    /**
     * The zoom overload is wrapped the same way as the one above, with zoom passed through
     * unchanged.
     */
    @Override
    protected final void moveCamera(final String calledFrom, final LatLng position, final float zoom, final boolean resetBearing, final boolean animate, final CameraCallback callback) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.moveCamera(calledFrom, position, zoom, resetBearing, animate, callback);
            }

        });
    }

    /**
     * Same UiThreadRunner hand-off; center and regionRadius reach the superclass unchanged.
     */
    @Override
    public final void updateOverlays(final LatLng center, final int regionRadius) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.updateOverlays(center, regionRadius);
            }

        });
    }

    /**
     * Package-private like the superclass method, and wrapped the same way.
     */
    @Override
    final void applyCityFeatures(final City city) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.applyCityFeatures(city);
            }

        });
    }

    @Override
    protected final void updateParkingSpotFromLocation(final boolean showOnMap) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.updateParkingSpotFromLocation(showOnMap);
            }

        });
    }

    @Override
    public final void showActionSnackbar(final String messageStr, final String actionBtnText, final View.OnClickListener listener) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.showActionSnackbar(messageStr, actionBtnText, listener);
            }

        });
    }

    @Override
    public final void showMessage(final int messageResId) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.showMessage(messageResId);
            }

        });
    }

    /**
     * The marker position, spot type and showOnMap flag are captured and passed to the superclass
     * inside the Runnable.
     */
    @Override
    public final void placeSpotMarker(final LatLng latLng, final VMParkingInformation.SpotType type, final boolean showOnMap) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.placeSpotMarker(latLng, type, showOnMap);
            }

        });
    }

    @Override
    protected final void selectSpot(final ParkfinderSpot spot) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.selectSpot(spot);
            }

        });
    }

    /**
     * The list is captured by reference, so changes made to it before the Runnable runs are seen
     * by the superclass.
     */
    @Override
    protected final void setSearchResults(final ArrayList<IconTextItem> searchResults) {
        UiThreadRunner.runOnUiThread("", new Runnable() {

            @Override
            public final void run() {
                DorderexActivity_.super.setSearchResults(searchResults);
            }

        });
    }

    @Override
    final void loadCity(final CityCallback callback) {
        // The superclass loadCity runs inside a BackgroundTask handed to BackgroundTasks.execute,
        // with empty strings for both constructor arguments. The callback is passed through
        // untouched.
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {

            @Override
            public final void run() {
                try {
                    DorderexActivity_.super.loadCity(callback);
                } catch (Throwable e) {
                    // Any Throwable, errors included, is forwarded to the default
                    // uncaught-exception handler together with the current thread. A failure
                    // inside the task is then reported the way an uncaught one would be, instead
                    // of ending silently.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected final void searchAddress(final String address) {
        // Same background hand-off and error forwarding as loadCity.
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {

            @Override
            public final void run() {
                try {
                    DorderexActivity_.super.searchAddress(address);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected final void searchSuggestions(final String query) {
        // Same background hand-off and error forwarding; the query string is passed as given.
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {

            @Override
            public final void run() {
                try {
                    DorderexActivity_.super.searchSuggestions(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    final void handleCityChange(final LatLng cameraTarget) {
        // The superclass city-change handling also runs through BackgroundTasks, with the same
        // error forwarding.
        BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {

            @Override
            public final void run() {
                try {
                    DorderexActivity_.super.handleCityChange(cameraTarget);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
