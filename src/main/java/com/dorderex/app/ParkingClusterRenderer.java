/*
 * Renders parking items on a clustered map. Each single-item marker gets the icon passed to the
 * constructor, while cluster markers are left to the default renderer.
 */
package com.dorderex.app;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public final class ParkingClusterRenderer extends DefaultClusterRenderer
{
    private BitmapDescriptor icon;
    private int iconResId;

    /**
     * The icon is set after the default options are applied, so it replaces whatever icon those
     * options chose.
     */
    @Override
    protected final void onBeforeClusterItemRendered(final ClusterItem item, final MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(icon);
    }

    public ParkingClusterRenderer(final Context context, final GoogleMap map, final ClusterManager<ParkingClusterItem> clusterManager, final BitmapDescriptor icon) {
        super(context, map, clusterManager);
        this.icon = icon;
        this.iconResId = R.drawable.icon_pin_spot_blue;
    }

    /**
     * Only delegates, so clusters look exactly as the default renderer draws them.
     */
    @Override
    protected final void onBeforeClusterRendered(final Cluster cluster, final MarkerOptions options) {
        super.onBeforeClusterRendered(cluster, options);
    }
}
