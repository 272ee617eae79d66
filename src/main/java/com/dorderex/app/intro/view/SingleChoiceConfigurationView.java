/*
 * Binds a KEY_VALUE_PAIR_SINGLE_CHOICE configuration item to a spinner that lists its values.
 * setConfigurationItem fills the spinner adapter and preselects the stored choice or else the
 * configured default. Only then does it attach this view as the selection listener. Each later
 * selection replaces the item's selected values with the chosen value's key.
 */
package com.dorderex.app.intro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorderex.api.models.Configuration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.api.models.ConfigurationValue;
import com.dorderex.app.R;

import java.util.List;

public class SingleChoiceConfigurationView extends BaseConfigurationView implements AdapterView.OnItemSelectedListener {

	TextView nameView;

	TextView descriptionView;

	Spinner spinner;

	ArrayAdapter<ConfigurationValue> adapter;

	public SingleChoiceConfigurationView(Context context) {
		super(context);
	}

	public SingleChoiceConfigurationView(Context context,
													 AttributeSet attrs) {
		super(context, attrs);
	}

	public SingleChoiceConfigurationView(Context context,
													 AttributeSet attrs,
													 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected final void initViews() {
		inflate(getContext(), R.layout.view_configuration_single_choice, this);

		// Binding
		nameView = findViewById(R.id.tv_configuration_name);
		descriptionView = findViewById(R.id.tv_configuration_desc);
		spinner = findViewById(R.id.spinner_configuratin_options);
	}

	/**
	 * Get all key-value pairs and fill up the spinner's adapter.
	 */
	@Override
	public final void setConfigurationItem(ConfigurationItem configurationItem) {
		super.setConfigurationItem(configurationItem);

		if (configurationItem == null || configurationItem.getConfiguration() == null) {
			return;
		}

		if (!configurationItem.getConfiguration().getType().equals(Configuration.ConfigurationType.KEY_VALUE_PAIR_SINGLE_CHOICE)) {
			return;
		}

		nameView.setText(configurationItem.getName());
		descriptionView.setText(configurationItem.getDescription());

		if (configurationItem.getConfiguration().getValues() != null) {

			final List<ConfigurationValue> configurationValues = configurationItem.getConfiguration().getValues();

			// The spinner shows each value in the item layout's text view, and ArrayAdapter labels
			// it with the value's toString.
			adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_cityconfig_item, R.id.tv_spinner_item, configurationValues);

			spinner.setAdapter(adapter);

			try {
				// The theme's popupBackground resource is applied to the dropdown, with a resource
				// id of 0 as the fallback when the attribute is absent. An exception here leaves
				// the popup background unset by this code.
				final TypedArray attributes = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.popupBackground});
				final int popupBackground = attributes.getResourceId(0, 0);
				attributes.recycle();
				spinner.setPopupBackgroundResource(popupBackground);
			} catch (Exception ignored) {
			}

			// The listener is detached while the stored or default choice is applied and
			// reattached at the end. As a result, the setSelection calls below do not reach
			// onItemSelected while it is unset.
			spinner.setOnItemSelectedListener(null);

			if (configurationItem.getConfiguration().getSelectedValues().isEmpty()) {
				// We don't have the value that the user selected, so let's find the configuration's DefaultChoice
				final String defaultChoice = configurationItem.getConfiguration().getDefaultValue();
				ConfigurationValue selectedConfigurationValue = null;
				for (ConfigurationValue value : configurationValues) {
					if (value.getKey().equals(defaultChoice)) {
						selectedConfigurationValue = value;
						break;
					}
				}
				// getPosition finds the entry in the values list using equals; for example, with
				// keys a, b, c and default b, the spinner selects position 1.
				final int itemPosition = adapter.getPosition(selectedConfigurationValue);
				spinner.setSelection(itemPosition);
			} else {
				// Show the user selected value
				final String selectedKey = (String) configurationItem.getConfiguration().getSelectedValues().toArray()[0];
				ConfigurationValue selectedConfigurationValue = null;
				for (ConfigurationValue configurationValue : configurationValues) {
					if (selectedKey.equals(configurationValue.getKey())) {
						selectedConfigurationValue = configurationValue;
						break;
					}
				}
				// Only the first entry of the selected values is looked up. If that key matches no
				// listed value, no selection is set and the spinner keeps its current position.
				if (selectedConfigurationValue != null) {
					final int itemPosition = adapter.getPosition(selectedConfigurationValue);
					spinner.setSelection(itemPosition);
				}
			}

			spinner.setOnItemSelectedListener(this);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The chosen entry is read back from the adapter, and its key replaces all previous
		// selected values, leaving exactly one.
		final ConfigurationValue selectedValue = (ConfigurationValue) parent.getItemAtPosition(position);
		clearSelectedValues();
		addSelectedValue(selectedValue.getKey());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Nothing happens, we retain the old selection
	}
}
