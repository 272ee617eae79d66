/*
 * Binds a KEY_VALUE_PAIR_MULTIPLE_CHOICE configuration item to a list of checkboxes, one per value
 * that has a non-empty key and text. Each checkbox is followed by its value's description when one
 * is present. Every checkbox carries its value's key as its tag. Checking or unchecking a box adds
 * or removes that key in the item's selected values, so the selected values track the checked
 * keys.
 */
package com.dorderex.app.intro.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderex.api.models.Configuration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.api.models.ConfigurationValue;
import com.dorderex.app.R;

public class MultipleChoiceConfigurationView extends BaseConfigurationView implements CompoundButton.OnCheckedChangeListener {

	TextView nameView;

	TextView descriptionView;

	LinearLayout checkboxContainer;

	public MultipleChoiceConfigurationView(Context context) {
		super(context);
	}

	public MultipleChoiceConfigurationView(Context context,
														AttributeSet attrs) {
		super(context, attrs);
	}

	public MultipleChoiceConfigurationView(Context context,
														AttributeSet attrs,
														int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected final void initViews() {
		inflate(getContext(), R.layout.view_configuration_multiple_choice, this);

		// Binding
		nameView = findViewById(R.id.tv_configuration_name);
		descriptionView = findViewById(R.id.tv_configuration_desc);
		checkboxContainer = findViewById(R.id.ll_checkbox_container);
	}

	@Override
	public final void setConfigurationItem(ConfigurationItem configurationItem) {
		super.setConfigurationItem(configurationItem);

		// Old checkboxes are removed before any early return, so rebinding to a null or
		// differently typed item leaves the container empty.
		checkboxContainer.removeAllViews();

		if (configurationItem == null || configurationItem.getConfiguration() == null) {
			return;
		}

		if (!configurationItem.getConfiguration().getType().equals(Configuration.ConfigurationType.KEY_VALUE_PAIR_MULTIPLE_CHOICE)) {
			return;
		}

		nameView.setText(configurationItem.getName());
		descriptionView.setText(configurationItem.getDescription());

		if (configurationItem.getConfiguration().getValues() != null) {

			for (ConfigurationValue configurationValue : configurationItem.getConfiguration().getValues()) {
				// Values missing a key or display text are skipped, since the key becomes the
				// stored tag and the text becomes the label.
				if (configurationValue == null || TextUtils.isEmpty(configurationValue.getKey())
					 || TextUtils.isEmpty(configurationValue.getValue())) {
					continue;
				}

				// Add a CheckBox to the container
				final AppCompatCheckBox checkBox = new AppCompatCheckBox(getContext());
				checkBox.setText(configurationValue.getValue());
				checkBox.setTag(configurationValue.getKey());
				// The listener is attached before setChecked below, so checking the default box
				// also records its key through onCheckedChanged. From then on the selected values
				// are no longer empty, and later boxes take the contains branch.
				checkBox.setOnCheckedChangeListener(this);
				if (configurationItem.getConfiguration().getSelectedValues().isEmpty()) {
					// No selected values, take note of the configuration's DefaultChoice
					if (configurationValue.getKey().equals(configurationItem.getConfiguration().getDefaultValue())) {
						// This value is checked by default
						checkBox.setChecked(true);
					}
				} else if (configurationItem.getConfiguration().getSelectedValues()
																					 .contains(configurationValue.getKey())) {
					checkBox.setChecked(true);
				}

				checkboxContainer.addView(checkBox);

				// Add an optional description as well
				if (!TextUtils.isEmpty(configurationValue.getDescription())) {
					// The description text view is built with the IntroConfigurationDescription
					// style applied as a theme overlay on this view's context.
					final ContextThemeWrapper themeOverlayContext = new ContextThemeWrapper(getContext(), R.style.IntroConfigurationDescription);
					final TextView descriptionTextView = new TextView(themeOverlayContext);

					descriptionTextView.setText(configurationValue.getDescription());

					checkboxContainer.addView(descriptionTextView);
				}
			}
		}
	}

	/**
	 * Marks the checked and unchecked checkboxes, right now we support multiple choice, where any
	 * of the choices could be checked.
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
										  final boolean isChecked) {

		// Buttons without a key tag are ignored.
		if (buttonView.getTag() == null) {
			return;
		}

		// Checking adds the key through addSelectedValue, which ignores empty keys. Unchecking
		// removes the key directly from the selected values.
		if (isChecked) {
			addSelectedValue(buttonView.getTag().toString());
		} else {
			String checkBoxKey = buttonView.getTag().toString();
			getConfigurationItem().getConfiguration().getSelectedValues().remove(checkBoxKey);
		}
	}
}
