/*
 * group walks the spaces once. For each space it scans the pages built so far and compares the
 * space with each page's first space, using equals on both rules. A match adds the space to that
 * page, and otherwise it opens a new page. groupGeoSpaces makes the same call.
 */
package com.dorderex.app;

import com.dorderex.api.models.GeoSpace;
import com.dorderex.api.models.RulesContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the geo spaces of a rules context into pages: spaces whose rule now and rule next are
 * equal share a page. Pages keep the order of their first space, and spaces their order within a
 * page.
 */
public final class GeoSpaceGrouper {

    private GeoSpaceGrouper() {
    }

    public static List<List<GeoSpace>> group(RulesContext rulesContext) {
        List<List<GeoSpace>> groups = new ArrayList<>();
        for (GeoSpace space : rulesContext.getGeoSpaceList()) {
            List<GeoSpace> match = null;
            for (List<GeoSpace> group : groups) {
                // Every space on a page matches its first one, so comparing with the first stands
                // for the whole page. Spaces with rules A/B, C/D and A/B give the pages [first,
                // third] and [second].
                GeoSpace first = group.get(0);
                if (sameRule(first.getCurrentTrafficRule(), space.getCurrentTrafficRule())
                        && sameRule(first.getFutureTrafficeRule(), space.getFutureTrafficeRule())) {
                    match = group;
                    break;
                }
            }
            if (match == null) {
                match = new ArrayList<>();
                groups.add(match);
            }
            match.add(space);
        }
        return groups;
    }

    public static List<List<GeoSpace>> groupGeoSpaces(RulesContext rulesContext) {
        return group(rulesContext);
    }

    private static boolean sameRule(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
