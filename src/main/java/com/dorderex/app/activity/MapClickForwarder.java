/*
 * Forwards map taps to the owning MapBaseActivity's onMapClicked. Sitting in the same package lets
 * it call that protected abstract handler.
 */
package com.dorderex.app.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapClickForwarder
  implements GoogleMap.OnMapClickListener
{

  final MapBaseActivity activity;

  MapClickForwarder(final MapBaseActivity  mapActivity)
  {
    this.activity = mapActivity;
  }

  @Override
  public final void onMapClick(final LatLng latLng) {
    this.activity.onMapClicked(latLng);
  }

}
