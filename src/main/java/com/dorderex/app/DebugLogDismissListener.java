/*
 * Backs the cancel button of the debug dialog; onClick has an empty body, so the dialog closing
 * itself on that button is all that happens.
 */
package com.dorderex.app;

import android.content.DialogInterface;

public final class DebugLogDismissListener implements DialogInterface.OnClickListener {
    final DebugLogFragment fragment;

    public DebugLogDismissListener(DebugLogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
