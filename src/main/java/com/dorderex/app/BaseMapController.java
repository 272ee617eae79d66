/*
 * Base for map tours that walk the user through speech-bubble steps over a map whose gestures are
 * turned off. A subclass is built with its name, title, duration and icon, and then attach binds
 * it to the activity's views and map. The step and end bubble helpers and showTourError all use
 * those bindings, so they need attach first. The bubble on screen is kept in currentBubble and the
 * pending dismiss listener in currentCallback. detach or a tour error fires that listener once and
 * clears it, while release only hides bubbles.
 */
package com.dorderex.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.dorderex.app.activity.DorderexActivity;
import com.dorderex.app.view.OverlayView;
import com.dorderex.app.view.RuleView;
import com.dorderex.app.view.custom.DrawerIcon;

public abstract class BaseMapController
{
    boolean started;
    protected DorderexActivity activity;
    protected View searchBox;
    protected RuleView ruleView;
    protected GoogleMap map;
    protected OverlayView overlayView;
    protected SpeechBubble[] bubbles;
    protected int durationMinutes;
    protected SpeechBubble currentBubble;
    /**
     * Notified at most once: detach and showTourError each fire it and then set it to null.
     */
    protected SpeechBubble.DismissListener currentCallback;
    protected String title;
    protected DrawerIcon tourIcon;
    protected View.OnClickListener clickListener;
    final String name;
    protected int iconId;
    protected ViewGroup coordinatorLayout;

    BaseMapController(final String name, final String title, final int durationMinutes, final int iconId) {
        this.started = false;
        this.name = name;
        this.title = title;
        this.durationMinutes = durationMinutes;
        this.iconId = iconId;
    }

    /**
     * Resolves the search box, rule view, overlay, tour icon and coordinator layout by id from the
     * activity, so the activity's content view must already be set. Any bubble left from before is
     * hidden and dismissed.
     */
    public void attach(final DorderexActivity activity, final SpeechBubble bubble, final GoogleMap map) {
        this.activity = activity;
        this.searchBox = this.activity.findViewById(R.id.search_box);
        this.ruleView = this.activity.findViewById(R.id.rule_view);
        this.map = map;
        this.overlayView = this.activity.findViewById(R.id.fragment_overlay);
        this.tourIcon = this.activity.findViewById(R.id.icon_tour);
        this.coordinatorLayout = this.activity.findViewById(R.id.coordinatorLayout);
        // A null bubble means there is nothing to dismiss; the views are bound either way.
        if (bubble == null) {
            return;
        }
        bubble.hideAndDismiss();
    }

    /**
     * Called from the activity's onResume. A tour keeps its state across a pause: its bubbles stay
     * in the layout and its steps are posted to the main looper, so there is nothing to restore.
     */
    public void resume() {
    }

    /**
     * Because the callback is nulled after firing, a second detach or a later tour error does not
     * notify the same listener again.
     */
    public final void detach() {
        this.started = false;
        if (this.currentCallback != null) {
            this.currentCallback.onDismiss();
            this.currentCallback = null;
        }
    }

    public final int getIconId() {
        return this.iconId;
    }

    public final int getDurationMinutes() {
        return this.durationMinutes;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setClickListener(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    // Disables map gestures and removes the map's click listeners.
    public static GoogleMap configureMap(final GoogleMap map) {
        map.getUiSettings().setScrollGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.setOnMapClickListener(null);
        map.setOnMapLongClickListener(null);
        map.setOnPolylineClickListener(null);
        map.setOnCircleClickListener(null);
        // The same map is returned, so the call can wrap the map where it is passed on.
        return map;
    }

    /**
     * Only hides bubbles. Unlike detach, it leaves started and currentCallback as they are, so a
     * pending dismiss listener is not notified.
     */
    public final void release() {
        if (this.currentBubble != null) {
            this.currentBubble.hide();
        }
        // bubbles must have been assigned before release. Individual entries may be null and
        // are skipped.
        for (final SpeechBubble bubble : this.bubbles) {
            if (bubble != null) {
                bubble.hide();
            }
        }
    }

    public final void showTourError() {
        // Posted to the UI thread so it may be called from any thread. The rule view loses its
        // rules and context before the short error toast shows.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                BaseMapController.this.ruleView.clear();
                BaseMapController.this.ruleView.setRulesContext(null);
                Toast.makeText(BaseMapController.this.activity, R.string.tour_error, Toast.LENGTH_SHORT).show();
                // Cleared after firing, as in detach, so a later detach does not notify it again.
                if (BaseMapController.this.currentCallback != null) {
                    BaseMapController.this.currentCallback.onDismiss();
                    BaseMapController.this.currentCallback = null;
                }
            }
        });
    }

    /**
     * The closing bubble, shown at once at the top centre; a tap on it calls end.
     */
    protected final void showEndBubble(final SpeechBubble.DismissListener end) {
        SpeechBubble.SpeechBubbleBuilder endTourBuilder = new SpeechBubble.SpeechBubbleBuilder(activity);
        endTourBuilder.showNextIcon = false;
        endTourBuilder.dismissOnTap = true;
        endTourBuilder.dismissListener = end;
        // The three leading line breaks put blank lines above the end text inside the bubble.
        endTourBuilder.text = "\n\n\n" + activity.getText(R.string.tour_end_tour);
        endTourBuilder.tipLocation = SpeechBubble.TipLocation.RIGHT_TOP;
        endTourBuilder.width = DimensionUtils.dpToPx(activity, 150);
        currentBubble = endTourBuilder.build();
        // x is half the layout width minus 75 dp, which is half the 150 dp bubble width, so the
        // bubble is centred. For example, a 1080 px layout with 75 dp at 225 px gives 540 - 225 =
        // 315. y of -10 dp lifts it slightly above the layout's top edge.
        currentBubble.showAt(coordinatorLayout, coordinatorLayout.getWidth() / 2 - DimensionUtils.dpToPx(activity, 75), DimensionUtils.dpToPx(activity, -10));
    }

    /**
     * A step bubble, 250 dp wide with its next icon; a tap on it calls next.
     */
    protected final SpeechBubble buildStep(final int textId, final int tipLocation, final SpeechBubble.DismissListener next) {
        // Only builds the bubble; the caller decides where and when to show it. tipLocation takes
        // a SpeechBubble.TipLocation value, as in showEndBubble.
        SpeechBubble.SpeechBubbleBuilder stepBuilder = new SpeechBubble.SpeechBubbleBuilder(activity);
        stepBuilder.tipLocation = tipLocation;
        stepBuilder.text = activity.getString(textId);
        stepBuilder.showNextIcon = true;
        stepBuilder.dismissOnTap = true;
        stepBuilder.dismissListener = next;
        stepBuilder.width = DimensionUtils.dpToPx(activity, 250);
        return stepBuilder.build();
    }
}
