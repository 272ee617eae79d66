/*
 * Declares package-private state that rule-page subclasses and the listeners in this package read
 * and write directly, and it has no code of its own. For example, CostSelectedListener writes
 * selectedCost from the spinner position.
 */
package com.dorderex.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorderex.api.models.ParkingCost;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.api.models.TrafficRule;
import com.dorderex.app.view.custom.RuleTimeProgressBar;

/**
 * State of one traffic-rule page: the rule, the place it applies to, the bound views and the
 * chosen ticket cost.
 */
public abstract class AbstractRuleFragment extends Fragment {

    TrafficRule rule;
    PointCoordinate location;

    TextView ruleNameText;
    ImageView statusIcon;
    ImageView checkSignsIcon;
    TextView parkingStatusText;
    Spinner costSpinner;
    View buyContainer;
    TextView maxStayText;
    RuleTimeProgressBar timeProgressBar;
    View statusContainer;
    View checkSignsContainer;

    /**
     * Stays null until something sets it, such as CostSelectedListener when the spinner reports a
     * selection.
     */
    ParkingCost selectedCost;
}
