/*
 * Shows the traffic rules of the first geo space as up to two tabs: the current rule and, if it
 * exists, a future rule. getCount sets the number of tabs from which rules exist, getItem builds a
 * RuleFragment for each page, and getPageTitle names the tabs from the count.
 */
package com.dorderex.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.api.models.TrafficRule;

import java.util.List;

public final class TrafficRulePagerAdapter extends FragmentStatePagerAdapter {

	private final PointCoordinate location;
	List<GeoSpace> geoSpaces;
	Context context;

	public TrafficRulePagerAdapter(FragmentManager fragmentManager, List<GeoSpace> geoSpaces, PointCoordinate location, Context context) {
		super(fragmentManager);
		this.location = location;
		this.geoSpaces = geoSpaces;
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		TrafficRule trafficRule;
		// Only the first geo space is read. Page 0 is the current rule, and any other page is the
		// future rule.
		if (position == 0) {
			//return the current rule
			trafficRule = geoSpaces.get(0).getCurrentTrafficRule();
		} else {
			//return the future rule
			trafficRule = geoSpaces.get(0).getFutureTrafficeRule();
		}

		if (trafficRule != null) {
			return RuleFragment.builder()
					.rule(trafficRule)
					.location(location)
					.build();
		} else {
			// A null rule gives a RuleFragment built without arguments.
			return new RuleFragment();
		}
	}

	@Override
	public int getCount() {
		//we will show a max of 2 tabs: one for the current rule and one for the future rule
		if (geoSpaces != null && !geoSpaces.isEmpty() && geoSpaces.get(0).getCurrentTrafficRule() != null) {
			if (geoSpaces.get(0).getFutureTrafficeRule() != null) {
				return 2;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Two tabs are titled "now" and "later". A single tab, which then holds the current rule,
		// uses the "always" title.
		if (getCount() == 2) {
			if (position == 0) {
				return context.getString(R.string.tab_rule_now);
			} else {
				return context.getString(R.string.tab_rule_later);
			}
		} else if (getCount() == 1) {
			return context.getString(R.string.tab_rule_always);
		} else {
			return super.getPageTitle(position);
		}
	}
}
