/*
 * Lists a city's configuration items in a RecyclerView and picks an editor view for each item by
 * its type. getItemViewType turns the item's configuration type into its enum ordinal.
 * onCreateViewHolder maps that ordinal back to the enum and builds a boolean, single-choice,
 * multiple-choice or simple view. onBindViewHolder then hands the item to that view. Items without
 * a configuration count as UNKNOWN and get the simple view.
 */
package com.dorderex.app;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorderex.api.models.CityConfiguration;
import com.dorderex.api.models.Configuration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.app.intro.view.BaseConfigurationView;
import com.dorderex.app.intro.view.BooleanConfigurationView;
import com.dorderex.app.intro.view.MultipleChoiceConfigurationView;
import com.dorderex.app.intro.view.SimpleConfigurationView;
import com.dorderex.app.intro.view.SingleChoiceConfigurationView;

import java.util.ArrayList;
import java.util.List;

public final class ConfigurationAdapter extends RecyclerView.Adapter {

	List<ConfigurationItem> items = new ArrayList<>();

	public ConfigurationAdapter(CityConfiguration cityConfiguration) {
		if (cityConfiguration != null) {
			// A null cityConfiguration keeps the empty list. Otherwise the list from the
			// configuration is used as it is; if that list is null, getItemCount returns 0.
			items = cityConfiguration.getConfigurationItems();
		}
	}

	@Override
	public int getItemCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		ConfigurationItem item = items.get(position);
		// The ordinal serves as the view type, so RecyclerView reuses views only between items of
		// the same configuration type.
		return (item.getConfiguration() != null) ? item.getConfiguration().getType().ordinal() : Configuration.ConfigurationType.UNKNOWN.ordinal();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseConfigurationView view;
		// Reverses getItemViewType. For example, if BOOLEAN is the first constant declared,
		// viewType 0 gives BOOLEAN again.
		Configuration.ConfigurationType type = Configuration.ConfigurationType.values()[viewType];
		switch (type) {
			case BOOLEAN:
				view = new BooleanConfigurationView(parent.getContext());
				break;
			case KEY_VALUE_PAIR_SINGLE_CHOICE:
				view = new SingleChoiceConfigurationView(parent.getContext());
				break;
			case KEY_VALUE_PAIR_MULTIPLE_CHOICE:
				view = new MultipleChoiceConfigurationView(parent.getContext());
				break;
			// UNKNOWN and every type not listed above fall back to the simple view.
			default:
				view = new SimpleConfigurationView(parent.getContext());
		}
		// Each row fills the list's width and takes the height of its own content.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ConfigurationViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ConfigurationViewHolder configurationViewHolder = (ConfigurationViewHolder) holder;
		ConfigurationItem configurationItem = items.get(position);
		((BaseConfigurationView) configurationViewHolder.itemView).setConfigurationItem(configurationItem);
	}


	final class ConfigurationViewHolder extends RecyclerView.ViewHolder {

		public ConfigurationViewHolder(BaseConfigurationView itemView) {
			super(itemView);
		}
	}
}
