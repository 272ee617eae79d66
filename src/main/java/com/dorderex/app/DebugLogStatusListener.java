/*
 * Shows the awareness engine's status reason in a short toast and closes the debug dialog. The
 * reason is joined to an empty string, so any value becomes text and a null reason shows as
 * "null".
 */
package com.dorderex.app;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

public final class DebugLogStatusListener implements View.OnClickListener {
    final DebugLogFragment fragment;
    final AlertDialog dialog;

    public DebugLogStatusListener(DebugLogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        Toast.makeText(fragment.getContext(), "" + AwarenessEngine.getInstance().getStatusReason(),
                Toast.LENGTH_SHORT).show();
        this.dialog.dismiss();
    }


}
