/*
 * Shows cities as radio-button rows in a RecyclerView. The adapter keeps the checked row's
 * position in selectedPosition, and binding checks only that row. When the user checks a row, its
 * view holder moves selectedPosition there and passes the city to the listener. It then rebinds
 * the row that was checked before, so that row's button is cleared.
 */
package com.dorderex.app;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorderex.api.models.City;

import java.util.ArrayList;
import java.util.List;

public final class CityListAdapter extends RecyclerView.Adapter {

	List<City> cities = new ArrayList<>();
	OnCityClickListener listener;
	/**
	 * Starts at 0, so the first city is bound as checked before any click. The field is public and
	 * may be changed from outside.
	 */
	public int selectedPosition = 0;

	public CityListAdapter(List<City> cities, OnCityClickListener listener) {
		this.listener = listener;
		this.cities = cities;
	}

	@Override
	public int getItemCount() {
		return cities != null ? cities.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intro_city_row, parent, false);
		return new CityViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		CityViewHolder cityViewHolder = (CityViewHolder) holder;
		City city = cities.get(position);
		cityViewHolder.radioButton.setText(city.getDisplayName());
		// Both branches set the state, because a recycled row may still be checked from the city
		// it showed before.
		if (position == this.selectedPosition) {
			cityViewHolder.radioButton.setChecked(true);
		} else {
			cityViewHolder.radioButton.setChecked(false);
		}
	}


	final class CityViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

		AppCompatRadioButton radioButton;

		public CityViewHolder(View itemView) {
			super(itemView);
			radioButton = itemView.findViewById(R.id.rb_city_name);
			radioButton.setOnCheckedChangeListener(this);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Reads the row's position at click time rather than at bind time, so it matches
				// the row's current place in the list.
				final int newSelectedPosition = getLayoutPosition();
				City city = cities.get(newSelectedPosition);
				if (city != null) {
					//store previous position for animation
					final int previouslySelectedPosition = selectedPosition;
					selectedPosition = newSelectedPosition;

					if (listener != null) {
						listener.onCityClick(city);
					}

					//animate the uncheck of previously selected
					buttonView.post(new Runnable() {
						@Override
						public void run() {
							// Posted rather than called at once, so the old row is rebound after
							// this callback returns. The rebind unchecks that row, because its
							// position no longer equals selectedPosition.
							notifyItemChanged(previouslySelectedPosition);
						}
					});
				}
			}
		}
	}

    public interface OnCityClickListener {

        void onCityClick(City city);
    }
}
