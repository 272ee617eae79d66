package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wunderlist.slidinglayer.SlidingLayer;

/**
 * SlidingLayer that passes onOpen() to onPreOpen, onOpened() to notifyOpened (the listener's
 * onOpened), onClose() to onPreClose and onClosed() to notifyClosed (the listener's onClosed).
 * onPreOpen and onPreClose are left empty for subclasses to override.
 */
public class BaseDrawer extends SlidingLayer implements SlidingLayer.OnInteractListener {
	
	OnDrawerChangeListener drawerChangeListener;
	
	public BaseDrawer(Context context) {
		super(context);
	}
	
	public BaseDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BaseDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnDrawerChangeListener(OnDrawerChangeListener listener) {
		this.drawerChangeListener = listener;
	}
	
	public OnDrawerChangeListener getOnDrawerChangeListener() {
		return drawerChangeListener;
	}
	
	@Override
	public void onOpen() {
		onPreOpen();
	}
	
	@Override
	public void onOpened() {
		notifyOpened();
	}
	
	@Override
	public void onClose() {
		onPreClose();
	}
	
	@Override
	public void onClosed() {
		notifyClosed();
	}
	
	public void onPreOpen() {
		// To be overwritten
	}
	
	public void notifyOpened() {
		// The listener is optional. With none set, both events are ignored.
		if (getOnDrawerChangeListener() != null) {
			getOnDrawerChangeListener().onOpened(this);
		}
	}
	
	public void onPreClose() {
		// To be overwritten
	}
	
	public void notifyClosed() {
		if (getOnDrawerChangeListener() != null) {
			getOnDrawerChangeListener().onClosed(this);
		}
	}
	
	public boolean isExpanded() {
		return state == 2;
	}
	
	public boolean isCollapsed() {
		return state == 0;
	}
	
	public interface OnDrawerChangeListener {
		void onOpened(View drawer);
		
		void onClosed(View drawer);
	}
	
}
