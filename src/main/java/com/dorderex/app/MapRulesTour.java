/*
 * Runs a six-step tour of the parking rules around a fixed map location. attach moves the camera
 * there and loads the rules into ruleView, then shows speech bubbles one at a time; each bubble's
 * dismiss listener posts the next step after delays. While bubbles 2 and 3 are shown, the line and
 * then the point geometries of the loaded rules are collected into geometries and blinked by
 * highlightLoop. The shared flags started and stopped steer every delayed runnable: started false
 * makes pending steps give up, and stopped true ends the current blink loop on its next tick. Step
 * 4 hands control to map taps on polylines and circles, and the end bubble or step 6 tears the
 * tour down.
 */
package com.dorderex.app;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.Geometry;
import com.dorderex.api.models.LineCoordinate;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.app.activity.MapBaseActivity;
import com.dorderex.app.activity.DorderexActivity;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;
import com.dorderex.app.view.RuleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Guided tour of the parking rules at a fixed spot on the map. Each step is a speech bubble in
 * bubbles, and dismissing one bubble shows the next. Each callback is created before the
 * builder that stores it, because the builder keeps the reference it holds at assignment time.
 */
public final class MapRulesTour extends BaseMapController {
    /**
     * Shared teardown, set to null once it has run so the null-guarded calls in attach skip it
     * afterwards; the builders keep their own references.
     */
    protected SpeechBubble.DismissListener stepEndCallback;
    protected SpeechBubble.DismissListener lineRulesCallback;
    protected SpeechBubble.DismissListener pointRulesCallback;
    protected SpeechBubble.DismissListener rulesStepCallback;
    protected SpeechBubble.DismissListener polylineStepCallback;
    List<Marker> markers = new ArrayList<>();
    /**
     * Filled by the step 1 and step 2 callbacks, blinked by highlightLoop, and emptied by the loop
     * when it honours a stop request.
     */
    List<Geometry> geometries = new ArrayList<>();
    /**
     * Stop request for highlightLoop, set by the step callbacks and the teardown and reset to
     * false by the loop itself when it obeys it.
     */
    boolean stopped = false;
    // Blinks the collected geometries until the tour stops, then clears their highlight
    Runnable highlightLoop = new Runnable() {
        // Blink phase, flipped on every 750 ms tick, so each geometry spends 750 ms highlighted
        // and 750 ms plain, a 1.5 s cycle.
        boolean highlighted = false;

        @Override
        public final void run() {
            if (!MapRulesTour.this.stopped && MapRulesTour.this.started) {
                highlighted = !highlighted;
                for (Geometry g : MapRulesTour.this.geometries) {
                    MapOverlayManager.getInstance().setHighlight(g, highlighted);
                }
                // Re-posting itself instead of looping rechecks both flags on every tick, so a
                // stop request takes effect within 750 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        MapRulesTour.this.highlightLoop.run();
                    }
                }, 750);
            } else {
                // Resetting the flag here lets a later step start a fresh loop without clearing it
                // first, which the point step relies on.
                MapRulesTour.this.stopped = false;
                highlighted = false;
                for (Geometry g : MapRulesTour.this.geometries) {
                    MapOverlayManager.getInstance().setHighlight(g, highlighted);
                }

                // Emptying the list makes the next loop blink only the geometries its own step
                // collects.
                MapRulesTour.this.geometries.clear();
            }
        }
    };

    public MapRulesTour(Context context) {
        super("MAP_RULES_TOUR", context.getString(R.string.tour_guide_title_map_rules), 1,
                R.drawable.tour_guide_map_rules);
    }

    @Override
    public final void attach(DorderexActivity dorderexActivity, SpeechBubble bubble, GoogleMap googleMap) {
        super.attach(dorderexActivity, bubble, googleMap);
        LatLng rulesLocation = new LatLng(52.3723, 4.899701);
        // The tour hides the rule panel, search box and overlay and removes the drawer icon's
        // click handler so only its own bubbles drive the screen.
        ruleView.setVisibility(View.GONE);
        ruleView.clear();
        searchBox.setVisibility(View.GONE);
        map = configureMap(map);
        overlayView.setVisibility(View.GONE);
        tourIcon.setDrawerIconOnClickListener(null);

        // Indexed by step number: slots 1 to 6 hold the steps and slot 0 stays empty.
        bubbles = new SpeechBubble[7];

        // Set before any callback is posted, since every delayed step checks started and gives up
        // when it is false.
        started = true;
        // Runs from the end bubble, from step 6, or when loading or positioning fails: it releases
        // the controller, ends any blink loop and aborts pending steps through the flags, clears
        // the rules panel and restores the activity's map listeners.
        stepEndCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                release();
                stopped = true;
                started = false;
                ruleView.clear();

                activity.setupMapListeners("map rules tour end", true);
                stepEndCallback = null;
            }
        };
        SpeechBubble.SpeechBubbleBuilder endTourBuilder = new SpeechBubble.SpeechBubbleBuilder(activity.getBaseContext());
        endTourBuilder.showNextIcon = false;
        endTourBuilder.dismissOnTap = true;
        endTourBuilder.dismissListener = stepEndCallback;
        endTourBuilder.text = "\n\n\n" + activity.getText(R.string.tour_end_tour);
        endTourBuilder.tipLocation = SpeechBubble.TipLocation.RIGHT_TOP;
        endTourBuilder.width = DimensionUtils.dpToPx(activity.getBaseContext(), 150);
        currentBubble = endTourBuilder.build();
        // Shown at once, before the camera moves, so the tour can be ended from the start. x is
        // the layout centre minus 75 dp, half the 150 dp width, which centres it; on a 1080 px
        // wide layout where 75 dp is 225 px, x = 540 − 225 = 315.
        currentBubble.showAt(coordinatorLayout, coordinatorLayout.getWidth() / 2 - DimensionUtils.dpToPx(activity, 75), DimensionUtils.dpToPx(activity, -10));

        SpeechBubble.SpeechBubbleBuilder step6Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step6Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step6Builder.text = activity.getString(R.string.tour_map_rule_text6);
        step6Builder.dismissOnTap = true;
        step6Builder.showNextIcon = true;
        step6Builder.width = DimensionUtils.dpToPx(activity, 250);
        step6Builder.dismissListener = stepEndCallback;
        // Step 6 ends the tour when tapped.
        bubbles[6] = step6Builder.build();
        // Step 5 sets neither dismissOnTap nor a listener; it only leaves when a polyline or
        // circle tap fades it out.
        SpeechBubble.SpeechBubbleBuilder step5Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step5Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step5Builder.text = activity.getString(R.string.tour_map_rule_text5);
        step5Builder.width = DimensionUtils.dpToPx(activity, 250);
        bubbles[5] = step5Builder.build();
        // After step 4, shows step 5, stops the point blink and waits for the first tap on a
        // polyline or circle.
        polylineStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                bubbles[5].showRelativeTo(coordinatorLayout, MapRulesTour.this.tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);

                stopped = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        markers.clear();
                    }
                }, 1500);
                // The first line tap highlights it, fades step 5 out over 200 ms, fades the rule
                // panel in from alpha 0 over 500 ms and shows step 6. It then swaps both listeners
                // for ones that only highlight, so later taps never repeat the fade or show step 6
                // again.
                map.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                    @Override
                    public final void onPolylineClick(Polyline polyline) {
                        MapRulesTour.this.ruleView.highlight(polyline);
                        bubbles[5].fadeOut(200);
                        ruleView.setVisibility(View.VISIBLE);
                        ruleView.setAlpha(0f);
                        ruleView.animate().alpha(1f).setDuration(500).start();
                        bubbles[6].showRelativeTo(coordinatorLayout, MapRulesTour.this.tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
                        map.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                            @Override
                            public final void onPolylineClick(Polyline polyline) {
                                MapRulesTour.this.ruleView.highlight(polyline);
                            }
                        });
                        map.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
                            @Override
                            public final void onCircleClick(Circle circle) {
                                MapRulesTour.this.ruleView.highlight(circle);
                            }
                        });
                    }
                });
                // Same first-tap handling for circles; whichever shape is tapped first replaces
                // both listeners.
                map.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
                    @Override
                    public final void onCircleClick(Circle circle) {
                        MapRulesTour.this.ruleView.highlight(circle);
                        bubbles[5].fadeOut(200);
                        ruleView.setVisibility(View.VISIBLE);
                        ruleView.setAlpha(0f);
                        ruleView.animate().alpha(1f).setDuration(500).start();
                        bubbles[6].showRelativeTo(coordinatorLayout, MapRulesTour.this.tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
                        map.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                            @Override
                            public final void onPolylineClick(Polyline polyline) {
                                MapRulesTour.this.ruleView.highlight(polyline);
                            }
                        });
                        map.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
                            @Override
                            public final void onCircleClick(Circle circle) {
                                MapRulesTour.this.ruleView.highlight(circle);
                            }
                        });
                    }
                });
            }
        };
        SpeechBubble.SpeechBubbleBuilder step4Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        // Html.fromHtml renders the markup in this string resource, which is why step 4 uses
        // spannedText instead of text.
        step4Builder.spannedText = Html.fromHtml(activity.getString(R.string.tour_map_rule_text4));
        step4Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step4Builder.showNextIcon = true;
        step4Builder.dismissOnTap = true;
        step4Builder.dismissListener = polylineStepCallback;
        step4Builder.width = DimensionUtils.dpToPx(activity, 300);
        bubbles[4] = step4Builder.build();
        // After step 3, stops the point blink and shows step 4 with no delay.
        rulesStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                stopped = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        markers.clear();
                    }
                }, 1500);
                bubbles[4].showRelativeTo(coordinatorLayout, MapRulesTour.this.tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step3Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step3Builder.showNextIcon = true;
        step3Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step3Builder.text = activity.getString(R.string.tour_map_rule_text3);
        step3Builder.dismissOnTap = true;
        step3Builder.width = DimensionUtils.dpToPx(activity, 250);
        step3Builder.dismissListener = rulesStepCallback;
        bubbles[3] = step3Builder.build();
        // After step 2, stops the line blink, shows step 3 after 1 s and starts blinking points 1
        // s later. The 2 s total exceeds the loop's 750 ms tick, so the old loop has already seen
        // stopped, reset it and cleared the line geometries before the points are added.
        pointRulesCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                stopped = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The tour may have ended during the delay; nothing more is shown then.
                        if (!MapRulesTour.this.started) {
                            return;
                        }
                        MapRulesTour.this.markers.clear();
                        MapRulesTour.this.bubbles[3].showRelativeTo(coordinatorLayout, MapRulesTour.this.tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (MapRulesTour.this.started) {
                                    // Groups the loaded rules context and keeps only point
                                    // geometries, the counterpart of the line collection in step
                                    // 1's callback.
                                    List<List<GeoSpace>> groups = GeoSpaceGrouper.group(MapRulesTour.this.ruleView.getRulesContext());
                                    for (List<GeoSpace> group : groups) {
                                        for (GeoSpace geoSpace : group) {
                                            Geometry geometry = geoSpace.getGeometry();
                                            if (geometry instanceof PointCoordinate) {
                                                MapRulesTour.this.geometries.add(geometry);
                                            }
                                        }
                                    }
                                    MapRulesTour.this.highlightLoop.run();
                                }
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step2Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step2Builder.showNextIcon = true;
        step2Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step2Builder.text = activity.getString(R.string.tour_map_rule_text2);
        step2Builder.dismissOnTap = true;
        step2Builder.dismissListener = pointRulesCallback;
        step2Builder.width = DimensionUtils.dpToPx(activity, 200);
        bubbles[2] = step2Builder.build();

        // After step 1, shows step 2 after 1 s, then 1 s later collects the line geometries and
        // starts the blink loop.
        lineRulesCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!MapRulesTour.this.started) {
                            return;
                        }
                        bubbles[2].showRelativeTo(coordinatorLayout, tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                if (MapRulesTour.this.started) {
                                    List<List<GeoSpace>> groups = GeoSpaceGrouper.group(MapRulesTour.this.ruleView.getRulesContext());
                                    for (List<GeoSpace> group : groups) {
                                        for (GeoSpace geoSpace : group) {
                                            Geometry geometry = geoSpace.getGeometry();
                                            if (geometry instanceof LineCoordinate) {
                                                MapRulesTour.this.geometries.add(geometry);
                                            }
                                        }
                                    }
                                    // Clears any leftover stop request so the loop's first tick
                                    // blinks instead of taking its reset branch.
                                    MapRulesTour.this.stopped = false;
                                    MapRulesTour.this.highlightLoop.run();
                                }
                            }
                        }, 1000);
                    }
                }, 1000);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step1Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step1Builder.showNextIcon = true;
        step1Builder.text = activity.getString(R.string.tour_map_rule_text1);
        step1Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step1Builder.dismissOnTap = true;
        step1Builder.dismissListener = lineRulesCallback;
        step1Builder.width = DimensionUtils.dpToPx(activity, 250);
        bubbles[1] = step1Builder.build();

        // Once the camera has settled and a further 1 s has passed, the rules are loaded at this
        // location; step 1 only appears after they arrive.
        activity.moveCamera("map tour", rulesLocation, true, true, new MapBaseActivity.CameraCallback() {
            @Override
            public final void onFinished() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (MapRulesTour.this.started) {
                            // showRules receives today's date with the hour set to 12; minutes and
                            // seconds stay those of the current time.
                            Date testDate = new Date();
                            testDate.setHours(12);
                            MapRulesTour.this.ruleView.showRules(rulesLocation, 100, VMParkingInformation.SpotType.USER_SPOT, null, new RuleView.RuleViewListener() {
                                @Override
                                public final void onRulesLoaded() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            // The user may have panned during the delays; if the
                                            // location has left the visible region, the tour ends
                                            // instead of pointing at rules off screen.
                                            if (started && MapRulesTour.this.map.getProjection().getVisibleRegion().latLngBounds.contains(rulesLocation)) {
                                                bubbles[1].showRelativeTo(coordinatorLayout, tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
                                            } else {
                                                if (MapRulesTour.this.stepEndCallback != null) {
                                                    MapRulesTour.this.stepEndCallback.onDismiss();
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public final void onRulesFailed() {
                                    // A failed load clears the panel and its context, shows a
                                    // toast and ends the tour.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public final void run() {
                                            ruleView.clear();
                                            MapRulesTour.this.ruleView.setRulesContext(null);
                                            Toast.makeText(activity, R.string.tour_error, Toast.LENGTH_SHORT).show();
                                            if (MapRulesTour.this.stepEndCallback != null) {
                                                MapRulesTour.this.stepEndCallback.onDismiss();
                                            }
                                        }
                                    });
                                }
                            }, testDate);
                        } else {
                            // The tour ended while the camera was moving, so the teardown runs
                            // unless it already has.
                            if (MapRulesTour.this.stepEndCallback != null) {
                                MapRulesTour.this.stepEndCallback.onDismiss();
                            }
                        }
                    }
                }, 1000);
            }
        });
    }
}
