/*
 * Shows one traffic rule's parking details: its name, status icon and text, a blinking check-signs
 * hint, a cost spinner, the maximum stay and a ticket-buy button. Builder stores the rule and
 * location in the arguments, and onCreate copies them into the base class fields while this
 * fragment's ViewInjector is swapped in and the fragment is registered. After the view exists,
 * onViewCreated passes this fragment, as a ViewFinder, to the injector's notifyViewChanged.
 * onViewChanged then looks up the views through findView and fills them from rule. onDestroyView
 * nulls every view field so none outlive the view.
 */
package com.dorderex.app;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.dorderex.api.models.ParkingCost;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.api.models.TrafficRule;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RuleFragment extends AbstractRuleFragment implements ViewFinder, ViewChangeListener {
    private View rootView;
    private final ViewInjector viewChangeNotifier = new ViewInjector();

    @Override public final void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is active only while the arguments are read and the base class is created
        ViewInjector previousNotifier = ViewInjector.replace(viewChangeNotifier);
        ViewInjector.register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("rule")) {
                rule = (TrafficRule) arguments.getSerializable("rule");
            }
            if (arguments.containsKey("location")) {
                location = (PointCoordinate) arguments.getSerializable("location");
            }
        }
        // The fields are set before super.onCreate so the base class already sees rule and
        // location.
        super.onCreate(savedInstanceState);
        ViewInjector.replace(previousNotifier);
    }

    /**
     * The base class's view is used if it returns one; otherwise fragment_rule is inflated without
     * attaching, since the fragment manager attaches the returned view.
     */
    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rule, container, false);
        }
        return rootView;
    }

    @Override public final void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        ruleNameText = null;
        statusIcon = null;
        checkSignsIcon = null;
        parkingStatusText = null;
        costSpinner = null;
        buyContainer = null;
        maxStayText = null;
        timeProgressBar = null;
        statusContainer = null;
        checkSignsContainer = null;
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, when rootView, set in onCreateView, is in place, so
        // findView can resolve ids.
        viewChangeNotifier.notifyViewChanged(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only buy and payContainer are checked for null; the rule branch below uses the other
     * looked-up views directly, so the layout must contain all of them.
     */
    @Override public final void onViewChanged(ViewFinder views) {
        ruleNameText = views.findView(R.id.tv_rule_name);
        statusIcon = views.findView(R.id.iv_status_icon);
        checkSignsIcon = views.findView(R.id.iv_check_signs_icon);
        parkingStatusText = views.findView(R.id.tv_parking_status);
        costSpinner = views.findView(R.id.spinner_cost);
        buyContainer = views.findView(R.id.ll_buy_container);
        maxStayText = views.findView(R.id.tv_max_stay);
        timeProgressBar = views.findView(R.id.rtp_time_progress_bar);
        statusContainer = views.findView(R.id.ll_status_container);
        checkSignsContainer = views.findView(R.id.fl_check_signs_container);

        View buy = views.findView(R.id.iv_buy);
        View payContainer = views.findView(R.id.ll_pay_container);

        if (buy != null) {
            buy.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Tickets can only be bought inside this bounding box
                    if (location.getLatLng().latitude > 48.074868 && location.getLatLng().longitude > 16.147156
                            && location.getLatLng().latitude < 48.364006 && location.getLatLng().longitude < 16.611328) {

                        boolean isHandyParkenInstalled;
                        // getPackageInfo throws NameNotFoundException when the package is not
                        // installed, which is how the false case arises.
                        try {
                            isHandyParkenInstalled = DorderexApp.getInstance().getPackageManager()
                                    .getPackageInfo("at.mobilkom.android.handyparken", 0) != null;
                        } catch (PackageManager.NameNotFoundException e) {
                            isHandyParkenInstalled = false;
                        }

                        if (isHandyParkenInstalled) {
                            Intent launchIntent = new Intent();
                            // Launches that app's SplashActivity by explicit component, so it
                            // opens that screen directly instead of going through an intent
                            // filter.
                            launchIntent.setComponent(new ComponentName("at.mobilkom.android.handyparken",
                                    "at.mobilkom.android.libhandyparken.activity.SplashActivity"));
                            getContext().startActivity(launchIntent);
                        } else {
                            // The three-button install prompt appears only when
                            // PreferenceStore.isHandyparkenDontAskAgain() returns true; when it
                            // returns false the user gets only the not-installed toast.
                            if (PreferenceStore.isHandyparkenDontAskAgain()) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle(R.string.handyparken_title)
                                        .setMessage(R.string.handyparken_message)
                                        .setIcon(getResources().getDrawable(R.drawable.icon_info))
                                        .setNegativeButton(R.string.bt_no, new HandyParkenDeclineListener(RuleFragment.this))
                                        .setNeutralButton(R.string.bt_dont_ask_again, new HandyParkenDontAskAgainListener(RuleFragment.this))
                                        .setPositiveButton(R.string.bt_yes, new HandyParkenInstallListener(RuleFragment.this))
                                        .create().show();
                            } else {
                                Toast.makeText(getContext(), R.string.handyparken_not_installed, Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        Toast.makeText(getContext(),
                                R.string.buy_ticket_location_restriction_warning, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        if(payContainer != null) {
            payContainer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Tapping anywhere on the pay row opens the spinner's dropdown, as if the
                    // spinner itself had been tapped.
                    costSpinner.performClick();
                }
            });
        }

        // With no rule, all of the text, icons, spinner and stay fields keep their layout
        // defaults.
        if(rule != null) {
            ruleNameText.setText(rule.getRuleName());
            statusContainer.setBackgroundColor(MapOverlayManager.getInstance().getRuleColor(rule));

            timeProgressBar.setTrafficRule(rule);

            // A null minimum cost means "free" for the PREFERRED and PUBLIC cases below.
            ParkingCost cost = rule.getMinParkingCost();

            if(rule.isCheckSigns()) {
                checkSignsIcon.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.details_view_check_signs_blink);
                checkSignsIcon.startAnimation(anim);

                checkSignsContainer.setOnClickListener(new CheckSignsClickListener(this));
            } else {
                checkSignsIcon.setVisibility(View.GONE);
                // Clearing the listener stops a tap on a rule without the flag from opening the
                // check-signs action.
                checkSignsContainer.setOnClickListener(null);
            }

            // In PREFERRED, PUBLIC and UNREGULATED, an unknown cost wins over the free or paid
            // test. UNREGULATED never shows "not free", NO_PARKING ignores cost, and any other
            // type shows "no info".
            switch (rule.getType()) {
                case PREFERRED:
                    statusIcon.setImageResource(R.drawable.status_prefered_parking_icon2);
                    if (rule.isCostUnknown()) {
                        parkingStatusText.setText(getString(R.string.rule_status_cost_unknown));
                    } else if(cost == null) {
                        parkingStatusText.setText(getString(R.string.rule_status_free));
                    } else {
                        parkingStatusText.setText(getString(R.string.rule_status_not_free));
                    }
                    break;
                case PUBLIC:
                    statusIcon.setImageResource(R.drawable.status_parking_allowed);
                    if (rule.isCostUnknown()) {
                        parkingStatusText.setText(getString(R.string.rule_status_cost_unknown));
                    } else if(cost == null) {
                        parkingStatusText.setText(getString(R.string.rule_status_free));
                    } else {
                        parkingStatusText.setText(getString(R.string.rule_status_not_free));
                    }
                    break;
                case NO_PARKING:
                    parkingStatusText.setText(getString(R.string.rule_status_not_allowed));
                    statusIcon.setImageResource(R.drawable.status_parking_prohibited);
                    break;
                case UNREGULATED:
                    statusIcon.setImageResource(R.drawable.status_parking_allowed);
                    if (rule.isCostUnknown()) {
                        parkingStatusText.setText(getString(R.string.rule_status_cost_unknown));
                    } else {
                        parkingStatusText.setText(getString(R.string.rule_status_free));
                    }
                    break;
                default:
                    parkingStatusText.setText(getString(R.string.rule_status_no_info));
                    statusIcon.setImageResource(R.drawable.status_parking_prohibited);
                    break;
            }

            // The buy row and spinner appear only for a non-null, non-empty cost list; otherwise
            // the row is removed from layout.
            if(rule.getParkingCost() != null && !rule.getParkingCost().isEmpty()) {
                buyContainer.setVisibility(View.VISIBLE);

                // "cost" appears twice, so each row's price fills both the stand-alone cost view
                // and the cost view that sits beside the time.
                String[] from = new String[]{"cost", "cost", "time"};
                int[] to = new int[]{R.id.tv_spinner_cost_item_alone,
                                      R.id.tv_spinner_cost_item,
                                      R.id.tv_spinner_time_item};

                List<Map<String, String>> fillMaps = new ArrayList<>();
                // The preselected row is found below by reference (==), so it matches only if this
                // object is an element of getParkingCost(); if none matches, row 0 is selected.
                selectedCost = rule.getMinNonZeroParkingCost();

                String currencySymbol = null;
                String timeStr;
                int indexSelected = 0;

                for (int i = 0; i < rule.getParkingCost().size(); i++) {
                    ParkingCost curCost = rule.getParkingCost().get(i);
                    DecimalFormat numberFormat = new DecimalFormat("#.#");
                    currencySymbol = curCost.getCurrencySymbol();

                    Map<String, String> map = new HashMap<>();
                    map.put("cost", currencySymbol + " " + curCost.getPrice());
                    // Times count minutes, as the time_min label and the /60 and /1440 steps show.
                    // Below 300 they stay in minutes, e.g. 120 gives "120" plus time_min; from 300
                    // to 1439 they are divided by 60, e.g. 360 gives "6" plus the short hour
                    // label; exactly 1440 gives "1" plus the singular day label; larger values use
                    // the plural day label.
                    if (curCost.getParkingTime() < 300) {
                        timeStr = numberFormat.format(curCost.getParkingTime()) + " " + getString(R.string.time_min);
                        map.put("time", timeStr);
                    } else if (curCost.getParkingTime() < 1440) {
                        timeStr = numberFormat.format(curCost.getParkingTime() / 60) + " " + getString(R.string.time_hour_short);
                        map.put("time", timeStr);
                    } else if (curCost.getParkingTime() == 1440) {
                        timeStr = numberFormat.format(curCost.getParkingTime() / 1440) + " " + getString(R.string.time_day);
                        map.put("time", timeStr);
                    } else {
                        timeStr = numberFormat.format(curCost.getParkingTime() / 1440) + " " + getString(R.string.time_day_plural);
                        map.put("time", timeStr);
                    }
                    fillMaps.add(map);

                    if (curCost == selectedCost) {
                        indexSelected = i;
                    }
                }

                CostSpinnerAdapter adapter = new CostSpinnerAdapter(getContext(), fillMaps, from, to);
                costSpinner.setAdapter(adapter);
                costSpinner.setPopupBackgroundResource(R.drawable.spinner_cost_popup_background);
                // The row chosen for selectedCost is shown first, before the listener is attached.
                costSpinner.setSelection(indexSelected);

                costSpinner.setOnItemSelectedListener(new CostSelectedListener(this));
            } else {
                buyContainer.setVisibility(View.GONE);
            }

            // The same minute thresholds as the cost times, but divided as floats and rounded to
            // one decimal by "#.#". For example, 45 gives "45" minutes, 450 gives "7.5" hours, 500
            // gives "8.3", 1440 gives "1" day and 2160 gives "1.5" days.
            if(rule.getMaxStay() > 0) {
                DecimalFormat numberFormat = new DecimalFormat("#.#");
                String stayStr;

                if(rule.getMaxStay() < 300) {
                    stayStr = numberFormat.format(rule.getMaxStay() / 1f);
                    maxStayText.setText(String.format(getString(R.string.tab_rule_max_stay), stayStr, getString(R.string.time_min)));
                } else if(rule.getMaxStay() < 1440) {
                    stayStr = numberFormat.format(rule.getMaxStay() / 60f);
                    maxStayText.setText(String.format(getString(R.string.tab_rule_max_stay), stayStr, getString(R.string.time_hour_short)));
                } else if(rule.getMaxStay() == 1440) {
                    stayStr = numberFormat.format(rule.getMaxStay() / 1440f);
                    maxStayText.setText(String.format(getString(R.string.tab_rule_max_stay), stayStr, getString(R.string.time_day)));
                } else {
                    stayStr = numberFormat.format(rule.getMaxStay() / 1440f);
                    maxStayText.setText(String.format(getString(R.string.tab_rule_max_stay), stayStr, getString(R.string.time_day_plural)));
                }
                maxStayText.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the row keeps its space when there is no maximum
                // stay.
                maxStayText.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Returns null before onCreateView and after onDestroyView; the found view is cast to whatever
     * T the caller expects, without any check.
     */
    @Override public final <T extends View> T findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * The "rule" and "location" keys must match the ones onCreate reads, or the fragment starts
     * with no rule or location.
     */
    public static final class Builder extends FragmentBuilder<Builder, AbstractRuleFragment> {
        public final AbstractRuleFragment build() {
            RuleFragment fragment = new RuleFragment();
            fragment.setArguments(args);
            return fragment;
        }

        public final Builder rule(TrafficRule rule) {
            args.putSerializable("rule", rule);
            return this;
        }

        public final Builder location(PointCoordinate location) {
            args.putSerializable("location", location);
            return this;
        }
    }
}
