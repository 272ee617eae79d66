package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play services class FenceUpdateRequest (the Play services program that watches
 * fences is not here): fences to add and PendingIntents whose fences to remove, in builder order.
 */
public final class FenceUpdateRequest {
    private final List<String> keys;
    private final List<AwarenessFence> fences;
    private final List<PendingIntent> intents;

    private FenceUpdateRequest(Builder builder) {
        keys = builder.keys;
        fences = builder.fences;
        intents = builder.intents;
    }

    /**
     * Applies this request to a registry of fences and intents by key (FenceClient's). A null key
     * stands for the removal of every fence on its intent.
     */
    public void applyTo(Map<String, AwarenessFence> registeredFences, Map<String, PendingIntent> registeredIntents) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) != null) {
                registeredFences.put(keys.get(i), fences.get(i));
                registeredIntents.put(keys.get(i), intents.get(i));
                continue;
            }
            Iterator<Map.Entry<String, PendingIntent>> entries = registeredIntents.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, PendingIntent> entry = entries.next();
                if (entry.getValue().equals(intents.get(i))) {
                    registeredFences.remove(entry.getKey());
                    entries.remove();
                }
            }
        }
    }

    /**
     * Collects the changes of one request.
     */
    public static final class Builder {
        private final List<String> keys = new ArrayList<>();
        private final List<AwarenessFence> fences = new ArrayList<>();
        private final List<PendingIntent> intents = new ArrayList<>();

        public Builder addFence(String key, AwarenessFence fence, PendingIntent intent) {
            keys.add(key);
            fences.add(fence);
            intents.add(intent);
            return this;
        }

        /**
         * Only removal by PendingIntent exists here; the real builder also has
         * removeFence(String), which removes one fence by its key.
         */
        public Builder removeFence(PendingIntent intent) {
            keys.add(null);
            fences.add(null);
            intents.add(intent);
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(this);
        }
    }
}
