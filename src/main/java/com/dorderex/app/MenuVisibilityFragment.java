/*
 * Fragment that calls onMenuVisible() only when its menu visibility switches from hidden to
 * visible, comparing each setMenuVisibility value with the one before it.
 */
package com.dorderex.app;

import android.support.v4.app.Fragment;

public abstract class MenuVisibilityFragment extends Fragment {

    private boolean wasMenuVisible = false;
    private boolean menuVisible = false;

    public MenuVisibilityFragment() {
        super();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        wasMenuVisible = menuVisible;
        menuVisible = visible;
        // For example, false then true fires once, and a repeated true does not fire again.
        boolean isVisible = !wasMenuVisible && menuVisible;
        if (isVisible) {
            onMenuVisible();
        }
    }

    public abstract void onMenuVisible();
}
