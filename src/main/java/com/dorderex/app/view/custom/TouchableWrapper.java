/*
 * FrameLayout that tells an optional listener when a finger-up event passes through it on the way
 * to its children. The check happens in onInterceptTouchEvent, which returns the inverse of
 * touchable. touchable starts as true, so events are not taken from the children.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TouchListener listener;

    private boolean touchable = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(listener != null) {
            // Only the final lift of a gesture matches ACTION_UP; when an extra finger lifts,
            // getAction reports ACTION_POINTER_UP plus the pointer index, which does not match.
            if(ev.getAction() == MotionEvent.ACTION_UP) {
                listener.onTouchUp();
            }
        }
        return !touchable;
    }

    public void setTouchableWrapperListener(TouchListener listener) {
        this.listener = listener;
    }


    public interface TouchListener {
        public void onTouchUp();
    }
}
