/*
 * Copies the misc checkbox state into showMiscLogs, which the poll thread applies at its next
 * refresh while logging is active.
 */
package com.dorderex.app;

import android.widget.CompoundButton;

public final class DebugLogShowMiscListener implements CompoundButton.OnCheckedChangeListener {
    final DebugLogFragment fragment;

    public DebugLogShowMiscListener(DebugLogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        fragment.showMiscLogs = isChecked;
    }
}
