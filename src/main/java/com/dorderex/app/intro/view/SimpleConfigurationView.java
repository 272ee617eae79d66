/*
 * Shows only the description of a configuration item, with no input control, so it never changes
 * the item's selected values.
 */
package com.dorderex.app.intro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.app.R;

public class SimpleConfigurationView extends BaseConfigurationView {

	TextView descriptionView;

	public SimpleConfigurationView(Context context) {
		super(context);
	}

	public SimpleConfigurationView(Context context,
											 AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleConfigurationView(Context context,
											 AttributeSet attrs,
											 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected final void initViews() {
		// Inflates into this view itself, so the layout's children become children of this
		// LinearLayout.
		inflate(getContext(), R.layout.view_configuration_simple, this);

		// Binding
		descriptionView = findViewById(R.id.tv_configuration_desc);
	}

	@Override
	public final void setConfigurationItem(ConfigurationItem configurationItem) {
		super.setConfigurationItem(configurationItem);

		// A null item is still stored by the base class, but the description text keeps whatever
		// it showed before.
		if (configurationItem == null) {
			return;
		}

		descriptionView.setText(configurationItem.getDescription());
	}
}
