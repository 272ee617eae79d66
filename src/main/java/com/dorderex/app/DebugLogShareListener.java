/*
 * Turns the whole SDK log into plain text and hands it to the system share chooser, then closes
 * the debug dialog. Each entry becomes one line: time, type label and message, separated by three
 * spaces. The fragment's debug and misc filters play no part here, so the shared text holds every
 * entry.
 */
package com.dorderex.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DebugLogShareListener implements View.OnClickListener {
    final DebugLogFragment fragment;
    final AlertDialog dialog;

    public DebugLogShareListener(DebugLogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        // Pattern letter k gives the hour of day as 1 to 24, so a time just after midnight prints
        // as 24:05:10 instead of 00:05:10; the default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm:ss");
        String shareString = "";
        String entryType = "";
        for (LogEntry entry : DorderexSdk.peekInstance().getLogs()) {
            switch (entry.type) {
                case LOG_DEBUG:
                    entryType = "debug";
                    break;
                case LOG_ENGINE_ACTIVATED:
                    entryType = "engine on";
                    break;
                case LOG_ENGINE_DEACTIVATED:
                    entryType = "engine off";
                    break;
                case LOG_MISC:
                    entryType = "misc";
                    break;
                case LOG_TRACKING_EVENT:
                    entryType = "---- state";
                    break;
                case LOG_GEOFENCE_EXITED:
                    entryType = "--geofence out";
                    break;
                case LOG_GEOFENCE_ENTERED:
                    entryType = "--geofence in";
                    break;
                case LOG_TRACKING_ACTIVATED:
                    entryType = "--tracking on";
                    break;
                case LOG_TRACKING_DEACTIVATED:
                    entryType = "--tracking off";
                    break;
                // Any type without its own case is labelled "unknown" instead of being skipped.
                default:
                    entryType = "unknown";
                    break;
            }

            // entry.timestamp is taken as milliseconds since the epoch; for example, a debug entry
            // gives a line such as "14:03:07   debug   " followed by the message and a newline.
            shareString += sdf.format(new Date(entry.timestamp)) + "   " + entryType + "   " + entry.message + "\n";
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        // Started from the fragment so the chooser opens from its activity; the dialog is
        // dismissed only after that call returns.
        fragment.startActivity(Intent.createChooser(shareIntent, "Share debug log..."));
        this.dialog.dismiss();
    }

}
