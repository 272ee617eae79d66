package com.dorderex.detection.receiver.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.awareness.fence.FenceState;
import com.dorderex.app.AwarenessEngine;
import com.dorderex.app.LogEntry;

/**
 * Receives fence state changes from the Awareness API and distinguishes activity transitions from geofence events.
 * <p>
 * When the class receives an Intent that contains a fence event, it passes the key and one of
 * {@see com.dorderex.detection.receiver.tracking.AwarenessReceiver.FenceAction} to onFenceChanged.
 * <p>
 * onFenceChanged needs to be implemented by any class that extends AwarenessReceiver.
 */

public abstract class AwarenessReceiver extends BroadcastReceiver {
    private static final String KEY_WALKING_START = "WALKING_START";
    private static final String KEY_DRIVING_START = "DRIVING_START";
    private static final String KEY_WALKING_STOP = "WALKING_STOP";
    private static final String KEY_DRIVING_STOP = "DRIVING_STOP";
    private static final String KEY_HEADPHONES = "debug_headphones";

    /**
     * FenceAction holds the action codes passed to onFenceChanged
     */
    public final static class FenceAction {
        /**
         * A walking or driving fence started after a different one, or headphones were plugged in
         */
        public static final int START = 1;
        /**
         * Activity transition identifier "we stopped walking or driving"
         */
        public static final int STOP = 2;
        /**
         * A walking or driving fence started again, or without a previous one
         */
        public static final int KEEP = 3;
        /**
         * Geofence identifier "we entered geofence"
         */
        public static final int ENTER = 4;
        /**
         * Geofence identifier "we exited geofence"
         */
        public static final int EXIT = 5;
        /**
         * Headphone identifier
         */
        public static final int HEADPHONE = 6;

        private final static int[] VALUES = {
                FenceAction.START,
                FenceAction.STOP,
                FenceAction.KEEP,
                FenceAction.ENTER,
                FenceAction.EXIT,
                FenceAction.HEADPHONE
        };
    }

    /**
     * gets called when a transition occurs
     *
     * @param fenceKey the key for the fence ("WALKING_START" if a headphone event occurs)
     * @param action   the  {@see com.dorderex.detection.receiver.tracking.AwarenessReceiver.FenceAction} describing the event that occurred
     */
    public abstract void onFenceChanged(final String fenceKey, final int action);

    @Override
    public void onReceive(Context context, Intent intent) {
        FenceState fenceState = FenceState.extract(intent);
        String keyIdentifier = fenceState.getFenceKey();
        int state = fenceState.getCurrentState();

        // Null or empty keys are dropped, and only the TRUE state is handled, so fences going
        // FALSE or UNKNOWN never reach onFenceChanged.
        if (keyIdentifier != null && !"".equals(keyIdentifier)) {
            if (state == FenceState.TRUE) {
                int action;
                switch (keyIdentifier) {
                    case KEY_DRIVING_START:
                    case KEY_WALKING_START:
                        // -1 marks a start fence; it becomes START or KEEP later, once the delayed
                        // check below compares the key with the previous status.
                        action = -1;
                        break;
                    case KEY_DRIVING_STOP:
                    case KEY_WALKING_STOP:
                        action = FenceAction.STOP;
                        break;
                    case KEY_HEADPHONES:
                        action = FenceAction.HEADPHONE;
                        // Subclasses see a headphone event under the walking-start key, so
                        // ParkingReceiver treats it like a walking start.
                        keyIdentifier = KEY_WALKING_START;
                        break;
                    default:
                        // Geofence keys ("en_…", "ex_…") land here and get their action from the
                        // prefix check below; any other unknown key is delivered with action 0.
                        action = 0;
                        break;
                }

                switch (action) {
                    case -1:
                        // Effectively final copy so the anonymous Runnable can capture the key.
                        String key = keyIdentifier;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AwarenessEngine awarenessEngine = AwarenessEngine.getInstance();
                                // START only when the previous reason is non-empty and different.
                                // Example: previous "WALKING_START" and key "DRIVING_START" gives
                                // START; the same key again, or an empty previous value, gives
                                // KEEP.
                                int action = !awarenessEngine.statusReason.equals(key) && !"".equals(awarenessEngine.statusReason) ? FenceAction.START : FenceAction.KEEP;
                                // Updated before the callback, so the next start event compares
                                // against this key.
                                awarenessEngine.statusReason = key;
                                LogEntry.log(LogEntry.LogType.LOG_TRACKING_EVENT, "---> " + key);
                                onFenceChanged(key, action);
                            }
                        }, 200); // start transitions are handled after a 200 ms delay
                        // The start event is delivered only by the delayed Runnable, never
                        // directly from onReceive.
                        return;
                    case FenceAction.HEADPHONE:
                        LogEntry.log(LogEntry.LogType.LOG_TRACKING_EVENT, "headphone fence triggered");
                        // Headphone events are always delivered as START, never as HEADPHONE.
                        action = FenceAction.START;
                        break;
                    case FenceAction.STOP:
                        LogEntry.log(LogEntry.LogType.LOG_TRACKING_EVENT, keyIdentifier + " --->");
                        break;
                    default:
                        break;
                }

                // Each prefix is 3 characters, so substring(3) leaves the geofence id. Example:
                // "en_42" gives "42".
                if (keyIdentifier.startsWith("en_")) {
                    LogEntry.log(LogEntry.LogType.LOG_GEOFENCE_ENTERED, keyIdentifier.substring(3) + " fence entered");
                    action = FenceAction.ENTER;
                } else if (keyIdentifier.startsWith("ex_")) {
                    LogEntry.log(LogEntry.LogType.LOG_GEOFENCE_EXITED, keyIdentifier.substring(3) + " fence exited");
                    action = FenceAction.EXIT;
                }

                onFenceChanged(keyIdentifier, action);
            }
        }
    }
}
