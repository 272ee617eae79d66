/*
 * Runs a timed chain on the map. attach prepares the screen, builds three speech-bubble steps from
 * last to first, then moves the camera. After two delays, the rules panel is filled, faded in and
 * the first bubble shown. The shared started flag lets each delayed step see whether the tour has
 * already ended.
 */
package com.dorderex.app;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.dorderex.app.activity.MapBaseActivity;
import com.dorderex.app.activity.DorderexActivity;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;
import com.dorderex.app.view.RuleView;

import java.util.Date;

/**
 * Guided tour of the rules panel. The rules of the map rules tour's fixed spot are loaded into the
 * panel, then one speech bubble each points at its header, its rule pages and its page dots.
 * Dismissing one bubble shows the next, and dismissing the last ends the tour.
 */
public final class RulesContextTour extends BaseMapController {
    protected SpeechBubble.DismissListener stepEndCallback;
    protected SpeechBubble.DismissListener pagesStepCallback;
    protected SpeechBubble.DismissListener dotsStepCallback;

    public RulesContextTour(Context context) {
        super("RULES_CONTEXT_TOUR", context.getString(R.string.tour_guide_title_rules_context), 1,
                R.drawable.tour_guide_map_rules);
    }

    @Override
    public final void attach(DorderexActivity dorderexActivity, SpeechBubble bubble, GoogleMap googleMap) {
        // The base attach runs before this tour hides and clears its views.
        super.attach(dorderexActivity, bubble, googleMap);
        // The fixed coordinate the rules are loaded for.
        LatLng rulesLocation = new LatLng(52.3723, 4.899701);
        // The panel stays hidden until its rules have loaded, and it is cleared of earlier
        // content.
        ruleView.setVisibility(View.GONE);
        ruleView.clear();
        searchBox.setVisibility(View.GONE);
        map = configureMap(map);
        overlayView.setVisibility(View.GONE);
        // A null listener takes away the drawer icon's click action for the tour.
        tourIcon.setDrawerIconOnClickListener(null);
        final View header = ruleView.findViewById(R.id.tv_address);
        final View pager = ruleView.findViewById(R.id.rule_pager);
        final View dots = ruleView.findViewById(R.id.indicator_default);

        // Slot 0 stays empty. The steps use indices 1 to 3.
        bubbles = new SpeechBubble[4];

        // Set before any callback exists, so the delayed steps below see the tour as running.
        started = true;
        // Ends the tour: clears the panel and restores the map listeners. It is also the callback
        // showTourError ends the tour with.
        stepEndCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                release();
                // With started false, a delayed step that is still pending returns without loading
                // rules or showing step 1.
                started = false;
                ruleView.clear();

                activity.setupMapListeners("rules context tour end", true);
                stepEndCallback = null;
            }
        };
        currentCallback = stepEndCallback;
        showEndBubble(stepEndCallback);

        // Last step, above the page dots. Dismissing it ends the tour.
        bubbles[3] = buildStep(R.string.tour_rules_context_text3, SpeechBubble.TipLocation.ABOVE_CENTER, stepEndCallback);
        dotsStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                // The dot view's width is read at dismiss time, not when this listener is built.
                bubbles[3].showRelativeTo(coordinatorLayout, dots, dots.getWidth() / 2, 0);
            }
        };
        // Above the middle of the rule pages.
        bubbles[2] = buildStep(R.string.tour_rules_context_text2, SpeechBubble.TipLocation.ABOVE_CENTER, dotsStepCallback);
        pagesStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                bubbles[2].showRelativeTo(coordinatorLayout, pager, pager.getWidth() / 2, pager.getHeight() / 2);
            }
        };
        // Above the address, its tip 20 dp from the panel's left edge.
        bubbles[1] = buildStep(R.string.tour_rules_context_text1, SpeechBubble.TipLocation.ABOVE_RIGHT, pagesStepCallback);

        // As in the map rules tour: the camera moves to the spot and 1 s later its rules for today
        // 12:00 are loaded. The panel then fades in and step 1 follows once it is laid out.
        activity.moveCamera("rules context tour", rulesLocation, true, true, new MapBaseActivity.CameraCallback() {
            @Override
            public final void onFinished() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The tour may have ended during the delay; in that case no rules are
                        // loaded.
                        if (!started) {
                            return;
                        }
                        Date testDate = new Date();
                        // setHours changes only the hour, in the default time zone; minutes and
                        // seconds stay those of the moment the rules are requested.
                        testDate.setHours(12);
                        ruleView.showRules(rulesLocation, 100, VMParkingInformation.SpotType.USER_SPOT, null, new RuleView.RuleViewListener() {
                            @Override
                            public final void onRulesLoaded() {
                                // Views are touched only on the main thread, so the success path
                                // switches there before showing the panel.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        ruleView.setVisibility(View.VISIBLE);
                                        // Alpha is set to 0 after the panel is made visible, so it
                                        // fades in over 500 ms instead of appearing at once.
                                        ruleView.setAlpha(0f);
                                        ruleView.animate().alpha(1f).setDuration(500).start();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                // The one-second wait outlasts the 500 ms fade. The
                                                // check skips step 1 if the tour ended in the
                                                // meantime.
                                                if (started) {
                                                    // The offset is 8 dp and 0, where the later steps
                                                    // pass half their anchor's width and height.
                                                    bubbles[1].showRelativeTo(coordinatorLayout, header, DimensionUtils.dpToPx(activity, 8), 0);
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            }

                            @Override
                            public final void onRulesFailed() {
                                // A failed load goes to the tour's error path instead of showing
                                // any bubble.
                                showTourError();
                            }
                        }, testDate);
                    }
                }, 1000);
            }
        });
    }
}
