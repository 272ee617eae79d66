package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for the Play services class Places (the Play services program and host are not here):
 * the service name the app builds its GoogleApiClient with.
 */
public final class Places {
    public static final Api GEO_DATA_API = new Api();
}
