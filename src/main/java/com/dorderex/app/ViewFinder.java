/*
 * Gives a single lookup by id under four names that call one another in a ring, from findView
 * through findViewById and getViewById to internalFindViewById and back, so the one an implementer
 * overrides ends the chain.
 */
package com.dorderex.app;

import android.view.View;

/**
 * Finds a view of the implementer's content by id, or null before that content exists. The four
 * names are one lookup: each implementer overrides one of them and the others lead to it.
 */
public interface ViewFinder {

    default <T extends View> T findView(int id) {
        return findViewById(id);
    }

    default <T extends View> T findViewById(int id) {
        return getViewById(id);
    }

    default <T extends View> T getViewById(int id) {
        return internalFindViewById(id);
    }

    default <T extends View> T internalFindViewById(int id) {
        return findView(id);
    }
}
