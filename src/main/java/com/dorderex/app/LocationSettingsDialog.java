/*
 * Shows a dialog saying that location is disabled, built with AppDialog's builder from string and
 * icon resources. The positive button starts the system location source settings screen. The
 * negative button's handler is empty.
 */
package com.dorderex.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Dialog that prompts user to adjust location settings
 */
public final class LocationSettingsDialog extends BaseDialogFragment {

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment after a
     * configuration change or process death.
     */
    public LocationSettingsDialog() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(getActivity());
        builder.setMessage(getResources().getString(R.string.locations_disabled))
                .setTitle(getResources().getString(R.string.notification_attention))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_LOCATION_SOURCE_SETTINGS opens the system screen where location
                        // can be switched on; the activity is started through this fragment.
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settingsIntent);
                    }
                })
                .setNegativeButton(R.string.bt_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do here
                    }
                });
        return builder.build();
    }
}
