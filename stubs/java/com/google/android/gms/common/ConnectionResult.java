package com.google.android.gms.common;

/**
 * Stand-in for the Play services class ConnectionResult (the Play services program and host are
 * not here): only the result code the app compares with.
 */
public final class ConnectionResult {
    /**
     * The real class has many more result codes.
     */
    public static final int SUCCESS = 0;
}
