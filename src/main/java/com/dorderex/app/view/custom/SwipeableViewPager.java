/*
 * ViewPager that notifies an optional listener on each touch-intercept check and then returns
 * ViewPager's own intercept result unchanged. The listener runs for every event passed to
 * onInterceptTouchEvent, not only when a swipe is detected, and it cannot change whether the pager
 * takes the gesture.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeableViewPager extends ViewPager {
    InterceptListener interceptListener;

    public SwipeableViewPager(Context context) {
        super(context);
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(getOnInterceptTouchListener() != null ) {
            getOnInterceptTouchListener().onIntercept();
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(InterceptListener onInterceptListener) {
        this.interceptListener = onInterceptListener;
    }

    public InterceptListener getOnInterceptTouchListener() {
        return this.interceptListener;
    }

    public interface InterceptListener {
        public void onIntercept();
    }
}
