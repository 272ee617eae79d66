/*
 * A frame layout that acts as a touch shield: it takes every touch away from its children and
 * reports first-finger presses to an optional listener. setVisible either shows it or removes it
 * from layout.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Consumes all touch events and reports each ACTION_DOWN to its listener.
 */
public class InterceptActionDownView extends FrameLayout {

    public interface TouchListener{
        public void onActionDown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action matches only the first finger. Extra fingers arrive as
        // ACTION_POINTER_DOWN and are not reported.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchListener != null){
            touchListener.onActionDown();
        }
        return true;
    }

    public InterceptActionDownView(Context context) {
        this(context, null);
    }

    public InterceptActionDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptActionDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setVisible(boolean visible){
        if (visible){
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this view's onTouchEvent, so child views never
        // receive touches.
        return true;
    }
}
