/*
 * On each spinner selection, stores the rule's cost at the same position as the fragment's
 * selectedCost.
 */
package com.dorderex.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the ticket cost chosen in the spinner of a rule page. The spinner rows follow the order
 * of the rule's costs.
 */
public final class CostSelectedListener implements AdapterView.OnItemSelectedListener {
    final RuleFragment fragment;

    public CostSelectedListener(RuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes getParkingCost directly, so an adapter with more rows than costs
        // would go out of range.
        fragment.selectedCost = fragment.rule.getParkingCost().get(position);
    }

    /**
     * Leaves the previous choice in place.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
