/*
 * Copies the debug checkbox state into showDebugLogs, which the poll thread applies at its next
 * refresh while logging is active.
 */
package com.dorderex.app;

import android.widget.CompoundButton;

public final class DebugLogShowDebugListener implements CompoundButton.OnCheckedChangeListener {
    final DebugLogFragment fragment;

    public DebugLogShowDebugListener(DebugLogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        fragment.showDebugLogs = isChecked;
    }
}
