package com.google.android.gms.awareness.fence;

import java.util.Arrays;

/**
 * Stand-in for the Play services class DetectedActivityFence (the Play services program that
 * watches fences is not here).
 */
public final class DetectedActivityFence {
    /**
     * The real class also has STILL, WALKING, RUNNING and UNKNOWN.
     */
    public static final int IN_VEHICLE = 0;
    public static final int ON_BICYCLE = 1;
    public static final int ON_FOOT = 2;

    public static AwarenessFence starting(int... activityTypes) {
        return new AwarenessFence("activity starting " + Arrays.toString(activityTypes));
    }

    public static AwarenessFence stopping(int... activityTypes) {
        return new AwarenessFence("activity stopping " + Arrays.toString(activityTypes));
    }
}
