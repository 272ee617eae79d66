package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services class Api (the Play services program and host are not here): a
 * service a GoogleApiClient is built with.
 */
public final class Api {
}
