package com.dorderex.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog which warns the user that data is incomplete.
 */
public final class IncompleteDataDialog extends BaseDialogFragment {
    /**
     * Listener interface for confirmation clicks on the dialog.
     */
    public interface ConfirmListener {
        /**
         * Called when the user clicks the confirmation button.
         */
        void onConfirm();
    }

    /**
     * Listener called on confirmation.
     */
    public ConfirmListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(getActivity());
        builder.setMessage(getString(R.string.warning_data_incomplete_description))
                .setTitle(getString(R.string.warning_data_incomplete_title))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs. With no listener, OK
                        // only closes it. The field is not restored when the fragment is
                        // recreated.
                        IncompleteDataDialog.this.dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
        return builder.build();
    }

}
