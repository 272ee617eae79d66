/*
 * One lazily created instance serves the map code. Callers put an OverlayHolder per geometry into
 * overlayHolders, and this class later highlights or removes those overlays by geometry and maps
 * rule types to colours. The icon fields are drawable resource ids for point restrictions.
 */
package com.dorderex.app;

import android.support.v4.content.ContextCompat;

import com.dorderex.api.models.Geometry;
import com.dorderex.api.models.TrafficRule;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the map overlays drawn for the geo spaces of the rules, one OverlayHolder per
 * geometry, with the colour of each rule type and the icon of each point restriction.
 */
public final class MapOverlayManager {

    /**
     * The width RuleView draws rule lines with, and the wider one of a highlighted overlay.
     */
    public static final float LINE_WIDTH = 3.5f;
    /**
     * In pixels, as the Maps API measures stroke and line widths; twice LINE_WIDTH.
     */
    private static final float HIGHLIGHT_WIDTH = 7f;

    /**
     * Created on the first getInstance call and then kept.
     */
    private static MapOverlayManager instance;

    /**
     * A HashMap lookup finds a holder only for a geometry equal to the one it was stored under.
     */
    public final Map<Geometry, OverlayHolder> overlayHolders = new HashMap<>();

    public final int loadingZoneIcon = R.drawable.icon_rule_loading_zone;
    public final int disabledParkingIcon = R.drawable.icon_rule_disabled_parking;
    public final int taxiIcon = R.drawable.icon_rule_taxi;
    public final int carsharingIcon = R.drawable.icon_rule_carsharing;
    public final int busParkingIcon = R.drawable.icon_rule_bus_parking;
    public final int electricCarIcon = R.drawable.icon_rule_electric_car;
    public final int prohibitedIcon = R.drawable.icon_rule_prohibited;
    public final int motorbikeIcon = R.drawable.icon_rule_motorbike;
    public final int truckIcon = R.drawable.icon_rule_truck;
    public final int diplomatIcon = R.drawable.icon_rule_diplomat;
    public final int policeIcon = R.drawable.icon_rule_police;
    public final int bicycleIcon = R.drawable.icon_rule_bicycle;
    public final int kissAndRideIcon = R.drawable.icon_rule_kiss_and_ride;
    public final int valetParkingIcon = R.drawable.icon_rule_valet_parking;

    public static MapOverlayManager getInstance() {
        if (instance == null) {
            instance = new MapOverlayManager();
        }
        return instance;
    }

    /**
     * The colour of a rule on the map and on its page, by the rule's type for this user.
     */
    public int getRuleColor(TrafficRule rule) {
        int color;
        // PREFERRED, PUBLIC, NO_PARKING and UNREGULATED each have their own colour; every other
        // type falls to the no-information colour.
        switch (rule.getType()) {
            case PREFERRED:
                color = R.color.rule_preferred;
                break;
            case PUBLIC:
                color = R.color.rule_public;
                break;
            case NO_PARKING:
                color = R.color.rule_no_parking;
                break;
            case UNREGULATED:
                color = R.color.rule_unregulated;
                break;
            default:
                color = R.color.rule_no_info;
                break;
        }
        // Resolves the resource through the app context, so the result is a colour value, not a
        // resource id.
        return ContextCompat.getColor(BaseApp.getAppContext(), color);
    }

    public int getTrafficRuleColor(TrafficRule rule) {
        return getRuleColor(rule);
    }

    /**
     * Takes the overlays of the geometry off the map and forgets them.
     */
    public void removeOverlay(Geometry geometry) {
        // Taking the holder out of the registry first means a repeat call finds nothing and does
        // nothing; an unknown geometry is also a no-op.
        OverlayHolder holder = overlayHolders.remove(geometry);
        if (holder != null) {
            holder.remove();
        }
    }

    /**
     * A highlighted circle gets an outline and a highlighted line is drawn wider.
     */
    public void setHighlighted(Geometry geometry, boolean highlighted) {
        OverlayHolder holder = overlayHolders.get(geometry);
        // A circle's outline goes to 7 px when highlighted and to 0 when not, so an unhighlighted
        // circle has no outline. Polygons and ground overlays are left unchanged.
        if (holder != null && holder.circle != null) {
            holder.circle.setStrokeWidth(highlighted ? HIGHLIGHT_WIDTH : 0);
        }
        if (holder != null && holder.polyline != null) {
            // Example: a line goes from 3.5 px to 7 px when highlighted and back to 3.5 px
            // afterwards, whatever width it had before.
            holder.polyline.setWidth(highlighted ? HIGHLIGHT_WIDTH : LINE_WIDTH);
        }
    }

    public void setHighlight(Geometry geometry, boolean highlighted) {
        setHighlighted(geometry, highlighted);
    }

    /**
     * The overlays drawn for one geometry; the ones not drawn stay null.
     */
    public final class OverlayHolder {
        public Circle circle;
        public GroundOverlay groundOverlay;
        public Polygon polygon;
        public Polyline polyline;

        /**
         * Takes each drawn overlay off the map and skips the null fields. The fields keep their
         * references afterwards.
         */
        void remove() {
            if (circle != null) {
                circle.remove();
            }
            if (groundOverlay != null) {
                groundOverlay.remove();
            }
            if (polygon != null) {
                polygon.remove();
            }
            if (polyline != null) {
                polyline.remove();
            }
        }
    }
}
