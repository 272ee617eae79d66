package com.google.android.gms.awareness.fence;

import android.content.Intent;

/**
 * Stand-in for the Play services class FenceState (the Play services program that watches fences
 * is not here): the key and state that a fence's broadcast carries as extras.
 */
public final class FenceState {
    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    private static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.FENCE_KEY";
    private static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";

    private final String fenceKey;
    private final int currentState;

    private FenceState(String fenceKey, int currentState) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
    }

    /**
     * Reads only the key and current state; the real class also gives the previous state and the
     * time of the last update.
     */
    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY), intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN));
    }

    /**
     * Puts a fence's key and state on an intent, as the broadcast of a firing fence carries them;
     * tests use it to fire a fence.
     */
    public static Intent putExtras(Intent intent, String fenceKey, int currentState) {
        return intent.putExtra(EXTRA_FENCE_KEY, fenceKey).putExtra(EXTRA_CURRENT_STATE, currentState);
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }
}
