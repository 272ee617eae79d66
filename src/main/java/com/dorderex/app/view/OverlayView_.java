/*
 * Inflates R.layout.view_overlay into itself on the first onFinishInflate and registers itself
 * with its own ViewInjector while being constructed. bindViews fills the inherited view fields by
 * id through a ViewFinder and then calls refresh. The news counter and news icon updates are
 * re-routed through UiThreadRunner instead of running inline.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.R;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.ViewInjector;

//==============================================================================
// C L A S S *** O V E R L A Y V I E W _
//==============================================================================

public final class OverlayView_ extends OverlayView implements ViewFinder, InjectionTarget {
    /**
     * Guards against inflating the layout twice if onFinishInflate is called again.
     */
    private boolean injected = false;
    private final ViewInjector injector = new ViewInjector();

    public OverlayView_(Context context) {
        super(context);
        initInjector();
    }

    public OverlayView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjector();
    }

    public OverlayView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInjector();
    }

    @Override
    public final void onFinishInflate() {
        if (!injected) {
            injected = true;
            // Passing this as the root attaches the layout's views as children of this overlay.
            inflate(getContext(), R.layout.view_overlay, this);
            injector.notifyViewsChanged(this);
        }
        super.onFinishInflate();
    }

    private void initInjector() {
        // register runs while this view's injector is the current one. The previous current
        // injector is put back afterwards, so the switch lasts only for the registration.
        ViewInjector previousInjector = ViewInjector.replaceCurrent(injector);
        ViewInjector.register(this);
        ViewInjector.replaceCurrent(previousInjector);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int i) {
        // Unchecked cast. A view of the wrong type fails with ClassCastException where the result
        // is assigned, not here.
        return (T) findViewById(i);
    }

    @Override
    public final void bindViews(ViewFinder binder) {
        myLocationButton = binder.findView(R.id.bt_goto_my_location);
        locateMeItem = binder.findView(R.id.overlay_item_locate_me);
        myCarButton = binder.findView(R.id.bt_goto_my_car);
        myCarItem = binder.findView(R.id.overlay_item_my_car);
        reminderIcon = binder.findView(R.id.icon_reminder);
        reminderItem = binder.findView(R.id.overlay_item_reminder);
        settingsIcon = binder.findView(R.id.icon_settings);
        settingsItem = binder.findView(R.id.overlay_item_settings);
        newsIcon = binder.findView(R.id.icon_news);
        newsContainer = binder.findView(R.id.news_container);
        newsCounter = binder.findView(R.id.tv_new_citynews_counter);
        newsItem = binder.findView(R.id.overlay_item_news);
        feedbackIcon = binder.findView(R.id.icon_feedback);
        feedbackItem = binder.findView(R.id.overlay_item_feedback);
        faqIcon = binder.findView(R.id.icon_faq);
        faqItem = binder.findView(R.id.overlay_item_faq);
        textsContainer = binder.findView(R.id.texts_container);
        iconsContainer = binder.findView(R.id.icons_container);
        // Called only after every field is assigned, because refresh dereferences them.
        refresh();
    }

    @Override
    public final void updateNewsCounter(){
        // Hands the base implementation to UiThreadRunner.runTask instead of calling it directly.
        // OverlayView_.super is required because a plain super inside the anonymous Runnable would
        // refer to Object. The base method's own call to setNewsIconVisibility reaches the
        // override below.
        UiThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                OverlayView_.super.updateNewsCounter();
            }
        });
    }

    @Override
    public final void setNewsIconVisibility(final boolean visible){
        // The flag is captured as a final parameter so the deferred Runnable sees the value passed
        // in.
        UiThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                OverlayView_.super.setNewsIconVisibility(visible);
            }
        });
    }
}
