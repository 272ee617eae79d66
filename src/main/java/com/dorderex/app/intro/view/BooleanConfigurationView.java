/*
 * Binds a BOOLEAN configuration item to a switch. setConfigurationItem shows the name and
 * description and sets the switch from the stored choice or else the default. Each toggle rewrites
 * the item's selected values to the single string true or false.
 */
package com.dorderex.app.intro.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorderex.api.models.Configuration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.app.R;

public class BooleanConfigurationView extends BaseConfigurationView implements CompoundButton.OnCheckedChangeListener {

	TextView nameView;

	TextView descriptionView;

	SwitchCompat switchView;

	public BooleanConfigurationView(Context context) {
		super(context);
	}

	public BooleanConfigurationView(Context context,
												AttributeSet attrs) {
		super(context, attrs);
	}

	public BooleanConfigurationView(Context context,
												AttributeSet attrs,
												int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected final void initViews() {
		inflate(getContext(), R.layout.view_configuration_boolean, this);

		// Binding
		nameView = findViewById(R.id.tv_configuration_name);
		descriptionView = findViewById(R.id.tv_configuration_desc);
		switchView = findViewById(R.id.sw_configuration);
		switchView.setOnCheckedChangeListener(this);

	}

	@Override
	public final void setConfigurationItem(ConfigurationItem configurationItem) {
		super.setConfigurationItem(configurationItem);

		// Items of another type, or items without a configuration, are still stored by the base
		// class but leave the views unchanged.
		if (configurationItem == null || configurationItem.getConfiguration() == null) {
			return;
		}

		if (!configurationItem.getConfiguration().getType().equals(Configuration.ConfigurationType.BOOLEAN)) {
			return;
		}

		nameView.setText(configurationItem.getName());
		descriptionView.setText(configurationItem.getDescription());

		// Boolean.parseBoolean yields true only for "true" in any letter case, so a null or any
		// other stored text shows the switch off. setChecked notifies onCheckedChanged only when
		// the state changes, so turning the switch on from off here also records "true" as a
		// selected value.
		if (configurationItem.getConfiguration().getSelectedValues().isEmpty()) {
			// This boolean value has not been customized by the user
			// Resorting to the default
			switchView.setChecked(Boolean.parseBoolean(configurationItem.getConfiguration().getDefaultValue()));
		} else {
			// This boolean value has a user-customized value, show that
			switchView.setChecked(Boolean.parseBoolean(configurationItem.getConfiguration().getSelectedValues().iterator().next()));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
										  boolean isChecked) {
		// Clearing first keeps exactly one entry; for example, toggling on leaves just "true".
		clearSelectedValues();
		addSelectedValue(String.valueOf(isChecked));
	}
}
