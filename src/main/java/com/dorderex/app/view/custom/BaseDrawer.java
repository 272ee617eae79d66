package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wunderlist.slidinglayer.SlidingLayer;

/**
 * SlidingLayer that passes c() to the listener's onOpened and g() to its onClosed. d() and j() are
 * left empty for subclasses to override.
 */
public class BaseDrawer extends SlidingLayer implements SlidingLayer.a {
	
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
	public void d() {
		// To be overwritten
	}
	
	@Override
	public void c() {
		// The listener is optional. With none set, both events are ignored.
		if (getOnDrawerChangeListener() != null) {
			getOnDrawerChangeListener().onOpened(this);
		}
	}
	
	@Override
	public void j() {
		// To be overwritten
	}
	
	@Override
	public void g() {
		if (getOnDrawerChangeListener() != null) {
			getOnDrawerChangeListener().onClosed(this);
		}
	}
	
	public interface OnDrawerChangeListener {
		void onOpened(View drawer);
		
		void onClosed(View drawer);
	}
	
}
