/*
 * A drawer panel showing a garage's address, its distance and an estimated travel time, and
 * keeping a Google map's bottom padding in step with the drawer. setGarage fills the labels from a
 * garage location and the last known user location. notifyOpened and onPreOpen set the map padding
 * before delegating to BaseDrawer, and expand and collapse pass the fixed states 2 and 0 to
 * BaseDrawer.setState. The text and icon fields are null here and are bound by GarageDetailsView_.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dorderex.app.R;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.view.custom.BaseDrawer;

public class GarageDetailsView extends BaseDrawer {
    TextView distanceToUserView;
    TextView distanceTimeView;
    TextView addressView;
    ImageView iconView;

    Location garageLocation;

    GoogleMap map;

    public GarageDetailsView(Context context) {
        super(context);
    }

    public GarageDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GarageDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void notifyOpened() {
        if (getMap() != null) {
            // While the drawer is open, the map keeps a bottom padding equal to the panel's
            // default height. onPreOpen resets it to zero, and a null map is skipped in both
            // cases.
            getMap().setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.garage_view_default_height));
        }
        super.notifyOpened();
    }

    @Override
    public void onPreOpen() {
        if (getMap() != null) {
            getMap().setPadding(0, 0, 0, 0);
        }
        super.onPreOpen();
    }

    /**
     * Sets the garage location and address to be displayed in this view.
     */
    public void setGarage(Location spotLocation, String address) {
        Location userLocation = LocationProvider.getLastLocation();
        if (spotLocation == null){
            // A null spot leaves every label and the stored location untouched.
            return;
        }
        setGarageLocation(spotLocation);
        addressView.setText(address);
        iconView.setImageResource(R.drawable.icon_nav_pin_offstreet);
        // Without a last known user location the garage is still shown, but with no distance.
        if (userLocation == null){
            distanceToUserView.setText("");
            distanceTimeView.setVisibility(INVISIBLE);
            return;
        }

        int distanceMeters = (int)userLocation.distanceTo(spotLocation);
        // estimated travel time at 6.5 meters per second
        int minutes = (int) ((distanceMeters / 6.5)/60);

        String distanceTxt;
        if (distanceMeters > 1000) {
            // Over 1000 m the distance is shown in km, truncated to one decimal: 2345 m gives 2345
            // / 100.0 = 23.45, which is cast to 23 and divided by 10.0 to give "2.3 km". Exactly
            // 1000 m stays "1000 m".
            distanceTxt = (int) (distanceMeters / 100.0) / 10.0 + " km";
        } else {
            distanceTxt = (distanceMeters) + " m";
        }
        distanceToUserView.setText(distanceTxt);
        // Trips under 390 m round down to 0 minutes (389 / 6.5 / 60 ≈ 0.997), so the time label is
        // hidden instead of showing "0 min". For example, 2345 m gives 6 min.
        if (minutes > 0){
            distanceTimeView.setText((minutes) + " min");
            distanceTimeView.setVisibility(VISIBLE);
        } else {
            distanceTimeView.setVisibility(INVISIBLE);
        }

    }

    public void setGarageLocation(Location garageLocation) {
        this.garageLocation = garageLocation;
    }
    public Location getGarageLocation() {
        return garageLocation;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public GoogleMap getMap() {
        return map;
    }

    public void expand(){
        super.setState(2, true, false);
    }
    public void collapse(){
        super.setState(0, true, false);
    }
}
