/*
 * Namespace for the Pool interface and SimplePool, neither of which declares members.
 */
package com.dorderex.app;

/**
 * Pools of reusable objects.
 */
public final class Pools {

    private Pools() {
    }

    public interface Pool<T> {
    }

    public static class SimplePool<T> implements Pool<T> {
    }
}
