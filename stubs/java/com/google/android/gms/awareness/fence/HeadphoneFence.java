package com.google.android.gms.awareness.fence;

/**
 * Stand-in for the Play services class HeadphoneFence (the Play services program that watches
 * fences is not here).
 */
public final class HeadphoneFence {

    /**
     * The real class also has unplugging and during.
     */
    public static AwarenessFence pluggingIn() {
        return new AwarenessFence("headphone plugging in");
    }
}
