package com.google.android.gms.awareness;

import android.app.PendingIntent;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play services class FenceClient (the Play services program that watches fences
 * is not here). Keeps the fences it is given by key, with their PendingIntent, in one registry for
 * the process; nothing watches them, so tests fire a fence by sending its PendingIntent with
 * {@link com.google.android.gms.awareness.fence.FenceState#putExtras}.
 */
public class FenceClient {
    private static final Map<String, AwarenessFence> FENCES = new LinkedHashMap<>();
    private static final Map<String, PendingIntent> INTENTS = new HashMap<>();

    FenceClient() {
    }

    /**
     * Applies the request at once and returns nothing; the real updateFences returns a Task<Void>
     * that completes once Play services has applied it.
     */
    public void updateFences(FenceUpdateRequest request) {
        synchronized (FenceClient.class) {
            request.applyTo(FENCES, INTENTS);
        }
    }

    public static synchronized Set<String> getRegisteredKeys() {
        return new LinkedHashSet<>(FENCES.keySet());
    }

    public static synchronized AwarenessFence getFence(String key) {
        return FENCES.get(key);
    }

    public static synchronized PendingIntent getPendingIntent(String key) {
        return INTENTS.get(key);
    }
}
