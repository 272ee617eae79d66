/*
 * Runs the main map screen, tying the Google map, search box, drawer toggles and overlay menu to
 * the parking models and to values kept in PreferenceStore. Lifecycle callbacks start and stop
 * real-time spot polling, garage clusters, location tracking and the shared Google API client.
 * onMapInitialized and setupMapListeners install the map's click, camera and location listeners.
 * Taps on the map, markers and search results all lead to showSpot, showLocation or
 * showRealTimeSpot, which place a marker through placeSpotMarker and open the rule panel. The
 * parkingSpot field mirrors the stored car location, userSpot holds the last tapped, searched or
 * located point, and results of started activities return to onActivityResult by request code.
 */
package com.dorderex.app.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorderex.api.models.City;
import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.api.models.W3WAutocompleteResult;
import com.dorderex.api.models.W3wLocation;
import com.dorderex.api.models.W3wSuggestion;
import com.dorderex.api.models.response.CityResponse;
import com.dorderex.app.Analytics;
import com.dorderex.app.AnalyticsIds;
import com.dorderex.app.ApiClient;
import com.dorderex.app.AppDialog;
import com.dorderex.app.AppInitializer;
import com.dorderex.app.ApplicationSetup;
import com.dorderex.app.CustomTab;
import com.dorderex.app.DimensionUtils;
import com.dorderex.app.ErrorReporter;
import com.dorderex.app.ExplanationDialog;
import com.dorderex.app.IconTextItem;
import com.dorderex.app.DebugLogFragment;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.LocationSettingsDialog;
import com.dorderex.app.MapRulesTour;
import com.dorderex.app.MessageDialog;
import com.dorderex.app.NoInternetDialog;
import com.dorderex.app.NotificationHelper;
import com.dorderex.app.OffstreetParkingController;
import com.dorderex.app.DorderexApp;
import com.dorderex.app.DorderexConfig;
import com.dorderex.app.DorderexSdk;
import com.dorderex.app.ParkfinderSpot;
import com.dorderex.app.ParkfinderTour;
import com.dorderex.app.ParkfinderTourDefault;
import com.dorderex.app.ParkingSpotsOverlay;
import com.dorderex.app.PartnerDeviceCheck;
import com.dorderex.app.PermissionChecks;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.RulesContextTour;
import com.dorderex.app.SpeechBubble;
import com.dorderex.app.UiTour;
import com.dorderex.app.activity.viewmodel.VMMap;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;
import com.dorderex.app.tour.TourGuideActivity_;
import com.dorderex.app.view.GarageDetailsView;
import com.dorderex.app.view.OverlayView;
import com.dorderex.app.view.RuleView;
import com.dorderex.app.view.custom.BaseDrawer;
import com.dorderex.app.view.custom.DrawerIcon;
import com.dorderex.app.view.custom.GotoMyCarImageButton;
import com.dorderex.app.view.custom.RealTimeSpotIndicator;
import com.dorderex.app.view.custom.TouchableWrapper;
import com.quinny898.library.persistentsearch.SearchBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for main application.
 */
public class DorderexActivity extends MapBaseActivity implements NoInternetDialog.RetryListener, BaseDrawer.OnDrawerChangeListener {
    private static final String TAG = "DorderexActivity";
    /**
     * Set in onCreate to the most recently created activity and handed out by getInstance; it
     * stays null until the first onCreate runs.
     */
    private static DorderexActivity instance;
    /**
     * These keys resolve to names such as "DorderexActivity.coordinates" and
     * "DorderexActivity.zoom".
     */
    public final static String COORDINATES_KEY = DorderexActivity.class.getSimpleName() + ".coordinates";
    public final static String ZOOM_KEY = DorderexActivity.class.getSimpleName() + ".zoom";
    public static final String REQUEST_OUTSIDE_SERVICE_AREA_KEY = DorderexActivity.class.getSimpleName() + ".request_outside_service_area";

    protected RealTimeSpotIndicator realTimeSpotIndicator;
    protected CoordinatorLayout coordinatorLayout;
    /**
     * Draws real-time parking spot markers. Its polling is started and stopped by
     * applyCityFeatures, toggleRealTimeSpots and onPause, and setupViews gives it a callback that
     * supplies the map.
     */
    protected ParkingSpotsOverlay parkfinderManager;
    /**
     * Holds the garage clusters. refreshClusters(true) shows them and refreshClusters(false) hides
     * them, and its clusterManager receives camera changes and every marker click not taken by the
     * spot, parking or user markers.
     */
    protected OffstreetParkingController offstreetManager;
    /**
     * The four tour fields stay null until onActivityResult starts the matching tour after the
     * tour guide returns; onResume resumes whichever of them exist.
     */
    protected MapRulesTour mapRulesTour;
    private BroadcastReceiver tokenSentReceiver;
    private ParkfinderTour parkfinderTour;
    private RulesContextTour rulesContextTour;
    private UiTour uiTour;
    protected FrameLayout overlayContainer;
    protected TouchableWrapper touchableWrapper;
    protected OverlayView overlayView;
    protected DebugLogFragment infoPanel;
    protected GarageDetailsView garageDetailsView;
    protected RuleView ruleView;
    protected TextView buildInfoText;
    protected TextView androidInfoText;
    protected DrawerIcon realTimeSpotsToggle;
    protected View parkingSpotsLayer;
    protected DrawerIcon offstreetToggle;
    protected DrawerIcon tourButton;
    protected DrawerIcon rulesToggle;
    TextView infoText = null;

    /**
     * Handles the result delivered under request code 1234 by onActivityResult. On RESULT_OK each
     * recognized phrase becomes a search result without an icon; any other result code is ignored.
     */
    protected void onResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // fill the search results with the strings the recognizer heard
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

            ArrayList<IconTextItem> results = new ArrayList<>(matches.size());
            for (String match : matches) {
                results.add(new IconTextItem(match, null));
            }

            hideKeyboard();
            // The flag is cleared first so that setSearchResults shows this list instead of
            // dropping it after an earlier empty list.
            noSearchResults = false;
            setSearchResults(results);
        }
    }
    /**
     * Shows a speech bubble next to the tour button once per installation: 5 seconds after the
     * button's next layout pass, and it is dismissed 10 seconds after that. Tapping the bubble
     * clicks the tour button.
     */
    final void showTourCallToAction() {
        if (PreferenceStore.getBoolean("tour_call_to_action_already_shown", false))
            return;

        // The flag is stored before the bubble is built, so the bubble is never offered again,
        // even if the activity goes away before the delayed show runs.
        PreferenceStore.putBoolean("tour_call_to_action_already_shown", true);

        SpeechBubble.Builder builder = new SpeechBubble.Builder(getBaseContext());
        builder.text = getString(R.string.tour_call_to_action);
        builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        builder.width = DimensionUtils.dpToPx(getBaseContext(), 130.0f);
        builder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tourButton.performClick();
            }
        };
        tooltip = builder.build();
        // The bubble is positioned relative to tourButton, so showing waits for a layout pass that
        // gives the button its size; tourButton.getHeight() / 2 centres the tip vertically on it.
        tourButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // tooltip is checked again inside each delayed runnable because the field
                        // is shared with the tours, which receive it in onActivityResult.
                        if (null != tooltip) {
                            tooltip.show(coordinatorLayout, tourButton, DimensionUtils.dpToPx(getBaseContext(), -5.0f), tourButton.getHeight() / 2);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != tooltip)
                                        tooltip.dismiss(2000);
                                }
                            }, 10000);
                        }
                    }
                }, 5000);
                // The layout listener removes itself after its first call, so the delayed show is
                // scheduled only once no matter how often the layout changes.
                tourButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    /**
     * Returns the activity stored by the latest onCreate, or null if none has been created.
     */
    public static DorderexActivity getInstance() {
        return instance;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so any views and state it sets up exist before this method
        // uses them.
        super.onCreate(savedInstanceState);
        tokenSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                sharedPreferences.getBoolean("sent_token_to_server", false);
            }
        };

        instance = this;

        // The fine location permission is requested here only when the activity was not opened
        // from the intro and the permission is missing. The answer comes back to
        // onRequestPermissionsResult with request code 1.
        if (!getIntent().getBooleanExtra("com.dorderex.key.called_from_intro", false) && !PermissionChecks.hasFineLocationPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
        }

        // An intent that carries a push notification type shows its message dialog straight away
        // on a cold start; onNewIntent does the same for intents delivered later.
        handlePushNotification(getIntent());

        // Only the presence of the extra is tested, so the disclaimer appears whenever the intro
        // sets it, whatever its boolean value.
        if (getIntent().hasExtra("com.dorderex.key.called_from_intro")) {
            new AppDialog.Builder(this)
                    .setTitle(R.string.dialog_title_we_re_not_perfect_disclaimer).setMessage(R.string.dialog_body_we_re_not_perfect_disclaimer)
                    .setCancelable(false)
                    .setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }


        // AppInitializer runs last, after the permission request, the push dialog and the
        // disclaimer have been queued.
        AppInitializer.init(this);

    }
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onResume() {
        // Resumes what onPause stopped: real-time polling, the parking marker and the garage
        // clusters. It also reapplies the city's features.
        super.onResume();

        // Location tracking is stopped on every resume when PartnerDeviceCheck reports a partner
        // device; onRequestPermissionsResult and onReminderToggled check the same condition before
        // starting it.
        if (PartnerDeviceCheck.isPartnerDevice(this)) {
            DorderexSdk.peekInstance().stopTracking("Partner IMEI");
        }
        int screenId = AnalyticsIds.mainScreen;
        Analytics.trackEvent();
        AppEventsLogger.activateApp(this);

        overlayView.bindClickListeners();

        // onPause removes and nulls the parking marker, so it is rebuilt here from the stored
        // location without moving the camera.
        updateParkingSpotFromLocation(false);
        realTimeSpotIndicator.setPolling(true);
        realTimeSpotIndicator.refresh();

        // Garage clusters come back only when the user's offstreet toggle preference is on;
        // onPause hid them unconditionally.
        offstreetManager.refreshClusters(PreferenceStore.isOverlayToggleOffstreet());

        // With no stored city, loadCity fetches one and applies its features through the callback.
        // When the fetch yields no city or throws, applyCityFeatures is not called on this resume.
        City city = PreferenceStore.getCity();
        if (null == city) {
            loadCity(new CityCallback() {
                @Override
                public void onCityLoaded(City city) {
                    applyCityFeatures(city);
                }
            });
        }
        else {
            applyCityFeatures(city);
        }

        // Each running tour is resumed so that it can continue after the user returns to the
        // screen.
        if (null != mapRulesTour)
            mapRulesTour.resume();
        if (null != rulesContextTour)
            rulesContextTour.resume();
        if (null != parkfinderTour)
            parkfinderTour.resume();
        if (null != uiTour)
            uiTour.resume();
    }
    /**
     * Makes the map interactive: it shows the overlay, search box and rule view, optionally
     * centres on the current location labelled with userMsg, enables scroll and zoom gestures and
     * installs the click listeners. The map keeps one listener of each kind, so these replace any
     * set earlier, including those from onMapInitialized.
     */
    public final void setupMapListeners(String userMsg, boolean showCurrentLocation) {
        overlayView.setVisibility(View.VISIBLE);

        // The tour button opens the tour guide under request code 1003; the chosen tour comes back
        // through onActivityResult.
        tourButton.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isActivated) {
                final Intent tourGuideIntent = new Intent(DorderexActivity.this, TourGuideActivity_.class);
                startActivityForResult(tourGuideIntent, 1003);
            }
        });

        // The current location is shown only when the caller asks for it and a location is known;
        // the marker is not drawn because showSpot is called with showOnMap false.
        Location mLocation = getCurrentLocation();
        if (showCurrentLocation && mLocation != null) {
            showSpot(userMsg, LocationProvider.toLatLng(mLocation), VMParkingInformation.SpotType.USER_SPOT, false, true);
        }

        searchBox.setVisibility(View.VISIBLE);
        ruleView.setVisibility(View.VISIBLE);
        overlayView.bindClickListeners();

        tourButton.setActivated(false);

        // Long presses are treated the same way as taps, both calling onMapClicked.
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onMapClicked(latLng);
            }

        });
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng position) {
                onMapClicked(position);
            }
        });

        googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                ruleView.showRuleForPolyline(polyline);
            }
        });
        googleMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                ruleView.showRuleForCircle(circle);
            }
        });
        // Returning true marks the click as handled by this listener; false is returned only for a
        // null marker.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker != null) {
                    overlayView.updateMyCarButton();

                    // Real-time spot markers come first. The explanation dialog is shown on the
                    // first spot click only, guarded by a preference flag, and every spot click is
                    // logged to Firebase before the spot is selected and its rules are shown.
                    if (parkfinderManager.isSpotMarker(marker)) {
                        ParkfinderSpot spot = parkfinderManager.getSpot(marker);
                        if (spot != null) {
                            if (!PreferenceStore.getBoolean("parkfinder_example_dialog_already_shown", false)) {
                                new ExplanationDialog();
                                ExplanationDialog.builder().build().show(getSupportFragmentManager(), "parkfinder_example_dialog");
                                PreferenceStore.putBoolean("parkfinder_example_dialog_already_shown", true);
                            }
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getBaseContext());
                            mFirebaseAnalytics.logEvent("realtime_parkingspot_clicked", null);

                            parkfinderManager.onSpotClicked(spot, getCurrentLocation(), marker.getPosition());
                            showRealTimeSpot(marker.getPosition(), VMParkingInformation.SpotType.PARKFINDER_SPOT, spot.realTimeSpot);
                        }
                    }
                    else if (parkingSpot != null && marker.equals(parkingSpot.getMarker()) || userSpot != null && marker.equals(userSpot.getMarker())) {
                        // This branch runs only for the parking or the user marker; the outer
                        // condition groups as (parking match) || (user match) because && binds
                        // tighter than ||. A click on the parking marker also switches the car
                        // button to its delete state.
                        if (parkingSpot != null && marker.equals(parkingSpot.getMarker())){
                            showLocation(marker.getPosition(), VMParkingInformation.SpotType.PARKING_SPOT, true);
                            overlayView.setGotoMyCarButtonState(GotoMyCarImageButton.State.DELETE);
                        }
                        else if (userSpot != null && marker.equals(userSpot.getMarker()))
                            showLocation(marker.getPosition(), VMParkingInformation.SpotType.USER_SPOT, true);
                    }

                    else {
                        // let the cluster manager handle all other markers
                        offstreetManager.clusterManager.onMarkerClick(marker);
                    }

                    // Consumed clicks return true even when the spot lookup returned null.
                    return true;
                }

                return false;
            }
        });
    }
    /**
     * Receives the city picked by loadCity. It is called only when a city was found.
     */
    public interface CityCallback {
        void onCityLoaded(City city);
    }
    /**
     * Fetches the city list from the backend and takes its first entry, stores it in
     * PreferenceStore and passes it to the callback. An empty or null list, or any exception,
     * which is only logged, leaves the stored city unchanged and the callback uncalled. The
     * callback runs on the calling thread before loadCity returns.
     */
    void loadCity(CityCallback cb) {
        try {
            List<City> cityList = ApiClient.BackendApi.getCity().getList();
            if (null != cityList && cityList.size() > 0) {
                City city = cityList.get(0);
                PreferenceStore.setCity(city);
                cb.onCityLoaded(city);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Shows or hides the garage, real-time spot and news features according to the city's feature
     * flags. A null city counts as supporting none of them, so everything is hidden.
     */
    void applyCityFeatures(City city) {
        boolean offstreetParkingSupported = (city != null) && city.isFeatureSupported(City.CityFeature.OFFSTREET);
        if (offstreetParkingSupported) {
            offstreetToggle.setVisibility(View.VISIBLE);

            // Garages for the city's id are loaded, and the clusters are refreshed once loading
            // ends, using the offstreet preference at that time.
            offstreetManager.loadGarages(city.getCityId(), new OffstreetParkingController.LoadCallback() {
                @Override
                public void onLoaded() {
                    offstreetManager.refreshClusters(PreferenceStore.isOverlayToggleOffstreet());
                }
            });
        } else {
            // Without offstreet support the toggle is deactivated as well as hidden, so a later
            // city that supports it starts with the toggle off.
            offstreetToggle.setActivated(false);
            offstreetToggle.setVisibility(View.GONE);
        }

        boolean realtimeParkingSupported = (city != null) && city.isFeatureSupported(City.CityFeature.PARKINGSPOTS_V2);
        // For a city with real-time spots the cached spots are dropped before any refresh, so
        // markers from the previous city do not stay. Polling starts only when the user has the
        // feature enabled.
        if (realtimeParkingSupported) {
            parkingSpotsLayer.setVisibility(View.VISIBLE);
            realTimeSpotIndicator.refresh();

            // drop all cached spots before showing new ones
            parkfinderManager.resetSpotCache();

            if (PreferenceStore.isRealTimeSpotsEnabled()) {
                parkfinderManager.refresh();
                parkfinderManager.startPolling();
                realTimeSpotIndicator.setPolling(true);
            }
        }
        else {
            // Without real-time support, polling stops and the spot markers are cleared along with
            // the layer and the indicator's polling.
            parkfinderManager.stopPolling();
            parkfinderManager.clearMarkers();

            parkingSpotsLayer.setVisibility(View.GONE);
            realTimeSpotIndicator.setPolling(false);
        }

        // News support is passed on as a plain boolean, false for a null city.
        overlayView.setNewsSupported((city != null) && city.isFeatureSupported(City.CityFeature.NEWS));
    }
    /**
     * Rebuilds the parking marker from the location saved in PreferenceStore; nothing happens when
     * no spot is saved. With showOnMap true it goes through showLocation, which also updates
     * overlays and the rule panel. Otherwise only the marker is redrawn.
     */
    protected void updateParkingSpotFromLocation(boolean showOnMap) {
        Location spot = PreferenceStore.getParkingSpotLocation();
        if (spot != null) {
            LatLng parkingSpotPos = new LatLng(spot.getLatitude(), spot.getLongitude());
            if (showOnMap) {
                showLocation(parkingSpotPos, VMParkingInformation.SpotType.PARKING_SPOT, true);
            } else {
                // The old marker is removed before a new model replaces the field, so two markers
                // are never left on the map.
                if (parkingSpot != null) {
                    parkingSpot.removeMarker();
                }
                parkingSpot = new VMParkingInformation(parkingSpotPos, VMParkingInformation.SpotType.PARKING_SPOT);
                parkingSpot.showOnMap(googleMap);
            }
        }
    }
    @Override
    protected void onPause() {
        // Undoes the work of onResume. Polling stops, the parking marker is removed and its model
        // discarded, and garage clusters are hidden whatever the preference says.
        super.onPause();

        AppEventsLogger.deactivateApp(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenSentReceiver);

        realTimeSpotIndicator.setPolling(false);
        // Parkfinder polling runs only while the feature is enabled, so stopping it is limited to
        // that case.
        if (PreferenceStore.isRealTimeSpotsEnabled()) {
            parkfinderManager.stopPolling();
        }

        if (parkingSpot != null) {
            parkingSpot.removeMarker();
            parkingSpot = null;
        }

        offstreetManager.refreshClusters(false);
    }
    /**
     * Moves the camera to a search or car position and shows its marker, without keeping the
     * follow mode, because followingLocation is false.
     */
    private void showNamedLocation(String name, final LatLng position, VMParkingInformation.SpotType type) {
        showSpot(name, position, type, true, false);
    }
    /**
     * Moves the camera to position and, once moveCamera reports onFinished, places the marker and
     * opens the rules for it. A null map or null position does nothing. name is passed on to
     * moveCamera as a label; showOnMap and followingLocation go on to showSpotOnMap.
     */
    public final void showSpot(String name, final LatLng position, final VMParkingInformation.SpotType type, final boolean showOnMap, final boolean followingLocation) {
        if (googleMap == null) {
            return;
        }
        if (position == null) {
            return;
        }
        // The marker and rule panel are updated in the camera callback, after the move, and not
        // straight away.
        moveCamera(name, position, false, true, new CameraCallback() {
            @Override
            public void onFinished() {
                showSpotOnMap(position, type, showOnMap, null, followingLocation);
            }
        });
    }
    /**
     * Same as showSpot without moving the camera and without keeping follow mode.
     */
    public final void showLocation(LatLng position, VMParkingInformation.SpotType type, boolean showOnMap) {
        showSpotOnMap(position, type, showOnMap, null, false);
    }
    /**
     * Shows the rules for a real-time spot without drawing its own marker; the spot's data reaches
     * the rule view.
     */
    public final void showRealTimeSpot(LatLng position, VMParkingInformation.SpotType type, RealTimeSpot realTimeSpot) {
        showSpotOnMap(position, type, false, realTimeSpot, false);
    }
    /**
     * Shared by showSpot, showLocation and showRealTimeSpot. It places or removes the marker,
     * updates the overlays, collapses the garage panel and opens the rule panel at position,
     * passing the same value, 70, to updateOverlays and showRules.
     */
    private void showSpotOnMap(final LatLng position, final VMParkingInformation.SpotType type, boolean showOnMap, RealTimeSpot realTimeSpot, boolean followingLocation) {
        placeSpotMarker(position, type, showOnMap);
        updateOverlays(position, 70);
        garageDetailsView.collapse();

        // Any spot shown while the camera follows the user ends follow mode, except the follow
        // updates themselves, which pass followingLocation true.
        if (!followingLocation)
            stopFollowingLocation();

        ruleView.showRules(position, 70, type, realTimeSpot, null);
    }
    Snackbar messageSnackbar;

    /**
     * Builds the short snackbar with the app's transparent primary background and white text. It
     * is created once in setupViews and reused by showMessage.
     */
    private void initMessageSnackbar() {
        messageSnackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_SHORT);
        messageSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.primary_dorderex_transparent));
        ((TextView) messageSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
    }

    Snackbar actionSnackbar;
    /**
     * The action snackbar is created on first use and reused, so its colours are set once. Each
     * call replaces the message, the action label and the click handler before showing it.
     */
    public void showActionSnackbar(String message, String action, final View.OnClickListener onClickListener) {
        if (null == actionSnackbar) {
            actionSnackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_LONG);
            actionSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.primary_dorderex_transparent));
            ((TextView) actionSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            ((TextView) actionSnackbar.getView().findViewById(R.id.snackbar_action)).setTextColor(Color.WHITE);
        }
        actionSnackbar.setText(message);
        actionSnackbar.setAction(action, onClickListener);
        actionSnackbar.show();
    }
    /**
     * Shows a string resource in the short snackbar, creating it if setupViews has not run yet.
     * Any exception is printed and the message is not shown.
     */
    public void showMessage(int resourceId){
        try {

            if (messageSnackbar == null) {
                initMessageSnackbar();
            }
            messageSnackbar.setText(resourceId);
            messageSnackbar.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Back closes one layer per press, in this order: info panel, overlay menu, garage
        // details, rule panel. Only when all are closed does the default back behaviour run.
        if (infoPanel.loaded) {
            infoPanel.hide();
        } else if (overlayView.opened) {
            overlayView.toggleOverlay();
        } else if (garageDetailsView.isExpanded()) {
            garageDetailsView.collapse();
        } else if (ruleView.isExpanded()) {
            ruleView.close();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Places a spot marker on the map for the specified location and type.
     *
     * @param latLng Location to place the marker at; nothing happens if null.
     * @param type Type of the spot marker to be placed.
     * @param showOnMap if true, the marker is shown on the map, else it is removed.
     */
    public void placeSpotMarker(final LatLng latLng, VMParkingInformation.SpotType type, boolean showOnMap) {
        // A null position returns before the switch, so the existing markers are left untouched.
        if (latLng == null) {
            return;
        }
        switch (type) {
            case USER_SPOT:
            case W3W_SEARCH_SPOT:
                // USER_SPOT and W3W_SEARCH_SPOT share the single userSpot model; the type is
                // passed only when the model is first created, and later calls just move it.
                if (userSpot != null) {
                    userSpot.setLocation(latLng);
                } else {
                    userSpot = new VMParkingInformation(latLng, type);
                }
                if (showOnMap)
                    userSpot.showOnMap(googleMap);
                else
                    userSpot.removeMarker();
                break;
            case PARKING_SPOT:
                // The parking model is reused the same way. Showing or removing its marker follows
                // showOnMap.
                if (parkingSpot != null) {
                    parkingSpot.setLocation(latLng);
                } else {
                    parkingSpot = new VMParkingInformation(latLng, type);
                }
                if (showOnMap)
                    parkingSpot.showOnMap(googleMap);
                else parkingSpot.removeMarker();

                // Placing the parking spot always removes the user marker, so the car marker is
                // not overlapped by a user marker at the same place.
                if (userSpot != null)
                    userSpot.removeMarker();

                break;

            case PARKFINDER_SPOT:
                // A real-time spot keeps its own marker, so only the user marker is removed.
                if (userSpot != null)
                    userSpot.removeMarker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both spot models and a VMMap built from the current map are stored as parcelables under
        // fixed keys, which onRestoreInstanceState reads back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_parking_spot", parkingSpot);
        outState.putParcelable("key_user_spot", userSpot);
        outState.putParcelable("key_map_viewmodel", new VMMap(googleMap));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // With saved state, both markers are redrawn and the camera returns to its saved position
        // if both the map and the saved map model exist. Without it, the camera moves to the
        // current location when one is known.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            parkingSpot = savedInstanceState.getParcelable("key_parking_spot");
            userSpot = savedInstanceState.getParcelable("key_user_spot");

            // A saved model may be null when no marker existed, so each one is drawn only if
            // present.
            if (parkingSpot != null)
                parkingSpot.showOnMap(googleMap);
            if (userSpot != null)
                userSpot.showOnMap(googleMap);

            VMMap vmMap = savedInstanceState.getParcelable("key_map_viewmodel");
            if (googleMap != null && vmMap != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(vmMap.getCameraPosition()));
            }

        } else {
            Location mLocation = getCurrentLocation();
            if (mLocation != null) {
                moveCamera( "onRestoreInstanceState", new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), false, false, null);
            }
        }
    }
    /**
     * Wires the views once the activity's views exist: touch handling, debug and demo visibility,
     * drawer toggles, snackbar, search box and the callbacks that give the spot and garage
     * controllers access to the map.
     */
    protected final void setupViews() {
        touchableWrapper.setTouchableWrapperListener(touchListener);

        // Both debug buttons and the build info texts depend on the SDK config's debugMode; the
        // rules toggle depends on demoMode.
        debugButtonLeft.setVisibility(DorderexSdk.peekInstance().config.debugMode ? View.VISIBLE : View.GONE);
        debugButtonRight.setVisibility(DorderexSdk.peekInstance().config.debugMode ? View.VISIBLE : View.GONE);

        rulesToggle.setVisibility(DorderexSdk.peekInstance().config.demoMode ? View.VISIBLE : View.GONE);
        rulesToggle.setActivated(false);
        rulesToggle.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isActivated) {
                ruleView.toggleRules();
                // The rules toggle flips the rules and then deactivates itself after 200 ms, so it
                // behaves like a push button and not a switch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rulesToggle.setActivated(false);
                    }
                }, 200);
            }
        });

        // ensure hidden
        infoPanel.getView().setVisibility(View.GONE);
        // This activity receives the rule view's open and close events through onOpened and
        // onClosed.
        ruleView.setOnDrawerChangeListener(this);

        initMessageSnackbar();


        // ApplicationSetup receives the application context, not the activity, so it cannot keep
        // this activity alive.
        ApplicationSetup.setup(getApplicationContext());

        if (DorderexSdk.peekInstance().config.debugMode) {
            buildInfoText.setText("Build " + DorderexConfig.peekInstance().versionCode + ", RELEASE");
            buildInfoText.setVisibility(View.VISIBLE);

            androidInfoText.setText("Android " + Build.VERSION.RELEASE + " / API " + Build.VERSION.SDK_INT);
            androidInfoText.setVisibility(View.VISIBLE);
        }

        overlayView.bindClickListeners();

        searchBox.setLogoText(getResources().getString(R.string.search));
        searchBox.setLogoTextColor(getResources().getColor(R.color.primary_dorderex));


        // setup floating menu event listener
        searchBox.setMenuListener(new SearchBox.MenuListener() {
            @Override
            public void onMenuClick() {
                // show/hide dorderex menu bar
                overlayView.setContainerOverlay(findViewById(R.id.container_overlay));
                overlayView.toggleOverlay();
            }
        });
        searchBox.setSearchListener(new SearchBox.SearchListener() {
            // Holds the last submitted query or chosen result title. It starts empty, so an empty
            // term-changed event is ignored.
            volatile String lastQuery = "";
            @Override
            public void onSearchOpened() {
                overlayView.hideOverlay();
            }
            @Override
            public void onSearchTermChanged(String query) {
                // A term-changed event that equals the last submitted or chosen text is ignored,
                // so filling the box with the chosen result does not start another suggestion
                // lookup.
                if (lastQuery.equals(query)) {
                    // ignore a repeated query
                    return;
                }
                // A new query's list is shown, even after an empty one.
                noSearchResults = false;
                // Suggestions are requested only from three characters on; for example "ab" asks
                // for nothing and "abc" starts a lookup.
                if (searchBox.getSearchText() != null && searchBox.getSearchText().length() >= 3) {
                    searchSuggestions(searchBox.getSearchText());
                }
            }
            @Override
            public void onSearch(String query) {
                // Submitting empties the list first and then geocodes the query; the empty list
                // sets the flag in setSearchResults.
                lastQuery = query;
                DorderexActivity.this.setSearchResults(new ArrayList<IconTextItem>());
                searchAddress(query);
                overlayView.hideOverlay();
            }
            @Override
            public void onResultClick(IconTextItem result) {
                // A chosen result is geocoded through its toString, while its title is kept as
                // lastQuery.
                lastQuery = result.title;
                DorderexActivity.this.setSearchResults(new ArrayList<IconTextItem>());
                searchAddress(result.toString());
                overlayView.hideOverlay();
            }
        });
        // end setup floating menu event listener
        Location mLocation = getCurrentLocation();
        // The camera starts at the current location when one is known, with the same call and
        // label as the restore path uses.
        if (mLocation != null) {
            moveCamera( "onRestoreInstanceState", new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), false, false, null);
        }

        // The real-time spot controller gets the map on demand and reports a selected spot back
        // through selectSpot.
        parkfinderManager.mapCallback = new ParkingSpotsOverlay.MapCallback() {
            @Override
            public GoogleMap getMap() {
                return googleMap;
            }
            @Override
            public void onSpotSelected(ParkfinderSpot selectedSpot) {
                selectSpot(selectedSpot);
            }
        };

        // The garage controller gets the map on demand and asks for a garage to be shown through
        // showGarage.
        offstreetManager.listener = new OffstreetParkingController.MapHost() {
            @Override
            public GoogleMap getMap() {
                return googleMap;
            }
            @Override
            public void showAddress(double lat, double lng, String text) {
                showGarage(lat, lng, text);
            }
        };

        // Both toggles start in the state kept in PreferenceStore, so the user's choice lasts
        // across launches.
        offstreetToggle.setActivated(PreferenceStore.isOverlayToggleOffstreet());
        offstreetToggle.enabled = false;

        realTimeSpotsToggle.setActivated(PreferenceStore.isRealTimeSpotsEnabled());
        realTimeSpotsToggle.enabled = false;

        tourButton.setActivated(false);

        // The real-time toggle acts through toggleRealTimeSpots, which reads the toggle's current
        // activated state.
        realTimeSpotsToggle.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isActivated) {
                toggleRealTimeSpots();
            }
        });

        // The offstreet toggle goes through onOverlayClosed, which holds the offstreet on and off
        // logic.
        offstreetToggle.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isActivated) {
                overlayListener.onOverlayClosed();
            }
        });

        tourButton.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean isActivated) {
                final Intent tourGuideIntent = new Intent(DorderexActivity.this, TourGuideActivity_.class);
                startActivityForResult(tourGuideIntent, 1003);
            }
        });
    }
    /**
     * Highlights the selected spot only when its details are loaded; a null spot, or one without
     * details, changes nothing.
     */
    protected void selectSpot(ParkfinderSpot selectedSpot) {
        if (selectedSpot == null) {
            return;
        }

        if (selectedSpot.details != null) {
            parkfinderManager.highlightSpot(selectedSpot);
        }
    }
    /**
     * Resolves a query to a map position and shows it as a search marker. A query shaped like a
     * three-word address goes to the what3words API; any other query goes to the geocoding API. No
     * match shows the address-not-found message.
     */
    protected void searchAddress(String query) {
        // what3words address: three words separated by dots
        String threeWordAddressPattern = "^[^0-9`~!@#$%^&*()+\\-_=\\[{\\]}\\\\|'<,.>?/\";:\u00a3\u00a7\u00ba\u00a9\u00ae\\s]{2,}[\u30fb.][^0-9`~!@#$%^&*()+\\-_=\\[{\\]}\\\\|'<,.>?/\";:\u00a3\u00a7\u00ba\u00a9\u00ae\\s]{2,}[\u30fb.][^0-9`~!@#$%^&*()+\\-_=\\[{\\]}\\\\|'<,.>?/\";:\u00a3\u00a7\u00ba\u00a9\u00ae\\s]{2,}$";

        if (query.matches(threeWordAddressPattern)) {
            W3wLocation w3wLocation = ApiClient.What3WordsApi.getLocation(query);
            if (w3wLocation != null) {
                // A found result is remembered in searchResultFound and searchResultLocation;
                // onMapClicked clears the flag.
                searchResultFound = true;
                searchResultLocation = new LatLng(w3wLocation.getGeometry().latitude, w3wLocation.getGeometry().longitude);
                showNamedLocation("onWhat3WordsSearchResultEntered", w3wLocation.getGeometry(), VMParkingInformation.SpotType.W3W_SEARCH_SPOT);
            } else {
                showMessage(R.string.error_toast_address_could_not_be_found);
            }
        }
        else {
            LatLngBounds bounds = new LatLngBounds(new LatLng(48.116169, 16.184809), new LatLng(48.290026, 16.570736));

            try {
                LatLng location = ApiClient.GeocodingApi.geocode(query);
                if (null != location) {
                    searchResultFound = true;
                    searchResultLocation = new LatLng(location.latitude, location.longitude);
                    showNamedLocation("onSearchResultEntered", location, VMParkingInformation.SpotType.USER_SPOT);
                } else {
                    showMessage(R.string.error_toast_address_could_not_be_found);
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Builds the suggestion list for the typed text. Fewer than three characters give an empty
     * list, which also sets the flag in setSearchResults.
     */
    protected void searchSuggestions(String query) {
        if (query.length() < 3) {
            setSearchResults(new ArrayList<IconTextItem>());
        } else {
            // last word may still be incomplete while typing
            final String threeWordPrefixPattern = "^[^0-9`~!@#$%^&*()+\\-_=\\[{\\]}\\\\|'<,.>?/\";:\u00a3\u00a7\u00ba\u00a9\u00ae\\s]{2,}[\u30fb.][^0-9`~!@#$%^&*()+\\-_=\\[{\\]}\\\\|'<,.>?/\";:\u00a3\u00a7\u00ba\u00a9\u00ae\\s]{2,}[\u30fb.][^0-9`~!@#$%^&*()+\\-_=\\[{\\]}\\\\|'<,.>?/\";:\u00a3\u00a7\u00ba\u00a9\u00ae\\s]{1,}$";

            // The prefix pattern differs from the full pattern only in allowing a one-character
            // last word, so "table.chair.l" already asks for what3words suggestions.
            ArrayList<IconTextItem> results = new ArrayList<>();


            // if what3words based
            if (query.matches(threeWordPrefixPattern)) {
                W3wSuggestion w3wSuggestions = ApiClient.What3WordsApi.getSuggestion(query);
                if (null != w3wSuggestions) {
                    for (W3WAutocompleteResult item : w3wSuggestions.getSuggestions()) {
                        IconTextItem result = new IconTextItem(item.getWords(), getDrawable(R.drawable.whatthreewords_tripple_backslash));
                        StringBuilder subtitle = new StringBuilder();
                        // The country code is upper-cased, so "de" and "DE" give the same flag.
                        String countryCode = item.getCountryCode().toUpperCase();
                        String flag;
                        // The code "ZZ" gets a fixed flag string; every other code is turned into
                        // two regional indicator characters.
                        if ("ZZ".equals(countryCode)) {
                            flag = "\ud83c\udff3";
                        } else {
                            // build the flag emoji from regional indicator symbols
                            int first = Character.codePointAt(countryCode, 0) - 65 + 127462;
                            // Worked example for "DE": 'D' is 68, so first is 68 - 65 + 127462 =
                            // 127465, and 'E' gives 127466; Character.toChars turns each into a
                            // surrogate pair and the two together form the flag. The subtitle
                            // becomes the flag, a space and the place text.
                            int second = Character.codePointAt(countryCode, 1) - 65 + 127462;
                            flag = new String(Character.toChars(first)) + new String(Character.toChars(second));
                        }
                        result.subtitle = subtitle.append(flag).append(" ").append(item.getPlace()).toString();
                        results.add(result);
                    }
                }
            } else {
                // In this branch the item list is created empty and stays empty, so a query that
                // does not look like a three-word address results in an empty list.
                GoogleApiClient googleApiClient = DorderexApp.googleApiClient;
                List<String> items = new ArrayList<>();
                for (String item : items) {
                    results.add(new IconTextItem(item, null));
                }
            }

            setSearchResults(results);
        }
    }
    /**
     * Set by searchAddress when a location is found and reset by onMapClicked;
     * searchResultLocation keeps the last found position.
     */
    private boolean searchResultFound = false;
    private LatLng searchResultLocation = null;

    /**
     * The drop-once flag read and written by setSearchResults and cleared by onSearchTermChanged
     * and onResult.
     */
    volatile boolean noSearchResults = false;

    /**
     * After an empty list, the next non-empty list is dropped once and the flag cleared; a second
     * empty list keeps it set. Submitting a search empties the list first, so the first suggestion
     * list that arrives after a submission is discarded. A newly typed query and voice results
     * clear the flag first, so their lists are shown.
     */
    protected void setSearchResults(ArrayList<IconTextItem> results) {
        // Example: submitting empties the list and sets the flag; the next non-empty list is not
        // shown and only clears the flag, and the list after that is shown.
        if (noSearchResults && results.size() != 0) {
            noSearchResults = false;
            return;
        }
        if (results.size() == 0) {
            noSearchResults = true;
        }
        searchBox.setSearchables(results);
        searchBox.updateResults();
    }
    /**
     * Dispatches by request code: 1010 news, 1234 voice results, 1001 the Play Services error
     * dialog, 1002 preferences, 1003 the tour guide. The base class is called at the end for every
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1010) {
            overlayView.refresh();
        } else if (requestCode == 1234) {
            onResult(resultCode, data);
        } else if (requestCode == 1001) {
            // If the user cancels the Play Services fix dialog shown in onStart, the app cannot
            // continue, so the activity finishes.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.fatal_play_services_required, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 1002) {
            overlayView.bindClickListeners();
        } else if (requestCode == 1003) {
            // A tour starts only on RESULT_OK with a "tour" extra; any other result turns the tour
            // button back off.
            if (resultCode == RESULT_OK && data.hasExtra("tour")) {
                final String tourId = data.getStringExtra("tour");
                // Each known id builds its tour 500 ms later on the main thread and attaches it
                // with this activity, the shared tooltip and the map. An unknown id throws
                // IllegalStateException.
                switch (tourId) {
                    case "MAP_RULES_TOUR":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mapRulesTour = new MapRulesTour(getBaseContext());
                                mapRulesTour.attach(DorderexActivity.this, tooltip, googleMap);
                            }
                        }, 500);
                        break;
                    case "RULES_CONTEXT_TOUR":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rulesContextTour = new RulesContextTour(getBaseContext());
                                rulesContextTour.attach(DorderexActivity.this, tooltip, googleMap);
                            }
                        }, 500);
                        break;
                    case "UI_TOUR":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uiTour = new UiTour(getBaseContext());
                                uiTour.attach(DorderexActivity.this, tooltip, googleMap);
                            }
                        }, 500);
                        break;
                    case "PARKFINDER_TOUR":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                parkfinderTour = new ParkfinderTourDefault(getBaseContext());
                                parkfinderTour.attach(DorderexActivity.this, tooltip, googleMap);
                            }
                        }, 500);
                        break;
                    default:
                        throw new IllegalStateException("NYI: " + data.getStringExtra("tour"));
                }
            }
            else {
                tourButton.setActivated(false);
            }
        }

        // Runs after the branches above, including after finish() in the 1001 branch.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Hides the soft keyboard for the focused view; nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Only the push type shows a dialog, using the message extra. Other types, or a missing type,
     * are left to onNewIntent.
     */
    private void handlePushNotification(Intent intent) {
        String type = intent.getStringExtra("com.dorderex.extras.notification.type");
        if (type != null) {
            if (type.equals("com.dorderex.push.notification")) {
                MessageDialog.newPushInstance(intent.getExtras().getString("com.dorderex.extras.notification.message"))
                        .show(getSupportFragmentManager(), "push_notification_received");
            }
        }
    }

    /**
     * Handles intents delivered to this existing activity: it refreshes the parking marker, shows
     * a push dialog, and for the LAUNCH action shows alert dialogs and optionally the parking
     * location.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The parking spot may have changed while the activity was in the background, so the
        // marker is rebuilt from the stored location first.
        updateParkingSpotFromLocation(false);

        String type = intent.getStringExtra("com.dorderex.extras.notification.type");


        handlePushNotification(intent);

        // Alert and reminder types are handled only for the LAUNCH action; intents without an
        // action skip everything below.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("com.dorderex.action.LAUNCH")) {
                double lat = intent.getDoubleExtra("com.dorderex.extras.location.lat", 0.0);
                double lng = intent.getDoubleExtra("com.dorderex.extras.location.lng", 0.0);
                if (type != null) {
                    // The four reminder and alert types share one dialog; the icon defaults to the
                    // launcher icon when the extra is missing.
                    if (type.equals("com.dorderex.reminder") || type.equals("com.dorderex.alert.shortTerm") || type.equals("com.dorderex.alert.shortTermStrip") || type.equals("com.dorderex.alert.residential")) {
                        String message = intent.getStringExtra("com.dorderex.extras.message");
                        int icon = intent.getIntExtra("com.dorderex.extras.icon", R.mipmap.ic_launcher);
                        MessageDialog.newInstanceWithIcon(message, icon).show(getSupportFragmentManager(), "alert_dialog");

                        // Notifications are cancelled only when the intent also carries parking
                        // information.
                        if (intent.hasExtra("com.dorderex.extras.parkingInformation")) {
                            NotificationHelper.cancelAll();
                        }
                    }
                    if (type.equals("com.dorderex.locations.wifiDisabled")) {
                        LocationSettingsDialog dialog = new LocationSettingsDialog();
                        dialog.show(getSupportFragmentManager(), "alert_dialog_locations");
                    }
                }
                // 0.0 is the default for a missing extra, so the parking location is shown only
                // when both coordinates are non-zero.
                if (lat != 0.0 && lng != 0.0) {
                    showLocation(new LatLng(lat, lng), VMParkingInformation.SpotType.PARKING_SPOT, true);
                }
            }
        }
    }
    /**
     * Connects the shared Google API client, hooks the overlay listener and checks Play Services.
     * A recoverable problem shows the fix dialog under request code 1001; any other failure shows
     * a toast and finishes.
     */
    @Override
    protected void onStart() {
        super.onStart();

        DorderexApp.googleApiClient.connect();

        overlayView.setListener(overlayListener);

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        boolean playServicesAvailable = resultCode == ConnectionResult.SUCCESS;
        if (!playServicesAvailable) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1001);
                dialog.show();
            } else {
                Toast.makeText(this, R.string.fatal_play_services_not_supported, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // The open flag is written only when Play Services is available; onStop clears it.
        if (!playServicesAvailable) {
            return;
        }

        PreferenceStore.putBoolean("pref_is_app_open", true);
    }
    /**
     * Request code 1 matches the fine location request from onCreate. Tracking starts only on a
     * grant and not on a partner device, the same condition onResume uses to stop tracking.
     */
    @Override
    public void onRequestPermissionsResult
            (int requestCode,
             String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!PartnerDeviceCheck.isPartnerDevice(this)) {
                        DorderexSdk.peekInstance().startTracking("permission granted - fine location");
                        overlayView.bindClickListeners();
                    }
                }
                break;
        }
    }
    /**
     * Mirrors onStart: disconnects the shared client and marks the app as not open.
     */
    @Override
    protected void onStop() {
        super.onStop();

        DorderexApp.googleApiClient.disconnect();

        PreferenceStore.putBoolean("pref_is_app_open", false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs once the map exists. It enables the my-location layer when permitted, loads garages for
     * the stored or fetched city, hands the map to the panels, and installs the camera, marker,
     * shape and location listeners together with the UI settings.
     */
    @Override
    protected final void onMapInitialized() {
        // setMyLocationEnabled is called only with coarse permission, and any exception it throws
        // is logged so it cannot stop the rest of the setup.
        if (PermissionChecks.hasCoarseLocationPermission(this)) {
            try {
                googleMap.setMyLocationEnabled(true);
            } catch (Exception e) {
                Log.e(TAG, "Location permission not granted. Not showing user location on map.", e);
            }
        }
        offstreetManager.setupMap();

        // As in onResume, a missing city is fetched first; garages are then loaded without a
        // completion callback, and the clusters are refreshed below with the offstreet preference.
        City city = PreferenceStore.getCity();
        if (null == city) {
            loadCity(new CityCallback() {
                @Override
                public void onCityLoaded(City city) {
                    offstreetManager.loadGarages(city.getCityId(), null);
                }
            });
        }
        else {
            offstreetManager.loadGarages(city.getCityId(), null);
        }
        ruleView.setMap(googleMap);
        garageDetailsView.setMap(googleMap);

        // On every camera change, in this order: clusters update, spots follow the camera while
        // the toggle is on, locked-on mode ends when the camera drifts away, and the city is
        // looked up again when the camera leaves the stored city.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                offstreetManager.clusterManager.onCameraChange(cameraPosition);

                if (realTimeSpotsToggle.isActivated()) {
                    parkfinderManager.onCameraMoved();
                }

                Location mPosition = getCurrentLocation();
                if (mPosition != null) {
                    float[] result = new float[1];
                    Location.distanceBetween(mPosition.getLatitude(), mPosition.getLongitude(), cameraPosition.target.latitude, cameraPosition.target.longitude, result);
                    // Location.distanceBetween puts the distance in metres into result[0]. For
                    // example, a drag that moves the centre 100 m from the user while in
                    // ON_MY_LOCTION gives 100 > 70, so the mode becomes SOMEWHERE_ELSE.
                    if (result[0] > 70.0f && cameraMode == CameraMode.ON_MY_LOCTION) {
                        cameraMode = CameraMode.SOMEWHERE_ELSE;
                    }
                }
                // A city lookup happens only at zoom 8 or more, so zoomed-out views do not set a
                // city; it also happens whenever no city is stored.
                if (PreferenceStore.getCity() == null || !PreferenceStore.getCity().getBoundingBox().contains(cameraPosition.target)) {
                    if (cameraPosition.zoom >= 8) {
                        handleCityChange(cameraPosition.target);
                    }
                }
            }
        });
        offstreetManager.refreshClusters(PreferenceStore.isOverlayToggleOffstreet());

        // Same marker logic as in setupMapListeners; whichever of the two runs later decides the
        // installed listener.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker != null) {

                    overlayView.updateMyCarButton();


                    if (parkfinderManager.isSpotMarker(marker)) {
                        ParkfinderSpot spot = parkfinderManager.getSpot(marker);
                        if (spot != null) {
                            if (!PreferenceStore.getBoolean("parkfinder_example_dialog_already_shown", false)) {
                                new ExplanationDialog();
                                ExplanationDialog.builder().build().show(getSupportFragmentManager(), "parkfinder_example_dialog");
                                PreferenceStore.putBoolean("parkfinder_example_dialog_already_shown", true);
                            }
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getBaseContext());
                            mFirebaseAnalytics.logEvent("realtime_parkingspot_clicked", null);

                            parkfinderManager.onSpotClicked(spot, getCurrentLocation(), marker.getPosition());
                            showRealTimeSpot(marker.getPosition(), VMParkingInformation.SpotType.PARKFINDER_SPOT, spot.realTimeSpot);
                        }
                    }
                    else if (parkingSpot != null && marker.equals(parkingSpot.getMarker()) || userSpot != null && marker.equals(userSpot.getMarker())) {
                        if (parkingSpot != null && marker.equals(parkingSpot.getMarker())) {
                            showLocation(marker.getPosition(), VMParkingInformation.SpotType.PARKING_SPOT, true);
                            overlayView.setGotoMyCarButtonState(GotoMyCarImageButton.State.DELETE);
                        }
                        else if (userSpot != null && marker.equals(userSpot.getMarker())) {
                            showLocation(marker.getPosition(), VMParkingInformation.SpotType.USER_SPOT, true);
                        }
                    }
                    else {
                        // let the cluster manager handle all other markers
                        offstreetManager.clusterManager.onMarkerClick(marker);
                    }

                    return true;
                }

                return false;
            }
        });
        googleMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                ruleView.showRuleForPolyline(polyline);
            }
        });
        googleMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                ruleView.showRuleForCircle(circle);
            }
        });
        // Built-in map controls are switched off, because the overlay has its own my-location and
        // car buttons, and rotation stays locked.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Stores every new location and, in follow mode, re-centres the camera with the user
        // marker; onAfterMapReady is called on every callback, with or without a location.
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            // lastUpdateMs starts at 0, so the first follow update passes at once. After that, an
            // update 1 s later is skipped and one 3.5 s later passes the 3000 ms gap.
            public long lastUpdateMs = 0L;
            public long updateIntervalMs = 3000L;

            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    PreferenceStore.setLastKnownLocation(location);

                    // while following the location, move the camera at most every updateIntervalMs
                    if (cameraMode == CameraMode.FOLLOWING_LOCATION
                            && System.currentTimeMillis() - lastUpdateMs > updateIntervalMs) {
                        showSpot("onLocationChanged (follow my location)", new LatLng(location.getLatitude(), location.getLongitude()), VMParkingInformation.SpotType.USER_SPOT, false, true);
                        lastUpdateMs = System.currentTimeMillis();
                    }
                }
                onAfterMapReady();
            }
        });

        // update user location spot to my last location when map is ready
        if (userSpot == null) {
            // When no user marker exists yet, the model is created at the last known location with
            // its marker hidden, so the car button can offer that point.
            Location mLocation = getCurrentLocation();
            if (mLocation != null) {
                showLocation(LocationProvider.toLatLng(mLocation), VMParkingInformation.SpotType.USER_SPOT, false);
            }
        }
    }
    /**
     * Fetches the city list and applies each city whose bounding box contains the camera target,
     * then offers a snackbar that opens the preferences under request code 1002. With overlapping
     * boxes every match is applied in turn, so the last one stays stored.
     */
    void handleCityChange(LatLng cameraTarget) {
        try {
            CityResponse cityResponse = ApiClient.BackendApi.getCity();
            // A null response is reported to ErrorReporter and nothing changes; an IOException
            // also leaves the city unchanged.
            if (null == cityResponse) {
                ErrorReporter.log("DorderexActivitiy handleCityChange, NetManager.V2.getCities() returns null");
                return;
            }

            List<City> cities = cityResponse.getList();
            for (City city : cities) {
                if (city.getBoundingBox().contains(cameraTarget)) {
                    PreferenceStore.setCity(city);
                    applyCityFeatures(city);
                    showActionSnackbar(String.format(getString(R.string.notification_city_change), city.getCityName()), getString(R.string.notification_city_change_configure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DorderexActivity.this, PreferenceActivity_.class);
                            startActivityForResult(intent, 1002);
                        }
                    });
                }
            }
        } catch (IOException e) {
        }
    }
    /**
     * Hides the rule panel and expands the garage panel for the given coordinates and text,
     * wrapping them in a Location with the network provider name.
     */
    public final void showGarage(double lat, double lng, String text) {
        ruleView.hidePanel();
        Location parkingLocation = new Location(LocationManager.NETWORK_PROVIDER);
        parkingLocation.setLatitude(lat);
        parkingLocation.setLongitude(lng);
        garageDetailsView.setGarage(parkingLocation, text);
        garageDetailsView.expand();
    }
    /**
     * A tap clears the search state and moves the user marker to the tapped point with its rules,
     * then deselects any real-time spot.
     */
    @Override
    public final void onMapClicked(LatLng latLng) {
        hideKeyboard();
        searchBox.clearResults();
        searchResultFound = false;
        showLocation(latLng, VMParkingInformation.SpotType.USER_SPOT, true);
        overlayView.updateMyCarButton();

        if (parkfinderManager != null)
            parkfinderManager.deselectSpot();
    }
    protected Button debugButtonLeft;
    protected Button debugButtonRight;
    protected SearchBox searchBox;

    /**
     * When a touch on the map ends, any mode but FOLLOWING_LOCATION becomes SOMEWHERE_ELSE; follow
     * mode ends only through stopFollowingLocation.
     */
    private TouchableWrapper.TouchListener touchListener = new TouchableWrapper.TouchListener() {
        @Override
        public void onTouchUp() {
            if (cameraMode != CameraMode.FOLLOWING_LOCATION) {
                cameraMode = CameraMode.SOMEWHERE_ELSE;
            }
        }
    };

    /**
     * The shared speech bubble, set by showTourCallToAction and handed to each tour when it is
     * attached.
     */
    SpeechBubble tooltip;

    /**
     * The user marker's model: the tapped, searched or current location. Shared by USER_SPOT and
     * W3W_SEARCH_SPOT.
     */
    VMParkingInformation userSpot;
    /**
     * The parked car's marker model. PreferenceStore holds the saved location, and this field is
     * null whenever no marker is built, for example after onPause.
     */
    VMParkingInformation parkingSpot;

    /**
     * Zooms to fit the nearest garages around the visible centre, with 50 dp padding; a distance
     * of 0 means nothing to fit, and the camera stays put.
     */
    Runnable fitNearestOffstreetRunnable = new Runnable() {
        @Override
        public void run() {
            LatLng center = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            float maxDistance = offstreetManager.getMaxDistance(5, center);

            if (maxDistance == 0.0f) {
                return;
            }

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(LocationProvider.boundsAround(googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter(), maxDistance), DimensionUtils.dpToPx(getBaseContext(), 50.0f)));
        }
    };
    /**
     * Shared main-thread handler for the toggle runnables, so removeCallbacks can cancel a pending
     * hide.
     */
    Handler handler = new Handler();
    /**
     * Hides the offstreet toggle's deactivate button. It runs 3 s after the button is shown, or
     * right away once the user deactivates.
     */
    Runnable offstreetToggleRunnable = new Runnable() {
        @Override
        public void run() {
            DrawerIcon toggle = offstreetToggle;
            // this listener is created but not handed on
            new DrawerIcon.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean isActivated) {
                    handler.removeCallbacks(offstreetToggleRunnable);
                    overlayListener.onOverlayClosed();
                }
            };
            toggle.hideDeactivateButton();
        }
    };
    /**
     * Same fitting as fitNearestOffstreetRunnable, but based on the real-time spots.
     */
    Runnable fitNearestSpotRunnable = new Runnable() {
        @Override
        public void run() {
            LatLng center = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            float maxDistance = parkfinderManager.getMaxDistance(5, center);

            if (maxDistance == 0.0f) {
                return;
            }

            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(LocationProvider.boundsAround(googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter(), maxDistance), DimensionUtils.dpToPx(getBaseContext(), 50.0f)));
        }
    };
    /**
     * Hides the real-time toggle's deactivate button after its 3 s window, or at once after
     * deactivation.
     */
    Runnable spotsToggleRunnable = new Runnable() {
        @Override
        public void run() {
            DrawerIcon toggle = realTimeSpotsToggle;
            // this listener is created but not handed on
            new DrawerIcon.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean isActivated) {
                    handler.removeCallbacks(spotsToggleRunnable);
                    toggleRealTimeSpots();
                }
            };
            toggle.hideDeactivateButton();
        }
    };
    /**
     * Receives the overlay menu's actions: car button, reminders, FAQ, feedback, settings, news,
     * my-location button and the offstreet toggle.
     */
    OverlayView.OverlayListener overlayListener = new OverlayView.OverlayListener() {

        // Decides what the car button does, in this order. With no saved spot it offers to save at
        // the user marker or else at the current location. With a saved spot and a visible user
        // marker it offers to overwrite. With the saved spot on screen it offers to delete.
        // Otherwise it flies to the car.
        @Override
        public void onMyCarClicked(View v) {
            final Animation myAnim = AnimationUtils.loadAnimation(DorderexActivity.this, R.anim.image_button_click);
            v.startAnimation(myAnim);

            if (googleMap != null) {

                // no parking spot stored yet: offer to save one
                if (parkingSpot == null) {
                    // The user marker is used only if both its marker and its location exist.
                    // Without a current location nothing happens.
                    if (userSpot != null && userSpot.getMarker() != null && userSpot.getLocation() != null) {
                        askToSaveSpot(userSpot.getLocation());
                        return;
                    }
                    Location mLocation = getCurrentLocation();
                    if (mLocation != null) {
                        askToSaveSpot(LocationProvider.toLatLng(mLocation));
                    }
                    return;
                }
                if (userSpot != null && userSpot.getMarker() != null) {
                    askToOverrideSpot();
                    return;
                }
                LatLngBounds visibleRegion = googleMap.getProjection().getVisibleRegion().latLngBounds;
                // A parking spot already on screen needs no camera move, so the button offers
                // deletion instead.
                if (visibleRegion.contains(parkingSpot.getLocation())) {
                    askToDeleteSpot();
                    return;
                }
                gotoMyCar();
            }
        }

        // Starts or stops location tracking for reminders. Partner devices only get a message;
        // without GPS or fine permission a toast names the missing one, GPS first.
        @Override
        public void onReminderToggled(boolean isChecked) {
            if (PartnerDeviceCheck.isPartnerDevice(DorderexActivity.this)) {
                Toast.makeText(DorderexActivity.this, R.string.reminder_message_porsche_dibox_connected, Toast.LENGTH_LONG).show();
                return;
            }
            if (!PermissionChecks.hasFineLocationPermission(DorderexActivity.this) || !isGpsEnabled()) {
                if (!isGpsEnabled()) {
                    Toast.makeText(DorderexActivity.this, getString(R.string.toast_reminders_not_supported_because_location_disabled), Toast.LENGTH_LONG).show();
                } else if (!PermissionChecks.hasFineLocationPermission(DorderexActivity.this)) {
                    Toast.makeText(DorderexActivity.this, getString(R.string.toast_reminders_not_supported_because_location_denied), Toast.LENGTH_LONG).show();
                }
            } else {
                // Both tracking calls and the toast depend on permission and GPS being available;
                // the click listeners are rebound in every case.
                Toast.makeText(DorderexActivity.this, isChecked ? getResources().getString(R.string.toast_reminders_activated) : getResources().getString(R.string.toast_reminders_deactivated), Toast.LENGTH_SHORT).show();
                if (isChecked) {
                    DorderexSdk.peekInstance().startTracking("activated by user");
                } else {
                    DorderexSdk.peekInstance().stopTracking("deactivated by user");
                }
            }

            overlayView.bindClickListeners();
        }


        // FAQ and feedback both open their URL string resource in a custom tab tinted with the
        // primary colour.
        @Override
        public void onFaqClicked() {
            int faqId = AnalyticsIds.faq;
            Analytics.trackEvent();

            CustomTab.CustomTabBuilder builder = new CustomTab.CustomTabBuilder();
            builder.setToolbarColor(getResources().getColor(R.color.primary_dorderex));
            builder.showTitle();
            builder.build().launchUrl(DorderexActivity.this, Uri.parse(getResources().getString(R.string.url_faq)));
        }

        @Override
        public void onFeedbackClicked() {
            int feedbackId = AnalyticsIds.feedback;
            Analytics.trackEvent();

            CustomTab.CustomTabBuilder builder = new CustomTab.CustomTabBuilder();
            builder.setToolbarColor(getResources().getColor(R.color.primary_dorderex));
            builder.showTitle();
            builder.build().launchUrl(DorderexActivity.this, Uri.parse(getResources().getString(R.string.url_feedback)));
        }


        // Settings opens under request code 1002, and news opens under 1010; onActivityResult
        // rebinds the overlay or refreshes it when each returns.
        @Override
        public void onSettingsClicked() {
            int settingsId = AnalyticsIds.settings;
            Analytics.trackEvent();

            DorderexActivity.this.startActivityForResult(new Intent(DorderexActivity.this, PreferenceActivity_.class), 1002);
        }

        @Override
        public void onNewsClicked() {
            int newsId = AnalyticsIds.news;
            Analytics.trackEvent();

            Intent intent = new Intent(DorderexActivity.this, CityNewsActivity_.class);
            startActivityForResult(intent, 1010);
        }

        // Needs coarse permission to animate, and fine permission with GPS to act. A first press
        // centres on the user, and a press while centred, within 10 m or in ON_MY_LOCTION, locks
        // into follow mode; a press in follow mode ends it.
        @Override
        public void onMyLocationClicked(View v) {
            if (PermissionChecks.hasCoarseLocationPermission(DorderexActivity.this)) {
                final Animation myAnim = AnimationUtils.loadAnimation(DorderexActivity.this, R.anim.image_button_click);
                v.startAnimation(myAnim);

                Location mLocation = getCurrentLocation();
                if (PermissionChecks.hasFineLocationPermission(DorderexActivity.this) && isGpsEnabled()) {

                    switch (cameraMode) {

                        case FOLLOWING_LOCATION:
                            // disable follow my location
                            stopFollowingLocation();
                            Toast.makeText(DorderexActivity.this, R.string.follow_my_location_off, Toast.LENGTH_LONG).show();
                            break;

                        case ON_MY_LOCTION:
                        case SOMEWHERE_ELSE:
                            Location mapViewCenterLocation = new Location(LocationManager.GPS_PROVIDER);
                            mapViewCenterLocation.setLatitude(googleMap.getCameraPosition().target.latitude);
                            mapViewCenterLocation.setLongitude(googleMap.getCameraPosition().target.longitude);
                            // Example: a map centre 6 m from the user gives 6 < 10, so the camera
                            // locks on; 50 m away in SOMEWHERE_ELSE only moves the camera.
                            if ((mLocation != null && mLocation.distanceTo(mapViewCenterLocation) < 10.0f) || cameraMode == CameraMode.ON_MY_LOCTION) {
                                // already centered on the user: lock the camera to the user location
                                cameraMode = CameraMode.FOLLOWING_LOCATION;
                                overlayView.setGotoMyLocationButtonLockedIn(true);
                                // The screen is kept on while following; stopFollowingLocation
                                // clears this flag again.
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                Toast.makeText(DorderexActivity.this, R.string.follow_my_location_on, Toast.LENGTH_LONG).show();
                            } else {
                                // the camera is moved to the user location when the button is pressed
                                if (mLocation == null) {
                                    Toast.makeText(DorderexActivity.this, R.string.couldnt_get_location, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The mode is set before the move, and showSpot is called with
                                    // followingLocation true, so the move does not drop the mode.
                                    cameraMode = CameraMode.ON_MY_LOCTION;
                                    showSpot("LocateMe", LocationProvider.toLatLng(mLocation), VMParkingInformation.SpotType.USER_SPOT, false, true);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    Toast.makeText(DorderexActivity.this, R.string.warning_locations_not_granted, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DorderexActivity.this, getResources().getString(R.string.warning_locations_not_granted), Toast.LENGTH_SHORT).show();
            }
        }

        // Shared by the offstreet toggle. When active, it fits the nearest garages and shows a
        // deactivate button for 3 s; pressing it hides the clusters and stores false. When
        // inactive, it shows the clusters and stores true.
        @Override
        public void onOverlayClosed() {
            // A pending hide from an earlier press is cancelled, so the 3 s window restarts.
            handler.removeCallbacks(offstreetToggleRunnable);
            if (offstreetToggle.isActivated()) {
                fitNearestOffstreetRunnable.run();
                offstreetToggle.showDeactivateButton(new DrawerIcon.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(boolean isActivated) {
                        offstreetToggle.setActivated(false);

                        offstreetManager.refreshClusters(false);

                        offstreetToggleRunnable.run();
                        PreferenceStore.setOverlayToggleOffstreet(false);
                    }
                });
                handler.postDelayed(offstreetToggleRunnable, 3000);
            }
            else {
                offstreetManager.refreshClusters(true);
                offstreetToggle.setActivated(true);
                PreferenceStore.setOverlayToggleOffstreet(true);
            }
        }

    };

    /**
     * Clears the saved location, refreshes the car button, puts the user marker where the car was
     * and then removes the parking marker.
     */
    private void deleteParkingSpot() {
        PreferenceStore.clearParkingSpotLocation();
        overlayView.updateMyCarButton();

        placeSpotMarker(parkingSpot.getLocation(), VMParkingInformation.SpotType.USER_SPOT, true);

        if (parkingSpot != null) {
            parkingSpot.removeMarker();
            parkingSpot = null;
        }
    }

    /**
     * Flies the camera to the saved car position, shows its marker and rules and sets the car
     * button to its delete state.
     */
    private void gotoMyCar() {
        showNamedLocation("onGotoMyCar", parkingSpot.getLocation(), VMParkingInformation.SpotType.PARKING_SPOT);
        overlayView.setGotoMyCarButtonState(GotoMyCarImageButton.State.DELETE);
    }

    /**
     * Centres the camera on the point and asks whether to park there; yes saves the location with
     * an accuracy of 70 and draws the parking marker. A null point shows an error dialog and
     * reports an IllegalStateException.
     */
    private void askToSaveSpot(final LatLng userLocation) {
        if (userLocation != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(userLocation));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        // park here
                        Location parkingLocation = new Location(LocationManager.GPS_PROVIDER);
                        parkingLocation.setAccuracy(70.0f);
                        parkingLocation.setLatitude(userLocation.latitude);
                        parkingLocation.setLongitude(userLocation.longitude);
                        PreferenceStore.saveParkingSpotLocation(parkingLocation);
                        placeSpotMarker(userLocation, VMParkingInformation.SpotType.PARKING_SPOT, true);
                        overlayView.setGotoMyCarButtonState(GotoMyCarImageButton.State.DELETE);
                    }
                }
            };
            new AppDialog.Builder(this)
                    .setIcon(R.drawable.icon_info)
                    .setTitle(R.string.goto_my_car_save_spot_title).setPositiveButton(R.string.bt_yes, listener)
                    .setNegativeButton(R.string.bt_no, listener)
                    .setMessage(R.string.goto_my_car_save_spot_message)
                    .show();
            return;
        }
        new AppDialog.Builder(this)
                .setIcon(R.drawable.icon_info)
                .setTitle(getString(R.string.error_title))
                .setNegativeButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage(getString(R.string.error_no_user_location))
                .show();

        ErrorReporter.logException(new IllegalStateException("userLocation can not be null"));
    }

    /**
     * Offers three choices while a spot is saved and a user marker is visible: neutral goes to the
     * car, negative deletes the spot, positive saves the user marker's position as the new spot.
     */
    private void askToOverrideSpot() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        // show stored spot
                        gotoMyCar();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // delete
                        deleteParkingSpot();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // park here
                        Location parkingLocation = new Location(LocationManager.GPS_PROVIDER);
                        parkingLocation.setLatitude(userSpot.getLocation().latitude);
                        parkingLocation.setLongitude(userSpot.getLocation().longitude);
                        parkingLocation.setAccuracy(70.0f);

                        PreferenceStore.saveParkingSpotLocation(parkingLocation);
                        // The old parking marker is removed before placeSpotMarker moves the same
                        // model to the new position and draws it.
                        if (parkingSpot != null) {
                            parkingSpot.removeMarker();
                        }
                        placeSpotMarker(userSpot.getLocation(), VMParkingInformation.SpotType.PARKING_SPOT, true);
                        overlayView.setGotoMyCarButtonState(GotoMyCarImageButton.State.DELETE);
                        break;
                    default:
                        break;
                }
            }
        };
        new AppDialog.Builder(this)
                .setIcon(R.drawable.icon_info)
                .setTitle(getString(R.string.goto_my_car_override_spot_title))
                .setMessage(getString(R.string.goto_my_car_override_spot_message))
                .setPositiveButton(getString(R.string.bt_overwrite), listener)
                .setNegativeButton(getString(R.string.bt_delete), listener)
                .setNeutralButton(getString(R.string.goto_my_car_override_go_to_my_car), listener)
                .show();
    }

    /**
     * Confirms deleting the saved spot; only the positive button deletes it.
     */
    private void askToDeleteSpot() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    deleteParkingSpot();
                }
            }
        };
        new AppDialog.Builder(this)
                .setIcon(R.drawable.icon_nav_parking_parked_delete)
                .setTitle(getString(R.string.goto_my_car_delete_spot_title))
                .setMessage(getString(R.string.goto_my_car_delete_spot_message))
                .setPositiveButton(getString(R.string.bt_yes), listener)
                .setNegativeButton(getString(R.string.bt_no), listener)
                .show();
    }

    /**
     * Retrying from the no-internet dialog finishes this activity.
     */
    @Override
    public final void onRetry() {
        finish();
    }

    /**
     * Closing the rule panel empties the search text and results, since the panel usually showed a
     * search result.
     */
    @Override
    public void onClosed(View panel) {
        if (panel.getId() == R.id.rule_view) {
            searchBox.setSearchString("");
            searchBox.clearResults();
        }
    }

    @Override
    public void onOpened(View panel) {

    }

    /**
     * Handles a press of the real-time toggle. When active, it fits the nearest spots and offers a
     * deactivate button for 3 s. When inactive, it refreshes, starts polling and stores true.
     */
    protected final void toggleRealTimeSpots() {
        handler.removeCallbacks(spotsToggleRunnable);
        if (realTimeSpotsToggle.isActivated()) {
            fitNearestSpotRunnable.run();
            realTimeSpotsToggle.showDeactivateButton(new DrawerIcon.OnStateChangeListener() {
                @Override
                public void onStateChanged(boolean isActivated) {
                    realTimeSpotsToggle.setActivated(false);

                    parkfinderManager.stopPolling();
                    parkfinderManager.clearMarkers();
                    parkfinderManager.deselectSpot();
                    spotsToggleRunnable.run();
                    // Deactivating also closes the rule panel if it is showing a real-time spot,
                    // and then stores false.
                    if (VMParkingInformation.SpotType.PARKFINDER_SPOT.equals(ruleView.getType())) {
                        ruleView.close();
                    }
                    PreferenceStore.setRealTimeSpotsEnabled(false);
                }
            });
            handler.postDelayed(spotsToggleRunnable, 3000);
        }
        else {
            parkfinderManager.refresh();
            parkfinderManager.startPolling();

            realTimeSpotsToggle.setActivated(true);
            PreferenceStore.setRealTimeSpotsEnabled(true);
        }
    }

    /**
     * Opens the info panel and hides the overlay menu.
     */
    public final void showRulesPanel() {
        infoPanel.show();

        if (parkingSpot != null) {
            Location locationParkingSpot = new Location(LocationManager.GPS_PROVIDER);
            locationParkingSpot.setLatitude(parkingSpot.getLocation().latitude);
            locationParkingSpot.setLongitude(parkingSpot.getLocation().longitude);
            locationParkingSpot.setTime(System.currentTimeMillis() - 5000);
            locationParkingSpot.setAccuracy(30.0f);
        }

        overlayView.hideOverlay();
    }

    /**
     * Leaves follow mode only when it is active: the mode becomes SOMEWHERE_ELSE, the button is
     * unlocked and the keep-screen-on flag is cleared.
     */
    private void stopFollowingLocation() {
        if (!CameraMode.FOLLOWING_LOCATION.equals(cameraMode)) {
            return;
        }

        cameraMode = CameraMode.SOMEWHERE_ELSE;
        overlayView.setGotoMyLocationButtonLockedIn(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
