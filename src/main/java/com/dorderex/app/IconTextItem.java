package com.dorderex.app;

import android.graphics.drawable.Drawable;

/**
 * Holds a title, an icon, an optional subtitle and a count starting at zero, and toString yields
 * the title alone.
 */
public final class IconTextItem {
	public String title;
	public Drawable icon;
	public String subtitle;
	public int count = 0;
	
	public IconTextItem(String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
	}

	@Override
	public final String toString() {
	    return title;
	}
}
