/*
 * Fragment that holds traffic-rule views and the JSON text of a list of geo spaces, which
 * parseGeoSpaces turns back into GeoSpace objects.
 */
package com.dorderex.app;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.Geometry;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.app.view.custom.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TrafficRuleFragment extends Fragment {

	TabLayout tabLayout;
	NonSwipeableViewPager viewPager;
	View emptyView;
	View contentView;

	String rulesJson;
	PointCoordinate location;

	/**
	 * Reads rulesJson as a JSON array and parses each element with Gson into a GeoSpace, using
	 * GeometryAdapter for geometries. Returns null when rulesJson is null or empty, or is not a
	 * valid JSON array; a JSONException is also passed to ErrorReporter.
	 */
	public final List<GeoSpace> parseGeoSpaces() {

		try {
			if (!TextUtils.isEmpty(rulesJson)) {
				List<GeoSpace> geoSpaces = new ArrayList<>();
				JSONArray jsonArray = new JSONArray(rulesJson);

				for (int i = 0; i < jsonArray.length(); i++) {

					// A Gson instance with GeometryAdapter registered is built for each element.
					Gson gson = new GsonBuilder()
							.registerTypeAdapter(Geometry.class, new GeometryAdapter())
							.create();

					GeoSpace geoSpace = gson.fromJson(jsonArray.get(i).toString(), GeoSpace.class);
					geoSpaces.add(geoSpace);
				}
				return geoSpaces;
			}
		} catch (JSONException exception) {
			ErrorReporter.logException(exception);
		}
		return null;
	}
}
