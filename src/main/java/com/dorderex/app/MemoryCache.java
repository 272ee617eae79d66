package com.dorderex.app;

/**
 * The image loader's memory cache.
 */
public interface MemoryCache {
}
