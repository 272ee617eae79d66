/*
 * Passes a tap on a single garage marker to the controller's MapHost with the marker position and
 * the garage's display address.
 */
package com.dorderex.app;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public final class OffstreetParkingClickListener
implements ClusterManager.OnClusterItemClickListener {
    final OffstreetParkingController controller;

    public OffstreetParkingClickListener(OffstreetParkingController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onClusterItemClick(ClusterItem item) {
        ParkingClusterItem parkingLoc = (ParkingClusterItem)item;
        // Before a MapHost is set, taps are ignored.
        if (this.controller.listener != null) {
            this.controller.listener.showAddress(parkingLoc.getPosition().latitude, parkingLoc.getPosition().longitude, parkingLoc.location.getAddress().getDisplayAddress());
        }
        // Returning false leaves the marker click unconsumed, so the map's default marker
        // behaviour still runs.
        return false;
    }
}
