/*
 * Subclass of OverlayItem that inflates its layout, binds the title, the zoom text and the info
 * icon, and then applies the style attributes. Constructors register the view with a private
 * ViewInjector. onFinishInflate inflates the layout once and notifies that injector, and bindViews
 * fills the fields through a ViewFinder.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.ViewInjector;

public final class OverlayItem_ extends OverlayItem
                                implements ViewFinder, InjectionTarget {

    private boolean inflated = false;
    private final ViewInjector viewChangedNotifier = new ViewInjector();

    public OverlayItem_(Context context) {
        super(context);
        setUp();
    }

    public OverlayItem_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setUp();
    }

    public OverlayItem_(Context context, AttributeSet attributeSet,
                        int defStyle) {
        super(context, attributeSet, defStyle);
        setUp();
    }

    @Override
    public final void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_overlay_item, this);
            viewChangedNotifier.notifyViewsChanged(this);
        }
        super.onFinishInflate();
    }

    // registers this view for view binding, then restores the previous injector
    private void setUp() {
        ViewInjector previousInjector = ViewInjector.replace(viewChangedNotifier);
        ViewInjector.register(this);

        ViewInjector.replace(previousInjector);
    }

    @Override
    public final <T extends View> T findView(int id) {
        // The assignment target fixes T in this unchecked cast, so a view of another type fails
        // there with ClassCastException.
        return (T) findViewById(id);
    }

    @Override
    public final void bindViews(ViewFinder finder) {
        titleView = finder.findView(R.id.text_item);

        zoomTextView = finder.findView(R.id.text_zoom);

        infoIconButton = finder.findView(R.id.icon_item);
        // This must follow the three lookups, because applying the attributes writes to those
        // fields.
        applyStyledAttributes();
    }
}
