/*
 * Starts an ACTION_VIEW intent for a market URI that carries the app's package id, and the
 * device's store app handles it. The dialog is not dismissed here, and startActivity throws
 * ActivityNotFoundException when no app handles the URI.
 */
package com.dorderex.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Yes" on the install prompt: opens the store page of the parking-payment app.
 */
public final class HandyParkenInstallListener implements DialogInterface.OnClickListener {
    final RuleFragment fragment;

    public HandyParkenInstallListener(RuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=at.mobilkom.android.handyparken")));
    }
}
