/*
 * Spinner adapter over a list of maps that uses one row layout for both the closed spinner and its
 * drop-down, and hides a different part of it in each.
 */
package com.dorderex.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public final class CostSpinnerAdapter extends SimpleAdapter {

    public CostSpinnerAdapter(Context context, List<? extends Map<String, ?>> data,
                              String[] from, int[] to) {
        super(context, data, R.layout.spinner_cost_item, from, to);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
		// The closed spinner hides the cost container, so only the rest of the row shows.
		view.findViewById(R.id.spinner_cost_container).setVisibility(View.GONE);
        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
		// Drop-down rows hide the standalone item text and keep the cost container visible.
		view.findViewById(R.id.tv_spinner_cost_item_alone).setVisibility(View.GONE);
        return view;
    }
}
