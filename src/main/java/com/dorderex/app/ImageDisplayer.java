package com.dorderex.app;

/**
 * Shows a loaded image.
 */
public interface ImageDisplayer {
}
