/*
 * Calls PreferenceStore.resetHandyparkenDontAskAgain and then dismisses the dialog, so the
 * preference change happens before the dialog closes.
 */
package com.dorderex.app;

import android.content.DialogInterface;

/**
 * "Don't ask again" on the install prompt: later taps on buy only show a toast.
 */
public final class HandyParkenDontAskAgainListener implements DialogInterface.OnClickListener {
    final RuleFragment fragment;

    public HandyParkenDontAskAgainListener(RuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferenceStore.resetHandyparkenDontAskAgain();
        dialog.dismiss();
    }
}
