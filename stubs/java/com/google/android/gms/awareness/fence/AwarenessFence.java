package com.google.android.gms.awareness.fence;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services class AwarenessFence (the Play services program that watches
 * fences is not here): a condition, kept as words for whoever reads the registered fences.
 */
public class AwarenessFence {
    private final String description;

    AwarenessFence(String description) {
        this.description = description;
    }

    public static AwarenessFence or(AwarenessFence... fences) {
        List<String> parts = new ArrayList<>();
        for (AwarenessFence fence : fences) {
            parts.add(fence.description);
        }
        return new AwarenessFence("(" + String.join(" or ", parts) + ")");
    }

    @Override
    public String toString() {
        return description;
    }
}
