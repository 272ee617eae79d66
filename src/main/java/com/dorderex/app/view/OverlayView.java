/*
 * Provides a LinearLayout overlay menu whose icons and text labels fade in together with a
 * background tint and fade out again, and forwards taps on them to an OverlayListener. The
 * protected view fields are filled by a subclass from the inflated layout, and must be set before
 * refresh, bindClickListeners or updateNewsCounter run, since those use them without null checks.
 * toggleOverlay opens the menu and hideOverlay closes it. Both look up the container overlay from
 * the root view, swap its position in the main FrameLayout, and start 300 ms animations. The
 * opened, newsIconShown and newsSupported flags are shared between these animations, the news
 * counter logic and the reminder toggle.
 */
package com.dorderex.app.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityNews;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.PartnerIdStore;
import com.dorderex.app.PermissionChecks;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.view.custom.DrawerIcon;
import com.dorderex.app.view.custom.GotoMyCarImageButton;
import com.dorderex.app.view.custom.GotoMyLocationImageButton;

import java.util.List;

//==============================================================================
// C L A S S *** O V E R L A Y V I E W
//==============================================================================

public class OverlayView extends LinearLayout {

    private final String TAG = OverlayView.class.getSimpleName();
    /**
     * Duration in milliseconds shared by the icon/text fade and the background color animation, so
     * both finish together.
     */
    private static final int ALPHA_DURATION = 300;
    /**
     * Start and end alpha values for the fades; 0 is fully transparent and 1 is fully opaque.
     */
    private final float hiddenAlpha = 0F;
    private final float shownAlpha = 1F;
    /**
     * Set only through setNewsSupported; while false, every path that touches news visibility
     * leaves the news container GONE.
     */
    private boolean newsSupported;
    /**
     * True from the moment toggleOverlay opens the menu until hideOverlay starts closing it; fade
     * callbacks, the reminder toggle and setNewsIconVisibility branch on it.
     */
    public boolean opened = false;

    // Slide In-/Out-Animationsflags
    boolean newsIconShown = false;

    /**
     * Assigned by the subclass's bindViews from view ids; they stay null until that runs.
     */
    protected GotoMyLocationImageButton myLocationButton;
    protected OverlayItem locateMeItem;
    protected GotoMyCarImageButton myCarButton;
    protected OverlayItem myCarItem;
    protected DrawerIcon reminderIcon;
    protected OverlayItem reminderItem;
    protected DrawerIcon settingsIcon;
    protected OverlayItem settingsItem;
    protected DrawerIcon newsIcon;
    protected View newsContainer;
    protected TextView newsCounter;
    protected OverlayItem newsItem;
    protected DrawerIcon feedbackIcon;
    protected OverlayItem feedbackItem;
    protected DrawerIcon faqIcon;
    protected OverlayItem faqItem;
    protected LinearLayout textsContainer;
    protected LinearLayout iconsContainer;
    /**
     * May be set from outside, but toggleOverlay and hideOverlay overwrite it with a fresh lookup
     * by R.id.container_overlay before each use.
     */
    private RelativeLayout containerOverlay;

    /**
     * May be null; every callback checks it before forwarding.
     */
    OverlayListener listener;

    //------------------------------------------------------------------------------
    // C O M M U N I C A T I O N           W I T H           P A R E N T   V I E W S
    //------------------------------------------------------------------------------

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContainerOverlay(RelativeLayout containerOverlay) {
        this.containerOverlay = containerOverlay;
    }

    //------------------------------------------------------------------------------
    // B E I   R O   N E W S
    //------------------------------------------------------------------------------
    public final void refresh() {
        // Listeners are rebound first, then the news badge and news icon state are recomputed from
        // the stored preferences.
        bindClickListeners();
        updateNewsCounter();
    }

    /**
     * Counts the unseen news of the current city. For example, with three stored items of which
     * one is seen, the counter is 2 and the badge reads "2". A missing city or news list gives 0,
     * which hides the news icon through setNewsIconVisibility(false).
     */
    public void updateNewsCounter(){
        City c = PreferenceStore.getCity();
        List<CityNews> list = null;
        int counter = 0;

        if(c != null){
           list = PreferenceStore.getCityNews(c.getCityId());
            if(list != null){
                for (CityNews cityNews : list) {
                    if(!cityNews.isSeen()){
                        counter = counter +1;
                    }
                }
            }
        }

        if(counter > 0) {
            newsCounter.setText(String.valueOf(counter));
            newsCounter.setVisibility(View.VISIBLE);
            setNewsIconVisibility(true);
        }
        //counter == 0
        else{
            setNewsIconVisibility(false);
        }
    }
    /**
     * With news unsupported the container is simply GONE. Otherwise the container and icon are
     * first made visible. A true argument then pins the icon at full alpha. A false argument hides
     * the icon, container and badge only while the overlay is closed, so an open menu keeps its
     * news entry.
     */
    public void setNewsIconVisibility(boolean visible){
        if(!newsSupported){
            newsContainer.setVisibility(View.GONE);
        } else {
            newsContainer.setVisibility(VISIBLE);
            newsIcon.setVisibility(VISIBLE);
            if (visible) {
                newsIcon.setAlpha(shownAlpha);
                newsIconShown = true;
                newsContainer.setVisibility(VISIBLE);
                newsIcon.setVisibility(VISIBLE);
            } else {
                newsIconShown = false;
                if (!opened) {
                    newsContainer.setVisibility(View.INVISIBLE);
                    newsIcon.setVisibility(View.INVISIBLE);
                    newsCounter.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setGotoMyCarButtonState(GotoMyCarImageButton.State state) {
        myCarButton.setState(state);
    }

    public GotoMyCarImageButton.State getGotoMyCarButtonState() {
        return myCarButton.getState();
    }

    //------------------------------------------------------------------------------
    // B E I   M Y   C A R
    //------------------------------------------------------------------------------

    public final void updateMyCarButton() {
        // PARKED when a parking spot location is stored, otherwise NOT_YET_PARKED.
        myCarButton.setState((PreferenceStore.getParkingSpotLocation() != null) ? GotoMyCarImageButton.State.PARKED
                : GotoMyCarImageButton.State.NOT_YET_PARKED);
    }

    //==============================================================================
    // P R I V A T E   M E T H O D S        C O N T R O L     V I E W S
    //==============================================================================

    //------------------------------------------------------------------------------
    // B I N D   C L I C K   L I S T E N E R   ( By Code, nicht generiert)
    //------------------------------------------------------------------------------

    public final void bindClickListeners() {
        // Skipped in the layout editor, where the preference store and runtime permission checks
        // can't be used.
        if (isInEditMode())
            return;

        // clear previously set listeners
        reminderIcon.setDrawerIconOnClickListener(null);
        reminderItem.getTextView().setOnClickListener(null);
        settingsIcon.setDrawerIconOnClickListener(null);
        settingsItem.getTextView().setOnClickListener(null);
        newsIcon.setDrawerIconOnClickListener(null);
        newsItem.getTextView().setOnClickListener(null);
        feedbackItem.getTextView().setOnClickListener(null);
        faqItem.getTextView().setOnClickListener(null);

        // reminder is active if enabled, permitted and location is on, or always with a partner account
        reminderIcon.setActivated(readPreference("pref_reminders_activated")
                && PermissionChecks.hasFineLocationPermission(getContext())
                && LocationProvider.isLocationEnabled(getContext()) || PartnerIdStore.hasPartnerId(getContext()));

        // Each navigation tap is forwarded first and then closes the overlay.
        myLocationButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMyLocationClicked(v);
                }
                hideOverlay();
            }
        });


        myLocationButton.setAssociatedTextView(locateMeItem.getTextView());

        myCarButton.setListener(new GotoMyCarImageButton.ClickListener() {
            public void onClicked(View v) {
                if (listener != null) {
                    listener.onMyCarClicked(v);
                }
                hideOverlay();
            }
        });
        // Same state rule as updateMyCarButton, applied every time listeners are rebound.
        myCarButton.setState((PreferenceStore.getParkingSpotLocation() == null) ? GotoMyCarImageButton.State.NOT_YET_PARKED
                : GotoMyCarImageButton.State.PARKED);
        myCarButton.setAssociatedTextView(myCarItem.getTextView());

        // The preference is written, and the label is shown, only when fine location permission is
        // granted. The listener is told of the new state either way.
        reminderIcon.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            public void onStateChanged(boolean activated) {
                if (PermissionChecks.hasFineLocationPermission(getContext())) {
                    PreferenceStore.putBoolean("pref_reminders_activated", activated);

                    logVisibility(reminderItem);

                    if  (!opened) {
                        // Makes the texts container visible with all items hidden, then shows only
                        // the reminder label. Alpha is forced back to 1 because a previous hide
                        // fade leaves the container at 0.
                        setTextsVisibility(VISIBLE, INVISIBLE);

                        logVisibility(reminderItem);
                        reminderItem.setVisibility(VISIBLE);
                        reminderItem.setAlpha(shownAlpha);
                        textsContainer.setAlpha(shownAlpha);


                        setAlpha(shownAlpha);

                        textsContainer.setVisibility(VISIBLE);
                        reminderItem.setVisibility(VISIBLE);
                        invalidate();
                        reminderItem.flash(textsContainer);
                    }

                }

                if (listener != null) {
                    listener.onReminderToggled(activated);
                }
            }
        });


        reminderIcon.setAssociatedTextView(reminderItem.getTextView());

        // With a partner id the reminder is forced on and can't be changed by tapping.
        if(PartnerIdStore.hasPartnerId(getContext())){
            reminderIcon.setChangeable(false);
            reminderIcon.setActivated(true);
        }

        settingsIcon.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            public void onStateChanged(boolean activated) {
                if (listener != null) {
                    listener.onSettingsClicked();
                }
            }
        });
        settingsIcon.setAssociatedTextView(settingsItem.getTextView());
        settingsIcon.enabled = false;

        newsIcon.setDrawerIconOnClickListener(new DrawerIcon.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean activated) {
                if (listener != null) {
                    listener.onNewsClicked();
                }
            }
        });
        newsIcon.setAssociatedTextView(newsItem.getTextView());

        feedbackItem.getTextView().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFeedbackClicked();
                }
            }
        });



        faqItem.getTextView().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFaqClicked();
                }
            }
        });

        // enable the reminder state only if it is activated and permitted
        if(readPreference("pref_reminders_activated") && PermissionChecks.hasFineLocationPermission(getContext())){
            // Runs last, so its result overrides the activated state set earlier in this method.
            reminderIcon.enabled = true;
        } else {
            reminderIcon.setActivated(false);
            reminderIcon.enabled = false;
        }


    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the overlay's entries; setListener installs the single receiver, and passing
     * null silences them.
     */
    public interface OverlayListener {
        public void onSettingsClicked();

        public void onReminderToggled(boolean activated);

        public void onFaqClicked();

        public void onFeedbackClicked();

        public void onMyLocationClicked(View v);

        public void onMyCarClicked(View v);

        public void onOverlayClosed();

        public void onNewsClicked();
    }

    /**
     * Assumes main_layout's children at indexes 2 and 3 are the two views to swap. FrameLayout
     * draws later children on top. If the child at index 3 isn't the view with the given id, both
     * are removed, index 3 first so index 2 stays valid, and re-added in swapped order.
     */
    private void reorderMainLayout(int id){

        final FrameLayout frameLayout = (FrameLayout) ((ViewGroup) getParent()).getRootView().findViewById(R.id.main_layout);
        View overlayExpandButton = frameLayout.getChildAt(2);
        View containerOverlay = frameLayout.getChildAt(3);
        if(containerOverlay.getId() != id){
            frameLayout.removeViewAt(3);
            frameLayout.removeViewAt(2);
            frameLayout.addView(containerOverlay, 2);
            frameLayout.addView(overlayExpandButton, 3);
        }
    }

    public void setGotoMyLocationButtonLockedIn(boolean lockedIn) {
        myLocationButton.setGotoMyLocationButtonLockedIn(lockedIn);
    }

    //==============================================================================
    // A N I M A T I O N
    //==============================================================================

    public final void hideOverlay() {
        // Does nothing when already closed, and also does nothing when the container overlay can't
        // be found, in which case opened stays true.
        if (opened) {
            containerOverlay = (RelativeLayout) ((ViewGroup) getParent()).getRootView().findViewById(R.id.container_overlay);
            if (containerOverlay != null) {
                // Removes the touch-swallowing listener that toggleOverlay installed, so the
                // container no longer blocks touches.
                containerOverlay.setOnTouchListener(null);
                reorderMainLayout(R.id.bottom_elements);
                // Cleared before the fade starts so the end callback can tell whether the overlay
                // was reopened meanwhile.
                opened = false;
                iconsContainer.bringToFront();
                // Fades 1 to 0; the update listener below applies each animated value to the texts
                // and the settings, news and reminder icons.
                ValueAnimator alpha = ValueAnimator.ofObject(new FloatEvaluator(), shownAlpha, hiddenAlpha);
                alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        textsContainer.setAlpha((float) animation.getAnimatedValue());
                        settingsIcon.setAlpha((float) animation.getAnimatedValue());
                        if (!newsIconShown) {
                            newsIcon.setAlpha((float) animation.getAnimatedValue());
                        }
                        reminderIcon.setAlpha((float) animation.getAnimatedValue());
                    }
                });

                alpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Resizes this view to full parent height and content width at the start
                        // of the close fade.
                        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Everything is hidden only when the fade ends, so the alpha change stays
                        // visible. The news icon stays visible only when news is supported and
                        // unread news exists. An overlay opened again during the fade stays shown.
                        if (opened)
                            return;
                        setTextsVisibility(GONE, GONE);
                        settingsIcon.setVisibility(INVISIBLE);
                        reminderIcon.setVisibility(INVISIBLE);
                        if(!newsSupported){
                            newsContainer.setVisibility(View.GONE);
                            newsIcon.setVisibility(View.INVISIBLE);
                            newsCounter.setVisibility(View.INVISIBLE);
                        } else {
                            if (!newsIconShown) {
                                newsContainer.setVisibility(View.INVISIBLE);
                                newsIcon.setVisibility(View.INVISIBLE);
                                newsCounter.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                alpha.setDuration(ALPHA_DURATION);
                alpha.start();
                // Tints the container back from the open color to the closed color while the icons
                // fade.
                animateBackground(R.color.overlay_container_background_to,R.color.overlay_container_background_from);
            }
        }
    }

    // builds visibility messages; they are not output
    private void logVisibility(OverlayItem item) {
        String visibilityTextContainer = visibilityName(textsContainer.getVisibility());
        String textContainerMessage = "mTextsContainer: " + visibilityTextContainer;

        String visibilityItem = visibilityName(item.getVisibility());
        String itemMessage = "OverlayItem: " + visibilityItem;
    }

    /**
     * The first value applies to the texts container itself. The second applies only to its
     * OverlayItem children; other children keep their visibility.
     */
    final void setTextsVisibility(final int visibility, final int innerChildrenVisibility) {
        textsContainer.setVisibility(visibility);
        for (int i = 0; i < textsContainer.getChildCount(); i++) {
            final View view = textsContainer.getChildAt(i);
            if (view instanceof OverlayItem) {
                ((OverlayItem) view).setVisibility(innerChildrenVisibility);
            }
        }
    }

    /**
     * Resolves both color resources to ARGB ints and interpolates them per channel over 300 ms.
     * Each frame is applied to containerOverlay, which must already be non-null.
     */
    private void animateBackground(int start, int finish){
        Integer colorFrom = getResources().getColor(start);
        Integer colorTo = getResources().getColor(finish);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                containerOverlay.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.setDuration(ALPHA_DURATION).start();
    }

    /**
     * Returns the state after the call. Closing normally yields false. Opening yields true, or
     * false when the container overlay is missing and nothing changes.
     */
    public final boolean toggleOverlay() {
        if (opened) {
            hideOverlay();
        } else if(!opened){
            containerOverlay = (RelativeLayout) ((ViewGroup) getParent()).getRootView().findViewById(R.id.container_overlay);

            if (containerOverlay != null) {


                // Moves the container overlay child to index 3 so it is drawn above the button at
                // index 2.
                reorderMainLayout(R.id.container_overlay);


                containerOverlay.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // swallow all touches on the container while the overlay is open
                        return true;
                    }
                });

                opened = true;

                // The items are visible but their container is not, so the labels appear only once
                // the fade starts and sets the container visible.
                setTextsVisibility(INVISIBLE, VISIBLE);
                settingsIcon.setVisibility(VISIBLE);
                if (!newsSupported) {
                    newsContainer.setVisibility(View.GONE);
                    newsIcon.setVisibility(VISIBLE);
                } else {
                    newsContainer.setVisibility(VISIBLE);
                    newsIcon.setVisibility(VISIBLE);
                }
                reminderIcon.setVisibility(VISIBLE);

                // Fades 0 to 1 on the same views that hideOverlay fades out.
                ValueAnimator alpha = ValueAnimator.ofObject(new FloatEvaluator(), hiddenAlpha, shownAlpha);
                alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        textsContainer.setAlpha((float) animation.getAnimatedValue());
                        settingsIcon.setAlpha((float) animation.getAnimatedValue());
                        if (!newsIconShown) {
                            newsIcon.setAlpha((float) animation.getAnimatedValue());
                        }
                        reminderIcon.setAlpha((float) animation.getAnimatedValue());
                    }
                });

                alpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setTextsVisibility(VISIBLE, VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // LayoutParams here resolves to LinearLayout.LayoutParams; once the fade
                        // ends, the texts container is stretched to fill this view.
                        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        textsContainer.setLayoutParams(params);
                        textsContainer.invalidate();
                        invalidate();
                        iconsContainer.invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                alpha.setDuration(ALPHA_DURATION);
                alpha.start();
                animateBackground(R.color.overlay_container_background_from, R.color.overlay_container_background_to);
            }
        }
        return opened;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches always reach the child icons and labels.
        return false;
    }

    /**
     * Recomputes the badge and news icon at once, so the new setting shows without a refresh.
     */
    public void setNewsSupported(boolean shown) {
        newsSupported = shown;
        updateNewsCounter();
    }

    /**
     * Returns true in the layout editor. Otherwise it reads the stored flag, which defaults to
     * true when never set.
     */
    private boolean readPreference(String preferenceName) {
        if (this.isInEditMode()) {
            return true;
        } else {
            return PreferenceStore.getBoolean(preferenceName, true);
        }
    }

    /**
     * Maps a View visibility constant to its name; any other value yields "N/A".
     */
    private static String visibilityName(int visibility) {
        if (visibility == VISIBLE) {
            return "VISIBLE";
        } else if (visibility == INVISIBLE) {
            return "INVISIBLE";
        } else if (visibility == GONE) {
            return "GONE";
        } else {
            return "N/A";
        }
    }

}
