/*
 * ViewPager whose touch paging is off by default. While swipeEnabled is false, both touch
 * callbacks return false without reaching ViewPager, so drags neither turn pages nor get taken
 * from children, and canScrollHorizontally reports false. setSwipeEnabled(true) restores normal
 * ViewPager touch handling. Page changes made from code are not blocked by these overrides.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonSwipeableViewPager extends ViewPager {

    boolean swipeEnabled = false;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /**
     * Returns the flag for either direction, so parents see this pager as scrollable only while
     * swiping is on.
     */
    public boolean canScrollHorizontally(int direction) {
        return swipeEnabled;
    }
}
