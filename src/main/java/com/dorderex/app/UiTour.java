/*
 * Runs a four-step tour of the main screen's controls on top of the base class's attach. attach
 * hides the rules panel, reconfigures the map, clears the tour icon's click listener and marks the
 * tour started. It then builds the steps from last to first, so each DismissListener exists before
 * the bubble that fires it is built. Each listener shows the next bubble beside its control. The
 * final listener, also given to the end bubble, releases the bubbles, clears started and has the
 * activity set its map listeners up again.
 */
package com.dorderex.app;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.dorderex.app.activity.DorderexActivity;

/**
 * Guided tour of the main screen's controls: one speech bubble each for the search box, the side
 * menu, the my-location button and the tour icon. Dismissing one bubble shows the next, and
 * dismissing the last ends the tour.
 */
public final class UiTour extends BaseMapController {
    /**
     * Dismiss handlers that link the steps; each is assigned in attach before the step bubble that
     * takes it is built, and stepEndCallback is set to null once it has run.
     */
    protected SpeechBubble.DismissListener stepEndCallback;
    protected SpeechBubble.DismissListener menuStepCallback;
    protected SpeechBubble.DismissListener myLocationStepCallback;
    protected SpeechBubble.DismissListener tourIconStepCallback;

    public UiTour(Context context) {
        super("UI_TOUR", context.getString(R.string.tour_guide_title_ui), 1, android.R.drawable.ic_menu_help);
    }

    @Override
    public final void attach(DorderexActivity dorderexActivity, SpeechBubble bubble, GoogleMap googleMap) {
        // The base attach runs before any field of the base class is read here.
        super.attach(dorderexActivity, bubble, googleMap);
        // Looked up once and captured by the listeners below, which read the views' heights only
        // when the previous step is dismissed.
        final View menu = activity.findViewById(R.id.icons_container);
        final View myLocationButton = activity.findViewById(R.id.bt_goto_my_location);
        // The controls stay in place; only the rules panel and the map's gestures are put away.
        ruleView.setVisibility(View.GONE);
        map = configureMap(map);
        tourIcon.setDrawerIconOnClickListener(null);

        // Slot 0 stays empty. The steps use indices 1 to 4.
        bubbles = new SpeechBubble[5];

        started = true;
        // Ends the tour once: hides the bubbles and restores the map listeners.
        stepEndCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                release();
                started = false;
                activity.setupMapListeners("ui tour end", true);
                stepEndCallback = null;
            }
        };
        showEndBubble(stepEndCallback);

        // Last step, beside the tour icon as in the other tours. Dismissing it ends the tour.
        bubbles[4] = buildStep(R.string.tour_ui_text4, SpeechBubble.TipLocation.LEFT_CENTER, stepEndCallback);
        // Each later bubble gets its anchor, an x offset of -5 dp and a y of half the anchor's
        // height, matching its LEFT_CENTER tip.
        tourIconStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                bubbles[4].showRelativeTo(coordinatorLayout, tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
            }
        };
        bubbles[3] = buildStep(R.string.tour_ui_text3, SpeechBubble.TipLocation.LEFT_CENTER, tourIconStepCallback);
        myLocationStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                bubbles[3].showRelativeTo(coordinatorLayout, myLocationButton, DimensionUtils.dpToPx(activity, -5), myLocationButton.getHeight() / 2);
            }
        };
        bubbles[2] = buildStep(R.string.tour_ui_text2, SpeechBubble.TipLocation.LEFT_CENTER, myLocationStepCallback);
        menuStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                bubbles[2].showRelativeTo(coordinatorLayout, menu, DimensionUtils.dpToPx(activity, -5), menu.getHeight() / 2);
            }
        };
        // First step, below the search box, its tip 16 dp from the box's left edge.
        bubbles[1] = buildStep(R.string.tour_ui_text1, SpeechBubble.TipLocation.RIGHT_TOP, menuStepCallback);
        bubbles[1].showRelativeTo(coordinatorLayout, searchBox, DimensionUtils.dpToPx(activity, 16), searchBox.getHeight() + DimensionUtils.dpToPx(activity, 25));
    }
}
