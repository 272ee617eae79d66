/*
 * Only dismisses the dialog and stores nothing, unlike the don't-ask-again button.
 */
package com.dorderex.app;

import android.content.DialogInterface;

/**
 * "No" on the install prompt of the parking-payment app: closes the prompt.
 */
public final class HandyParkenDeclineListener implements DialogInterface.OnClickListener {
    final RuleFragment fragment;

    public HandyParkenDeclineListener(RuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
