/*
 * Shows a tab strip and a swipeable pager of traffic rules built from a geo space string and a
 * location passed in the arguments. Builder stores them under "geoSpace" and "location", and
 * onCreate copies them into rulesJson and location while this fragment's ViewInjector is briefly
 * current. Once the view is created, this fragment is passed as a ViewFinder to notifyViewChanged,
 * and onViewChanged binds the tab layout, pager and both indicators through findView, then fills
 * the pager. onDestroyView drops every view reference.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.api.models.PointCoordinate;

public final class TrafficRuleTabsFragment extends TrafficRuleFragment implements ViewFinder, ViewChangeListener {
    private View contentView;
    private View leftIndicator;
    private View rightIndicator;
    private final ViewInjector viewChangeNotifier = new ViewInjector();

    @Override public final void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is active only while the arguments are read and the base class is created
        ViewInjector previousNotifier = ViewInjector.replace(viewChangeNotifier);
        ViewInjector.register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("geoSpace")) {
                rulesJson = arguments.getString("geoSpace");
            }
            if (arguments.containsKey("location")) {
                location = (PointCoordinate) arguments.getSerializable("location");
            }
        }
        // The fields are filled before super.onCreate, so the base class already sees rulesJson and
        // location.
        super.onCreate(savedInstanceState);
        ViewInjector.replace(previousNotifier);
    }

    /**
     * Returns null outside the window between onCreateView and onDestroyView, when contentView is
     * null.
     */
    @Override public final <T extends View> T findView(int id) {
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    /**
     * The base class's view is used if it returns one; otherwise fragment_rule_tabs is inflated
     * without attaching.
     */
    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_rule_tabs, container, false);
        }
        return contentView;
    }

    @Override public final void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        tabLayout = null;
        viewPager = null;
        leftIndicator = null;
        rightIndicator = null;
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangeNotifier.notifyViewChanged(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * viewPager and tabLayout are used directly, so the layout must contain both ids.
     */
    @Override public final void onViewChanged(ViewFinder views) {
        tabLayout = views.findView(R.id.tab_layout);
        viewPager = views.findView(R.id.pager);
        leftIndicator = views.findView(R.id.rule_slide_left_indicator);
        rightIndicator = views.findView(R.id.rule_slide_right_indicator);

        // The adapter uses the child fragment manager because the rule pages are nested inside
        // this fragment; parseGeoSpaces reads the rulesJson that onCreate set.
        TrafficRulePagerAdapter adapter = new TrafficRulePagerAdapter(getChildFragmentManager(), parseGeoSpaces(), location, getContext());
        viewPager.setAdapter(adapter);
        // Called after setAdapter, so the tab layout builds its tabs from the adapter's pages and
        // stays in step with swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    public static final class Builder extends FragmentBuilder<Builder, TrafficRuleFragment> {
        public final TrafficRuleFragment build() {
            TrafficRuleTabsFragment fragment = new TrafficRuleTabsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Stored under the same "geoSpace" key that onCreate reads into rulesJson.
         */
        public final Builder geoSpace(String geoSpace) {
            args.putString("geoSpace", geoSpace);
            return this;
        }

        public final Builder location(PointCoordinate location) {
            args.putSerializable("location", location);
            return this;
        }
    }
}
