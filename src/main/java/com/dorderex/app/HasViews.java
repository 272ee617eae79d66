package com.dorderex.app;

/**
 * A ViewFinder under the name the dialog fragments use.
 */
public interface HasViews extends ViewFinder {
}
