/*
 * Runs a four-step demo of parking-spot finding around the user's current location: attach places
 * three made-up real-time spots on the map and shows step 1 beside the parking-spots icon. Each
 * step's dismiss listener feeds the next spot's marker to markerClickListener as if it were
 * tapped, which selects the spot and shows it through the activity. After a delay it places the
 * next bubble beside that spot. The shared started flag makes pending steps give up once
 * stepEndCallback has torn the tour down, and the teardown also runs when a spot has left the
 * screen.
 */
package com.dorderex.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorderex.api.models.ParkingSpotColor;
import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.app.activity.DorderexActivity;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParkfinderTour extends BaseMapController {
    protected SpeechBubble.DismissListener stepEndCallback;
    protected SpeechBubble.DismissListener firstSpotCallback;
    protected SpeechBubble.DismissListener secondSpotCallback;
    protected SpeechBubble.DismissListener thirdSpotCallback;
    protected ParkingSpotsOverlay spotController;
    protected OffstreetParkingController garageController;
    private View parkingSpotsIcon;

    public ParkfinderTour(Context context) {
        super("PARKFINDER_TOUR", context.getString(R.string.tour_guide_title_parkfinder), 1, R.drawable.tour_guide_parkfinder);
    }

    @Override
    public final void attach(DorderexActivity dorderexActivity, SpeechBubble bubble, GoogleMap googleMap) {
        super.attach(dorderexActivity, bubble, googleMap);
        // Step 1's bubble is anchored to this drawer icon.
        parkingSpotsIcon = activity.findViewById(R.id.icon_parkingspots).findViewById(R.id.drawer_image_icon);



        // Slots 1 to 4 hold the steps and slot 0 stays empty.
        bubbles = new SpeechBubble[5];

        Location loc = DorderexActivity.getCurrentLocation();
        // Without a known location no markers or bubbles are created and started is not set.
        if (loc == null) {
            return;
        }
        double latitude = loc.getLatitude();
        // All three spots sit 0.002° of longitude west of the user, stacked southwards 0.00015°
        // apart.
        double longitude = loc.getLongitude() - 0.002;
        final List<ParkfinderSpot> spots = new ArrayList<>();
        // Ages of 1, 5 and 13 minutes with trust 0.9, 0.6 and 0.3 give one green, one yellow and
        // one red spot in createSpotMarker.
        ParkfinderSpot spot1 = createSpotMarker(new LatLng(latitude - 0.00015, longitude), 1, 0.9f);
        spots.add(spot1);

        ParkfinderSpot spot2 = createSpotMarker(new LatLng(latitude - 0.0003, longitude), 5, 0.6f);
        spots.add(spot2);

        ParkfinderSpot spot3 = createSpotMarker(new LatLng(latitude - 0.00045, longitude), 13, 0.3f);
        spots.add(spot3);
        // Called by the step callbacks, not by the map. It finds the tour spot for a marker and,
        // if there is one, shows the rule view, selects the spot and shows it at a point 0.0007°
        // of longitude east of the marker. Other markers are ignored, and it always returns false.
        final GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public final boolean onMarkerClick(Marker marker) {
                ParkfinderSpot spot = null;
                for (ParkfinderSpot s : spots) {
                    if (s.marker.equals(marker)) {
                        spot = s;
                        break;
                    }
                }

                if (spot != null) {
                    ruleView.setVisibility(View.VISIBLE);
                    spotController.select(spot, DorderexActivity.getCurrentLocation(), marker.getPosition());
                    LatLng spLatLng = marker.getPosition();
                    ParkfinderTour.this.activity.showRealTimeSpot(
                            new LatLng(spLatLng.latitude, spLatLng.longitude + 0.0007),
                            VMParkingInformation.SpotType.PARKFINDER_SPOT, spot.spot);
                }
                return false;
            }
        };
        // Returning true consumes every real marker tap, which suppresses the map's default
        // centring and info window during the tour.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
            @Override
            public final boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        searchBox.setVisibility(View.GONE);
        ruleView.setVisibility(View.GONE);
        map = configureMap(map);
        overlayView.setVisibility(View.GONE);
        tourIcon.setDrawerIconOnClickListener(null);


        // Set before the callbacks are built; each delayed step returns early once it is false.
        started = true;
        // Releases the controller, clears the selected spot, removes the three markers and
        // restores the activity's map listeners; nulling the field makes the guarded calls skip it
        // once it has run.
        stepEndCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                release();
                started = false;
                spotController.clear();
                for (ParkfinderSpot s : spots) {
                    s.marker.remove();
                }
                activity.setupMapListeners("parkfinder tour end", true);
                stepEndCallback = null;
            }
        };
        SpeechBubble.SpeechBubbleBuilder step4Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step4Builder.showNextIcon = true;
        step4Builder.dismissOnTap = true;
        step4Builder.tipLocation = SpeechBubble.TipLocation.RIGHT_CENTER;
        step4Builder.text = PreferenceStore.getStringRes(R.string.tour_parkfinder_text5);
        step4Builder.dismissListener = stepEndCallback;
        step4Builder.width = DimensionUtils.dpToPx(activity, 250);
        bubbles[4] = step4Builder.build();

        // After step 3, selects the third spot, then after 3 s shows step 4 15 dp right of its
        // screen position, or ends the tour if the spot is off screen.
        thirdSpotCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                markerClickListener.onMarkerClick(spots.get(2).marker);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!started) {
                            return;
                        }
                        // These coordinates must equal those spot3 was created at, or the bubble
                        // points away from its marker.
                        Point screenPosition = map.getProjection().toScreenLocation(new LatLng(latitude - 0.00045, longitude));
                        if (map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitude - 0.00045, longitude))) {
                            bubbles[4].showAt(coordinatorLayout, screenPosition.x + DimensionUtils.dpToPx(activity, 15), screenPosition.y);
                        } else {
                            if (stepEndCallback != null) {
                                stepEndCallback.onDismiss();
                            }
                        }
                    }
                }, 3000);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step3Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step3Builder.showNextIcon = true;
        step3Builder.dismissOnTap = true;
        step3Builder.tipLocation = SpeechBubble.TipLocation.RIGHT_CENTER;
        step3Builder.text = PreferenceStore.getStringRes(R.string.tour_parkfinder_text3);
        step3Builder.dismissListener = thirdSpotCallback;
        step3Builder.width = DimensionUtils.dpToPx(activity, 250);
        bubbles[3] = step3Builder.build();

        // Same pattern for the second spot, leading to step 3.
        secondSpotCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                markerClickListener.onMarkerClick(spots.get(1).marker);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!started) {
                            return;
                        }
                        Point screenPosition = map.getProjection().toScreenLocation(new LatLng(latitude - 0.0003, longitude));
                        if (map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitude - 0.0003, longitude))) {
                            bubbles[3].showAt(coordinatorLayout, screenPosition.x + DimensionUtils.dpToPx(activity, 15), screenPosition.y);
                        } else {
                            if (stepEndCallback != null) {
                                stepEndCallback.onDismiss();
                            }
                        }
                    }
                }, 3000);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step2Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step2Builder.showNextIcon = true;
        step2Builder.dismissOnTap = true;
        step2Builder.tipLocation = SpeechBubble.TipLocation.RIGHT_CENTER;
        step2Builder.text = PreferenceStore.getStringRes(R.string.tour_parkfinder_text2);
        step2Builder.dismissListener = secondSpotCallback;
        step2Builder.width = DimensionUtils.dpToPx(activity, 250);
        bubbles[2] = step2Builder.build();
        // The first spot waits 4 s rather than 3 before step 2 appears.
        firstSpotCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                markerClickListener.onMarkerClick(spots.get(0).marker);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!started) {
                            return;
                        }
                        Point screenPosition = map.getProjection().toScreenLocation(new LatLng(latitude - 0.00015, longitude));
                        if (map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitude - 0.00015, longitude))) {
                            bubbles[2].showAt(coordinatorLayout, screenPosition.x + DimensionUtils.dpToPx(activity, 15), screenPosition.y);
                        } else {
                            if (stepEndCallback != null) {
                                stepEndCallback.onDismiss();
                            }
                        }
                    }
                }, 4000);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step1Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step1Builder.showNextIcon = true;
        step1Builder.dismissOnTap = true;
        step1Builder.tipLocation = SpeechBubble.TipLocation.LEFT_TOP;
        step1Builder.text = PreferenceStore.getStringRes(R.string.tour_parkfinder_text1);
        step1Builder.dismissListener = firstSpotCallback;
        step1Builder.width = DimensionUtils.dpToPx(activity, 250);
        bubbles[1] = step1Builder.build();


        // Step 1 uses a horizontal offset of −10 dp and a vertical offset of half the icon's
        // height.
        bubbles[1].showRelativeTo(coordinatorLayout, parkingSpotsIcon, DimensionUtils.dpToPx(activity, 10) * -1, parkingSpotsIcon.getHeight() / 2);
        // The end bubble gets the same teardown listener.
        showEndBubble(stepEndCallback);


    }

    /**
     * The icon is built from the age in milliseconds and the trust value; for example, 5 minutes
     * becomes 5 × 60 × 1000 = 300000 ms.
     */
    private ParkfinderSpot createSpotMarker(LatLng position, long spotAgeMinutes, float trustValue) {
        ApplicationSetup setup = ApplicationSetup.getInstance();
        Bitmap icon = setup.createIcon(spotAgeMinutes * 60 * 1000, trustValue);

        RealTimeSpot spot = new RealTimeSpot();
        // The thresholds are strict: 0.9 is green and 0.6 is yellow, while exactly 0.7 falls to
        // yellow and exactly 0.5 to red.
        if (trustValue > 0.7) {
            spot.setTrustColor(ParkingSpotColor.GREEN.name());
        } else if (trustValue > 0.5) {
            spot.setTrustColor(ParkingSpotColor.YELLOW.name());
        } else {
            spot.setTrustColor(ParkingSpotColor.RED.name());
        }
        // Dates the spot that many minutes in the past, matching the age passed to createIcon.
        spot.setTimestamp(new Date(System.currentTimeMillis() - spotAgeMinutes * 60 * 1000));
        spot.setTrustValue(trustValue);

        ParkfinderSpot parkfinderSpot = new ParkfinderSpot(spot, spotAgeMinutes, icon);
        // Anchor 0.5, 0.5 centres the icon on the position.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(position)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)));

        parkfinderSpot.marker = marker;
        return parkfinderSpot;
    }
}
