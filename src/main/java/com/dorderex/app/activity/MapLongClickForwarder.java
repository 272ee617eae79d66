/*
 * Forwards long presses on the map to the activity's onMapClicked, the same handler plain taps
 * use, so subclasses cannot tell the two apart.
 */
package com.dorderex.app.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapLongClickForwarder
  implements GoogleMap.OnMapLongClickListener
{

  final MapBaseActivity activity;

  MapLongClickForwarder(final MapBaseActivity  mapActivity)
  {
    this.activity = mapActivity;
  }

  @Override
  public final void onMapLongClick(final LatLng latLng) {
    this.activity.onMapClicked(latLng);
  }

}
