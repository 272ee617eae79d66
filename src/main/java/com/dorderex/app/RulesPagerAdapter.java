/*
 * Pager adapter that gives one traffic-rule tab fragment per group of geo spaces in a rules
 * context. Each page serializes its group to JSON and passes it, with the context's location, to
 * the fragment builder.
 */
package com.dorderex.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.Geometry;
import com.dorderex.api.models.RulesContext;

import java.util.List;

public final class RulesPagerAdapter extends FragmentStatePagerAdapter {

	RulesContext rulesContext;

	public RulesPagerAdapter(FragmentManager fragmentManager, RulesContext rulesContext) {
		super(fragmentManager);
		this.rulesContext = rulesContext;
	}

	@Override
	public Fragment getItem(int groupPosition) {
		// The groups are computed anew on each call, as getCount also does, and the group at the
		// page index is used.
		List<GeoSpace> rulesGroup = GeoSpaceGrouper.groupGeoSpaces(rulesContext).get(groupPosition);
		if (rulesGroup != null) {
			// Writes only fields marked with Gson's Expose annotation; geometries are written
			// through GeometryAdapter.
			Gson gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.registerTypeAdapter(Geometry.class, new GeometryAdapter())
					.create();
			String json = gson.toJson(rulesGroup);
			return TrafficRuleTabsFragment.builder()
					.geoSpace(json)
					.location(rulesContext.getLocation())
					.build();
		} else {
			// A missing group gives an empty TrafficRuleTabsFragment.
			return new TrafficRuleTabsFragment();
		}
	}

	@Override
	public int getCount() {
		// A null context gives no pages.
		return rulesContext != null ? GeoSpaceGrouper.groupGeoSpaces(rulesContext).size() : 0;
	}
}
