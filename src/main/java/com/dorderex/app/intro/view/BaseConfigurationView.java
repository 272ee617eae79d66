/*
 * Base for the intro configuration rows. Each subclass inflates its own layout in initViews, which
 * every constructor runs. It then edits the selected values of the bound configuration item
 * through the two protected helpers.
 */
package com.dorderex.app.intro.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorderex.api.models.ConfigurationItem;

abstract public class BaseConfigurationView extends LinearLayout {

	private ConfigurationItem configurationItem;

	public BaseConfigurationView(Context context) {
		super(context);
		// Skipped in the layout editor preview, so the child views that subclasses inflate stay
		// unset there.
		if (!isInEditMode()) {
			initViews();
		}
	}

	public BaseConfigurationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			initViews();
		}
	}

	public BaseConfigurationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (!isInEditMode()) {
			initViews();
		}
	}

	protected abstract void initViews();

	public void setConfigurationItem(ConfigurationItem configurationItem) {
		this.configurationItem = configurationItem;
	}

	protected final void addSelectedValue(String key) {
		// Null or empty keys are dropped, so nothing blank is added to the selected values.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		getConfigurationItem().getConfiguration().getSelectedValues().add(key);
	}

	protected final void clearSelectedValues() {
		getConfigurationItem().getConfiguration().getSelectedValues().clear();
	}

	public ConfigurationItem getConfigurationItem() {
		return configurationItem;
	}
}
