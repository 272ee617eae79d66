/*
 * A single-method callback that an intro page calls to move the intro forward.
 */
package com.dorderex.app;

/**
 * Told by an intro page that the user wants to go on to the next page.
 */
public interface OnProceedListener {

    void onProceed();
}
