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
    protected SpeechBubble.DismissListener stepEndCallback;
    protected SpeechBubble.DismissListener menuStepCallback;
    protected SpeechBubble.DismissListener myLocationStepCallback;
    protected SpeechBubble.DismissListener tourIconStepCallback;

    public UiTour(Context context) {
        super("UI_TOUR", context.getString(R.string.tour_guide_title_ui), 1, android.R.drawable.ic_menu_help);
    }

    @Override
    public final void attach(DorderexActivity dorderexActivity, SpeechBubble bubble, GoogleMap googleMap) {
        super.attach(dorderexActivity, bubble, googleMap);
        final View menu = activity.findViewById(R.id.icons_container);
        final View myLocationButton = activity.findViewById(R.id.bt_goto_my_location);
        // The controls stay in place; only the rules panel and the map's gestures are put away.
        ruleView.setVisibility(View.GONE);
        map = configureMap(map);
        tourIcon.setDrawerIconOnClickListener(null);

        // Slot 0 stays empty. The steps use indices 1 to 4.
        controllers = new SpeechBubble[5];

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
        SpeechBubble.SpeechBubbleBuilder endTourBuilder = new SpeechBubble.SpeechBubbleBuilder(activity);
        endTourBuilder.showNextIcon = false;
        endTourBuilder.dismissOnTap = true;
        endTourBuilder.dismissListener = stepEndCallback;
        endTourBuilder.text = "\n\n\n" + activity.getText(R.string.tour_end_tour);
        endTourBuilder.tipLocation = SpeechBubble.TipLocation.RIGHT_TOP;
        endTourBuilder.width = DimensionUtils.dpToPx(activity, 150);
        currentController = endTourBuilder.build();
        currentController.showAt(coordinatorLayout, coordinatorLayout.getWidth() / 2 - DimensionUtils.dpToPx(activity, 75), DimensionUtils.dpToPx(activity, -10));

        // Last step, beside the tour icon as in the other tours. Dismissing it ends the tour.
        SpeechBubble.SpeechBubbleBuilder step4Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step4Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step4Builder.text = activity.getString(R.string.tour_ui_text4);
        step4Builder.showNextIcon = true;
        step4Builder.dismissOnTap = true;
        step4Builder.dismissListener = stepEndCallback;
        step4Builder.width = DimensionUtils.dpToPx(activity, 250);
        controllers[4] = step4Builder.build();
        tourIconStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                controllers[4].showRelativeTo(coordinatorLayout, tourIcon, DimensionUtils.dpToPx(activity, -5), tourIcon.getHeight() / 2);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step3Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step3Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step3Builder.text = activity.getString(R.string.tour_ui_text3);
        step3Builder.showNextIcon = true;
        step3Builder.dismissOnTap = true;
        step3Builder.dismissListener = tourIconStepCallback;
        step3Builder.width = DimensionUtils.dpToPx(activity, 250);
        controllers[3] = step3Builder.build();
        myLocationStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                controllers[3].showRelativeTo(coordinatorLayout, myLocationButton, DimensionUtils.dpToPx(activity, -5), myLocationButton.getHeight() / 2);
            }
        };
        SpeechBubble.SpeechBubbleBuilder step2Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step2Builder.tipLocation = SpeechBubble.TipLocation.LEFT_CENTER;
        step2Builder.text = activity.getString(R.string.tour_ui_text2);
        step2Builder.showNextIcon = true;
        step2Builder.dismissOnTap = true;
        step2Builder.dismissListener = myLocationStepCallback;
        step2Builder.width = DimensionUtils.dpToPx(activity, 250);
        controllers[2] = step2Builder.build();
        menuStepCallback = new SpeechBubble.DismissListener() {
            @Override
            public final void onDismiss() {
                controllers[2].showRelativeTo(coordinatorLayout, menu, DimensionUtils.dpToPx(activity, -5), menu.getHeight() / 2);
            }
        };
        // First step, below the search box, its tip 16 dp from the box's left edge.
        SpeechBubble.SpeechBubbleBuilder step1Builder = new SpeechBubble.SpeechBubbleBuilder(activity);
        step1Builder.tipLocation = SpeechBubble.TipLocation.RIGHT_TOP;
        step1Builder.text = activity.getString(R.string.tour_ui_text1);
        step1Builder.showNextIcon = true;
        step1Builder.dismissOnTap = true;
        step1Builder.dismissListener = menuStepCallback;
        step1Builder.width = DimensionUtils.dpToPx(activity, 250);
        controllers[1] = step1Builder.build();
        controllers[1].showRelativeTo(coordinatorLayout, searchBox, DimensionUtils.dpToPx(activity, 16), searchBox.getHeight() + DimensionUtils.dpToPx(activity, 25));
    }
}
