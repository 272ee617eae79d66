/*
 * Wraps an off-street parking location as a map-clustering item whose position comes from the
 * location's geometry.
 */
package com.dorderex.app;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dorderex.api.models.OffstreetParkingLocation;

public final class ParkingClusterItem implements ClusterItem
{
    public OffstreetParkingLocation location;

    public ParkingClusterItem(final OffstreetParkingLocation location) {
        this.location = location;
    }

    /**
     * Read from the location on every call, so location must be non-null and have geometry.
     */
    @Override
    public final LatLng getPosition() {
        return this.location.getGeometry().getLatLng();
    }
}
