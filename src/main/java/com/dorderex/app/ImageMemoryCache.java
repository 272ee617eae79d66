package com.dorderex.app;

/**
 * The default memory cache of the image loader.
 */
public final class ImageMemoryCache implements MemoryCache {
}
