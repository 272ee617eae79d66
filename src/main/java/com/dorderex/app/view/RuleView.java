/*
 * Fetches parking rules for a map position, shows them in a bottom drawer with a paged list, and
 * draws the matching geo spaces as overlays on a GoogleMap. showRules pulses a radar circle while
 * the rules are requested. It then stores the result through setRulesContext, which also regroups
 * it into geoSpaces. showRulesContext attaches the pager adapter, and drawGeoSpaces draws the
 * overlays and selects page 0. The fields map, currentLocation, rulesContext and geoSpaces are
 * shared by every step, and setMap must be called before anything is drawn. Map clicks come back
 * through highlight(Circle) or highlight(Polyline), which move the pager, and onPageSelected
 * highlights that page's overlays.
 */
package com.dorderex.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.Geometry;
import com.dorderex.api.models.LineCoordinate;
import com.dorderex.api.models.MultiLineCoordinates;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.api.models.PolygonCoordinate;
import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.api.models.RulesContext;
import com.dorderex.api.models.TrafficRule;
import com.dorderex.api.models.request.RulesContextRequest;
import com.dorderex.app.R;
import com.dorderex.app.ApiClient;
import com.dorderex.app.RulesPagerAdapter;
import com.dorderex.app.activity.DorderexActivity;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;
import com.dorderex.app.DorderexSdk;
import com.dorderex.app.MapOverlayManager;
import com.dorderex.app.GeoSpaceGrouper;
import com.dorderex.app.DimensionUtils;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.view.custom.BaseDrawer;
import com.dorderex.app.view.custom.FreeParkingSpotProgressBar;
import com.dorderex.app.view.custom.SwipeableViewPager;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import me.relex.circleindicator.CircleIndicator;

/**
 * Implements the pager callbacks itself; showRulesContext registers this view on viewPager, so
 * page changes land in onPageSelected.
 */
public class RuleView extends BaseDrawer implements ViewPager.OnPageChangeListener {


    /**
     * Callback for showRules. Neither method is called when showRules returns early for a null
     * position or a null map.
     */
    public interface RuleViewListener {
        void onRulesLoaded();

        void onRulesFailed();
    }

    /**
     * Its height feeds the offset distance computed in updateLayout.
     */
    View panelView;
    View previousButton;
    View nextButton;
    TextView walkingTimeText;
    TextView distanceText;
    TextView addressText;
    CircleIndicator pageIndicator;
    public SwipeableViewPager viewPager;
    FreeParkingSpotProgressBar spotProgressBar;

    /**
     * Null until setMap; showRules, showRadar, drawGeoSpaces, animateCameraTo and onPageSelected
     * all return early while it is null.
     */
    GoogleMap map = null;
    /**
     * Position of the last requested rules. showRules compares it to skip refetching, and
     * showRulesContext and drawGeoSpaces compare it with the context's location to ignore stale
     * results.
     */
    LatLng currentLocation = null;
    VMParkingInformation.SpotType type;
    /**
     * Kept in step with geoSpaces by setRulesContext; both become null together on error.
     */
    RulesContext rulesContext = null;
    /**
     * Groups built by GeoSpaceGrouper from rulesContext. onPageSelected and highlight treat outer
     * index i as pager page i.
     */
    List<List<GeoSpace>> geoSpaces = null;
    /**
     * The pulsing circle shown while rules load; null when no radar is on the map.
     */
    Circle radarCircle = null;
    /**
     * Built on the first showRadar call and then reused; stopRadar only ends it, so it is never
     * set back to null here.
     */
    ValueAnimator animator;
    RealTimeSpot currentRealTimeSpot;

    // 450 ms
    final int radarDuration = 450;

    public RuleView(Context context) {
        super(context);
    }
    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public RuleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always stores the real-time spot, but requests rules only for a new position or when no
     * context is held. Otherwise it only refreshes the layout and type. The listener gets
     * onRulesLoaded on success and onRulesFailed on a null context or any exception.
     */
    public void showRules(LatLng position, int radius, VMParkingInformation.SpotType type, RealTimeSpot spot, RuleViewListener listener) {
        if (position == null) {
            return;
        }

        try {
            if (getMap() == null) {
                return;
            }

            this.setCurrentRealTimeSpot(spot);
            // Example: a second call with the same position while a context is held skips the
            // request and goes straight to updateLayout, setType and onRulesLoaded.
            if (!position.equals(getCurrentLocation()) || getRulesContext() == null) {
                this.setCurrentLocation(position);
                // Must run before setRulesContext replaces geoSpaces, because clearOverlays finds
                // the old overlays through the old geoSpaces list; after the swap they could no
                // longer be removed.
                clearOverlays();
                // start radar
                showRadar(radius, position);

                // request rules from server
                RulesContextRequest request = new RulesContextRequest(position, PreferenceStore.getUserConfigurations());
                // The same radius also sets the radar circle's maximum size above.
                request.setRadius(radius);
                // The result is used directly on the next lines, so drawing waits for this call to
                // return.
                RulesContext ruleContext = ApiClient.BackendApi.getRulesContext(request).getRules();
                // Also regroups geoSpaces, or clears them when the context is null, so later draws
                // and page selections see no stale groups.
                this.setRulesContext(ruleContext);
                // handleError(null) falls through to the server-not-reachable message, because no
                // exception is passed.
                if (ruleContext == null) {
                    handleError(null);
                    if (listener != null) listener.onRulesFailed();
                    return;
                }
                // Removes the radar circle before the real overlays are drawn.
                stopRadar();

                // The pager gets its adapter before drawGeoSpaces selects the first page.
                showRulesContext(ruleContext);
                // draw stuff
                this.drawGeoSpaces();
            }

            // Runs on both the refetch and the skip path, so the offset and real-time spot are
            // refreshed either way.
            updateLayout();
            this.setType(type);
            if (listener != null) listener.onRulesLoaded();
        } catch (Exception ex) {
            if (listener != null) listener.onRulesFailed();
            handleError(ex);
        }
    }

    /**
     * Same flow as the overload above, but the request also carries timeRules. A call with the
     * same position skips the request only when the held context is for the same time.
     */
    public void showRules(LatLng position, int radius, VMParkingInformation.SpotType type, RealTimeSpot spot,  RuleViewListener listener, Date timeRules) {
        // Returns silently on a null position, without calling the listener.
        if (position == null) return;

        try {
            if (getMap() == null) {
                return;
            }

            this.setCurrentRealTimeSpot(spot);
            // The null check on the context comes before getTimeStamp so that call is never made
            // on null. Objects.equals treats two nulls as equal. Example: same position, held
            // timestamp T1, timeRules T2 gives a refetch; T1 and T1 gives a skip.
            if (!position.equals(getCurrentLocation()) || getRulesContext() == null
                    || !Objects.equals(timeRules, getRulesContext().getTimeStamp())) {
                this.setCurrentLocation(position);
                clearOverlays();
                // start radar
                showRadar(radius, position);

                // request rules from server
                RulesContextRequest request = new RulesContextRequest(position, PreferenceStore.getUserConfigurations());
                request.setRadius(radius);
                // The next call compares its timeRules with the held context's getTimeStamp, not
                // with this request.
                request.setTimeStamp(timeRules);
                RulesContext ruleContext = ApiClient.BackendApi.getRulesContext(request).getRules();

                this.setRulesContext(ruleContext);
                // A null context clears geoSpaces, shows the error, and reports failure without
                // drawing anything.
                if (ruleContext == null) {
                    handleError(null);
                    if (listener != null) listener.onRulesFailed();
                    return;
                }
                stopRadar();

                // The pager gets its adapter before drawGeoSpaces selects the first page.
                showRulesContext(ruleContext);
                // draw stuff
                this.drawGeoSpaces();
            }

            updateLayout();
            this.setType(type);
            if (listener != null) listener.onRulesLoaded();
        } catch (Exception ex) {
            // Same order as the other overload: listener first, then handleError.
            if (listener != null) listener.onRulesFailed();
            handleError(ex);
        }
    }

    /**
     * Replaces any existing radar circle with a new one of radius 0 at the position. The shared
     * animator then drives its radius each frame.
     */
    protected void showRadar(int radius, LatLng position) {
        if (getMap() == null) {
            return;
        }

        if (position == null) {
            return;
        }

        // Removes the old circle so only one radar is ever on the map.
        if (getRadarCircle() != null) {
            getRadarCircle().remove();
        }

        // Instantiates a new CircleOptions object and defines the center and radius
        CircleOptions options = new CircleOptions()
                .center(position)
                .radius(0)
                .strokeWidth(0)
                .fillColor(ContextCompat.getColor(getContext(), R.color.map_radar_background));

        // Get back the mutable Circle
        this.setRadarCircle(getMap().addCircle(options));

        // The update listener reads getRadarCircle on every frame, so it follows the circle
        // replaced above. It does nothing once stopRadar has set the circle to null.
        if (this.getAnimator() == null) {
            this.animator  = ValueAnimator.ofFloat(radius, 0f);
            animator.setDuration(radarDuration);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            // REVERSE with INFINITE makes the radius run from radius to 0 in 450 ms, then back to
            // radius, and repeat until stopRadar ends it. Example: radius 40 gives 40 down to 0
            // and back every 900 ms.
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (getRadarCircle() != null) {
                        getRadarCircle().setRadius((float) animation.getAnimatedValue());
                    }
                }
            });
        } else {
            // Ends a running cycle so that start() below begins again from the first value.
            this.getAnimator().end();
        }
        this.getAnimator().start();
    }

    /**
     * Ends the animation but keeps the animator for reuse, then removes the circle and sets it to
     * null so frame updates stop touching it.
     */
    protected void stopRadar() {
        if (this.getAnimator() != null) {
            this.getAnimator().end();
        }

        if (this.getRadarCircle() != null) {
            this.getRadarCircle().remove();
            this.setRadarCircle(null);
        }
    }

    /**
     * Resets the view after a failed load: no radar, panel hidden, context and geoSpaces cleared.
     * Only an IOException whose message is exactly OUTSIDE_SERVICE_AREA picks the no-information
     * message; every other case, including null, shows server-not-reachable.
     */
    protected void handleError(Exception ex) {
        stopRadar();
        hidePanel();
        setRulesContext(null);
        if (ex != null && ex instanceof IOException && "OUTSIDE_SERVICE_AREA".equals(ex.getMessage())) {
            showMessage(R.string.details_no_parkinginformation_available);
        } else {
            showMessage(R.string.error_details_server_not_reachable);
        }
        // The stack trace is printed only when an exception was actually passed in.
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes through the manager the overlay of every non-null geometry in the current geoSpaces.
     * It does not clear the list itself, so drawGeoSpaces can draw the same groups again.
     */
    public void clearOverlays() {
        if (getGeoSpaces() == null) return;

        // clear old overlays
        for (List<GeoSpace> spaces : this.getGeoSpaces()) {
            for (GeoSpace space : spaces) {
                Geometry geometry = space.getGeometry();
                if (geometry != null) {
                    MapOverlayManager.getInstance().removeOverlay(geometry);
                }
            }
        }
    }

    /**
     * Removes the drawn overlays, as clearOverlays. RuleView_ runs this one on the UI thread;
     * showRules calls clearOverlays itself, so it runs before the new geo spaces are set.
     */
    public void clear() {
        clearOverlays();
    }

    /**
     * Needs the pager to have an adapter. With three pages, item 0 hides previous, item 2 hides
     * next, and item 1 shows both; a single page hides both.
     */
    private void updateNavigationButtons(int currentItem) {
       if (currentItem == 0) {
            previousButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

       if (currentItem == viewPager.getAdapter().getCount() - 1) {
           nextButton.setVisibility(View.GONE);
       } else {
           nextButton.setVisibility(View.VISIBLE);
       }
    }

    /**
     * Fills the panel from a context: walking time, address and pager pages. It ignores a context
     * whose location is not currentLocation, because a newer request has moved on.
     */
    public void showRulesContext(final RulesContext context) {
        // check the context
        if (context == null) {
            return;
        }

        // the rules were changed
        if (!context.getLocation().getLatLng().equals(getCurrentLocation())) {
            return;
        }

        // show walking time
        Location myLocation = LocationProvider.getLastLocation();
        LatLng toLocation = getCurrentLocation();
        if (myLocation != null && toLocation != null) {
            Location locationB = null;

            if (toLocation != null) {
                locationB = new Location("gps");
                locationB.setLatitude(toLocation.latitude);
                locationB.setLongitude(toLocation.longitude);
            }

            // distanceTo gives metres. Example: 1300 m / 6.5 / 60 = 3.33, cast to 3, shown as "3
            // min"; 300 m gives 0 and hides the text.
            int walkingMinutes = (int) (myLocation.distanceTo(locationB) / 6.5 / 60);
            if(walkingMinutes > 0) {
                walkingTimeText.setText(walkingMinutes + " min");
                walkingTimeText.setVisibility(View.VISIBLE);
            } else {
                walkingTimeText.setVisibility(View.GONE);
            }

        } else {
            walkingTimeText.setVisibility(View.GONE);
        }

        // Falls back to the unknown-address string when the address or its short form is missing.
        if (context.getAddress() != null && context.getAddress().getShortDisplayAddress() != null) {
            addressText.setText(context.getAddress().getShortDisplayAddress());
        } else {
            addressText.setText(R.string.unknown_address);
        }

        //create page adapter
        if (getContext() instanceof AppCompatActivity) {
            viewPager.setAdapter(new RulesPagerAdapter(((AppCompatActivity)getContext()).getSupportFragmentManager(), context));
            pageIndicator.setViewPager(viewPager);
            // Removing before adding keeps this listener registered once, however often
            // showRulesContext runs.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        }

        // A new adapter starts on page 0, so the buttons are reset to match.
        updateNavigationButtons(0);
    }

    /**
     * Moves the camera to the position at zoom 17.3 with animation. It skips the move when the
     * camera target already equals the position.
     */
    protected void animateCameraTo(LatLng position) {
        if (position == null) {
            return;
        }

        if (getMap() == null) {
            return;
        }

        if (position.equals(getMap().getCameraPosition().target)) {
            return;
        }

        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17.3f));
    }

    /**
     * Bottom padding on the map keeps its centre and controls above the drawer.
     */
    protected void setMapPaddingBottom(int length) {
        if (getMap() != null) {
            getMap().setPadding(0, 0, 0, length);
        }
    }

    /**
     * Overlays are stored in the manager's overlayHolders, keyed by geometry. clearOverlays and
     * the highlight methods look them up there. Nothing is drawn unless the held context
     * belongs to the current location.
     */
    public void drawGeoSpaces () {
        if (getMap() == null) {
            return;
        }

        if (getCurrentLocation() == null) {
            return;
        }

        if(getGeoSpaces() == null) {
            return;
        }

        // the rules were changed
        if (!getRulesContext().getLocation().getLatLng().equals(getCurrentLocation())) {
            return;
        }

        // draw new geo spaces
        for (List<GeoSpace> spaces : this.getGeoSpaces()) {
            for (GeoSpace space : spaces) {

                MapOverlayManager manager = MapOverlayManager.getInstance();
                GoogleMap map = getMap();
                // The colour comes from the space's current traffic rule and is used for circle,
                // polygon and line fills alike.
                int fillColor = manager.getTrafficRuleColor(space.getCurrentTrafficRule());
                // -1 means no icon. Only point geometries whose restriction type is in the switch
                // below replace it.
                int icon = -1;
                Geometry geometry = space.getGeometry();
                if (geometry != null) {

                    if (geometry instanceof PointCoordinate) {
                        PointCoordinate coordinate = (PointCoordinate) geometry;

                        // this type is available
                        TrafficRule.PointRestrictionType type = space.getCurrentTrafficRule().getPointRestrictionType();
                        if (type != null) {
                            switch (type) {
                                case LOADING_ZONE:
                                    icon = manager.loadingZoneIcon;
                                    break;
                                case DISABLED_PARKING:
                                    icon = manager.disabledParkingIcon;
                                    break;
                                case TAXI:
                                    icon = manager.taxiIcon;
                                    break;
                                case CARSHARING:
                                    icon = manager.carsharingIcon;
                                    break;
                                case BUS_PARKING:
                                    icon = manager.busParkingIcon;
                                    break;
                                case ELECTRIC_CAR:
                                    icon = manager.electricCarIcon;
                                    break;
                                case PROHIBITED:
                                    icon = manager.prohibitedIcon;
                                    break;
                                case MOTORBIKE:
                                    icon = manager.motorbikeIcon;
                                    break;
                                case TRUCK:
                                    icon = manager.truckIcon;
                                    break;
                                case DIPLOMAT:
                                    icon = manager.diplomatIcon;
                                    break;
                                case POLICE:
                                    icon = manager.policeIcon;
                                    break;
                                case BICYCLE:
                                    icon = manager.bicycleIcon;
                                    break;
                                case KISS_AND_RIDE:
                                    icon = manager.kissAndRideIcon;
                                    break;
                                case VALET_PARKING:
                                    icon = manager.valetParkingIcon;
                                    break;
                            }
                        }

                        // Removing any earlier overlay for this geometry first keeps redraws from
                        // stacking two overlays under the same key.
                        manager.removeOverlay(coordinate);
                        if (map != null) {
                            // The holder is stored only when the point has a LatLng; a point
                            // without one is left with no overlay or holder.
                            MapOverlayManager.OverlayHolder holder = manager.new OverlayHolder();
                            if (coordinate.getLatLng() != null) {
                                // Instantiates a new CircleOptions object and defines the center and radius
                                CircleOptions circleOptions = new CircleOptions()
                                        .center(coordinate.getLatLng())
                                        .radius(7) // In meters
                                        .strokeWidth(0)
                                        .fillColor(fillColor)
                                        .zIndex(1.0f)
                                        .clickable(true);

                                // restriction types with an icon also get a ground overlay
                                if(icon != -1) {
                                    // The icon is placed as a 9 by 9 metre ground overlay centred
                                    // on the point, at z 2 above the 7 metre circle at z 1.
                                    BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromResource(icon);
                                    holder.groundOverlay = map.addGroundOverlay(
                                            new GroundOverlayOptions()
                                                    .image(iconDescriptor)
                                                    .position(coordinate.getLatLng(), 9f, 9f)
                                                    .zIndex(2.0f));
                                }
                                // Get back  the mutable Circle
                                holder.circle = map.addCircle(circleOptions);
                                // highlight(Circle), clearOverlays and setHighlighted find this
                                // point's overlays through this key.
                                manager.overlayHolders.put(coordinate, holder);
                            }
                        }
                    } else {
                        if (geometry instanceof PolygonCoordinate) {
                            PolygonCoordinate coordinate = (PolygonCoordinate) geometry;

                            manager.removeOverlay(coordinate);
                            // A null or empty coordinate list draws nothing. Polygons are not
                            // clickable and no highlight method matches them.
                            if (map != null && coordinate.getLatLngList() != null && !coordinate.getLatLngList().isEmpty()) {
                                PolygonOptions polygonOptions = new PolygonOptions()
                                        .addAll(coordinate.getLatLngList())
                                        .strokeWidth(0)
                                        .fillColor(fillColor);
                                MapOverlayManager.OverlayHolder holder = manager.new OverlayHolder();
                                holder.polygon = map.addPolygon(polygonOptions);
                                manager.overlayHolders.put(coordinate, holder);
                            }
                        } else {
                            if (geometry instanceof MultiLineCoordinates) {
                                // multi-line geometries are not drawn
                            } else {
                                if (geometry instanceof LineCoordinate) {
                                    LineCoordinate coordinate = (LineCoordinate) geometry;

                                    // Same remove-then-add rule as for points, keyed by the line
                                    // geometry.
                                    manager.removeOverlay(coordinate);
                                    if (map != null && coordinate.getCoordinates() != null && !coordinate.getCoordinates().isEmpty()) {
                                        // Lines sit at z 0, below point circles, and are clickable
                                        // for highlight(Polyline).
                                        PolylineOptions polylineOptions = new PolylineOptions()
                                                .addAll(coordinate.getCoordinates())
                                                .width(MapOverlayManager.LINE_WIDTH)
                                                .color(fillColor)
                                                .zIndex(0)
                                                .clickable(true);
                                        MapOverlayManager.OverlayHolder holder = manager.new OverlayHolder();
                                        holder.polyline = map.addPolyline(polylineOptions);
                                        manager.overlayHolders.put(coordinate, holder);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        // select the first entry
        onPageSelected(0);
    }

    /**
     * Outside a DorderexActivity the message falls back to a long toast.
     */
    protected void showMessage(int stringId) {
        // Inside a DorderexActivity, the activity shows the message itself.
        if (getContext() instanceof DorderexActivity) {
            ((DorderexActivity)getContext()).showMessage(stringId);
        } else {
            Toast.makeText(getContext(), stringId, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sets the drawer offset and then the open state. With geo spaces, the offset is panel height
     * plus shadow plus 30 dp. Example: 300 px + 10 px + 60 px at density 2 gives 370 px. Before
     * layout, getHeight returns 0.
     */
    public void updateLayout() {
        // adjust distance
        if (getGeoSpaces() != null && !getGeoSpaces().isEmpty()) {
            setOffsetDistance(panelView.getHeight() + getShadowSize() + DimensionUtils.dpToPx(getContext(), 30));
        } else {
            setOffsetDistance(0);
        }

        // Without a real-time spot the drawer goes to state 2, the state expand uses. With a spot,
        // the state is left as is, and the spot and camera are updated.
        if(!isRealTimeSpotAvailable()) {
            super.setState(2, true, false);
        } else {
            spotProgressBar.setSpot(this.getCurrentRealTimeSpot());
            //update camera
            animateCameraTo(getCurrentLocation());
        }
    }

    @Override
    public final void notifyOpened() {
        super.notifyOpened();
    }

    @Override
    public final void notifyClosed() {
        super.notifyClosed();
    }

    /**
     * Zeroes the offset first, so the map padding applied later becomes 0. In the state-0 case the
     * view is hidden and onPreOpen is called directly; otherwise the drawer is moved to state 0
     * without animation.
     */
    public void hidePanel() {
        setOffsetDistance(0);

        boolean isClosed = (state == 0);
        if (isClosed) {
            setVisibility(View.GONE);
            onPreOpen();
        } else {
            super.setState(0, false, false);
        }
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setCurrentLocation(LatLng position) {
        this.currentLocation = position;
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public void setType(VMParkingInformation.SpotType type) {
        this.type = type;
    }

    public VMParkingInformation.SpotType getType() {
        return this.type;
    }

    /**
     * The only place geoSpaces is derived from a context. A null context clears both, so
     * onPageSelected and drawGeoSpaces return early afterwards.
     */
    public void setRulesContext(RulesContext rulesContext) {
        this.rulesContext = rulesContext;
        if (rulesContext != null) {
            this.setGeoSpaces(GeoSpaceGrouper.group(rulesContext));
        } else {
            this.setGeoSpaces(null);
        }
    }

    public RulesContext getRulesContext() {
        return rulesContext;
    }

    /**
     * Setting groups directly does not change rulesContext; drawGeoSpaces still checks the held
     * context's location before drawing.
     */
    public void setGeoSpaces(List<List<GeoSpace>> geoSpaces) {
        this.geoSpaces = geoSpaces;
    }

    public List<List<GeoSpace>> getGeoSpaces() {
        return geoSpaces;
    }

    public void setRadarCircle(Circle radarCircle) {
        this.radarCircle = radarCircle;
    }

    public Circle getRadarCircle() {
        return radarCircle;
    }

    public void setAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    public void setCurrentRealTimeSpot(RealTimeSpot currentRealTimeSpot) {
        this.currentRealTimeSpot = currentRealTimeSpot;
    }

    public RealTimeSpot getCurrentRealTimeSpot() {
        return currentRealTimeSpot;
    }

    @Override
    public void onPreClose() {
        // update the ui
        setVisibility(View.VISIBLE);
        spotProgressBar.setSpot(this.getCurrentRealTimeSpot());
        setMapPaddingBottom(getResources().getDimensionPixelSize(R.dimen.rule_view_default_height));
        animateCameraTo(getCurrentLocation());
        super.onPreClose();
    }

    @Override
    public void onPreOpen() {
        // hide the ui
        spotProgressBar.hide();
        this.setMapPaddingBottom(getOffsetDistance());
        super.onPreOpen();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (map == null) return;

        if (getGeoSpaces() == null) return;

        // No page is shown yet when the pager has no adapter, e.g. when the first rules were
        // replaced by a newer point's before the screen showed them.
        if (viewPager.getAdapter() == null) return;

        for (int i = 0; i < getGeoSpaces().size(); i++) {
            List<GeoSpace> geoSpaces = getGeoSpaces().get(i);
            if (geoSpaces != null) {
                if(position == i) {
                    // Uses the first space of the group, so a group must not be empty. Adding 0.5
                    // before the int cast rounds non-negative distances to the nearest metre: 12.5
                    // gives 13 m, 12.4 gives 12 m.
                    distanceText.setText(((int) (geoSpaces.get(0).getDistance() + 0.5)) + " m");
                }
                // Called for every group, so the previous page's overlays are switched off as the
                // new page's come on.
                setSpotsHighlighted(position == i, geoSpaces);
            }
        }

        // Keeps the previous and next buttons in line with the selected page.
        updateNavigationButtons(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Fetches rules for the current location through DorderexSdk and passes them to the SDK
     * instance's dispatchRules.
     */
    public void toggleRules() {

        RulesContextRequest request = new RulesContextRequest(this.currentLocation, PreferenceStore.getUserConfigurations());
        request.setFilter(true);
        request.setRadius(40);

        // get the rules on the context
        DorderexSdk.peekInstance();
        RulesContext context = DorderexSdk.fetchRules(this.currentLocation);
        DorderexSdk.peekInstance().dispatchRules(context);
    }

    /**
     * Shows the page of the geo space group whose point overlay is the given circle.
     */
    public final void highlight(Circle circle) {
        for (int i = 0; i < getGeoSpaces().size(); i++) {
            List<GeoSpace> geoSpaces = getGeoSpaces().get(i);
            for (GeoSpace geoSpace : geoSpaces) {
                Geometry geometry = geoSpace.getGeometry();
                if (!(geometry instanceof PointCoordinate)) {
                    continue;
                }

                // Looks up the overlays stored by drawGeoSpaces under this geometry and compares
                // circle ids, since the map hands back its own Circle object.
                MapOverlayManager.OverlayHolder holder = MapOverlayManager.getInstance().overlayHolders.get(geometry);
                boolean selected = holder.circle != null && holder.circle.getId().equals(circle.getId());
                if (!selected) {
                    continue;
                }

                // Setting the pager to the page it already shows would not call onPageSelected
                // again, so the group is highlighted here. Otherwise the page change reaches
                // onPageSelected, which does the highlighting.
                if (viewPager.getCurrentItem() == i) {
                    setSpotsHighlighted(true, geoSpaces);
                } else {
                    viewPager.setCurrentItem(i);
                }
                // Leaves only the inner loop; the outer loop still scans the remaining groups.
                break;
            }
        }
    }

    /**
     * Shows the page of the geo space group whose line overlay is the given polyline.
     */
    public final void highlight(Polyline polyline) {
        // Same as highlight(Circle), but for line geometries, matched by polyline id.
        for (int i = 0; i < getGeoSpaces().size(); i++) {
            List<GeoSpace> geoSpaces = getGeoSpaces().get(i);
            for (GeoSpace geoSpace : geoSpaces) {
                Geometry geometry = geoSpace.getGeometry();
                if (!(geometry instanceof LineCoordinate)) {
                    continue;
                }

                // Lines are matched by polyline id against the holder stored under the line
                // geometry.
                MapOverlayManager.OverlayHolder holder = MapOverlayManager.getInstance().overlayHolders.get(geometry);
                boolean selected = holder.polyline != null && holder.polyline.getId().equals(polyline.getId());
                if (!selected) {
                    continue;
                }

                // Same reasoning as in highlight(Circle): an unchanged page gets its highlight
                // directly.
                if (viewPager.getCurrentItem() == i) {
                    setSpotsHighlighted(true, geoSpaces);
                } else {
                    viewPager.setCurrentItem(i);
                }
                break;
            }
        }
    }

    /**
     * Switches every geometry of one group through the manager, which holds the overlays for each
     * geometry.
     */
    private static void setSpotsHighlighted(boolean highlighted, List<GeoSpace> geoSpaces) {
        for (GeoSpace space : geoSpaces) {
            MapOverlayManager.getInstance().setHighlighted(space.getGeometry(), highlighted);
        }
    }

    /**
     * Entry point for circle clicks; it delegates to highlight.
     */
    public void showRuleForCircle(Circle circle) {
        highlight(circle);
    }

    /**
     * Entry point for polyline clicks; it delegates to highlight.
     */
    public void showRuleForPolyline(Polyline polyline) {
        highlight(polyline);
    }

    /**
     * True when showRules was given a non-null spot; updateLayout chooses its branch from this.
     */
    public boolean isRealTimeSpotAvailable() {
        return getCurrentRealTimeSpot() != null;
    }

    public void collapse() {
        // State 0 is the one hidePanel treats as closed.
        super.setState(0, true, false);
    }

    /**
     * Opens the drawer to state 2 with animation, the same call updateLayout makes when there is
     * no real-time spot.
     */
    public void expand() {
        super.setState(2, true, false);
    }

    /**
     * Only collapses to state 0; the overlays and the held rules stay as they are.
     */
    public void close() {
        collapse();
    }

    /**
     * Keeps the view's ancestors from taking over a touch stream that the pager intercepts.
     */
    static final class DisallowInterceptListener
        implements SwipeableViewPager.InterceptListener
    {

        /**
         * The view whose parents are told not to intercept.
         */
        final RuleView ruleView;

        @Override
        public final void onIntercept()
        {
            // requestDisallowInterceptTouchEvent(true) is passed up through the parent chain, so
            // the pager keeps the current gesture.
            ruleView.requestDisallowInterceptTouchEvent(true);
        }

        DisallowInterceptListener(RuleView ruleview)
        {
            ruleView = ruleview;
        }
    }
}
