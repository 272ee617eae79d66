/*
 * Dialog fragment that shows a title, message and icon, passed as arguments, in an AppDialog with
 * one OK button. newInstance packs the three values into the argument bundle, onCreate reads them
 * back, and onCreateDialog builds the dialog from them. The two convenience factories take the
 * title from string resources.
 */
package com.dorderex.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public final class MessageDialog extends BaseDialogFragment {
    private String title;
    private String message;
    private int iconId;
    private MessageDialogListener dismissListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments() returns null and
        // these reads throw. A missing iconId reads as 0.
        message = getArguments().getString("message");
        title = getArguments().getString("title");
        iconId = getArguments().getInt("iconId");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(getActivity());
        AppDialog.AppDialogBuilder configured = builder.setMessage(message)
                .setTitle(title)
                .setIcon(iconId)
                .setPositiveButton(R.string.bt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        if (dismissListener != null) {
                            MessageDialogListener listener = dismissListener;
                        }
                    }
                });
        configured.params.onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                if (dismissListener != null) {
                    MessageDialogListener listener = dismissListener;
                }
            }
        };
        AppDialog appDialog = builder.create();
        // Touches outside the dialog do not close it.
        appDialog.setCanceledOnTouchOutside(false);
        return appDialog;
    }

    public interface MessageDialogListener {
    }

    public static MessageDialog newInstance(String title, String message, int iconId) {
        MessageDialog f = new MessageDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("iconId", iconId);
        f.setArguments(args);

        return f;
    }

    public static MessageDialog newInstanceWithIcon(String message, int iconId) {
        // Uses the attention string as the title and keeps the caller's icon.
        return newInstance(DorderexApp.getInstance().getResources().getString(R.string.notification_attention), message, iconId);
    }

    public static MessageDialog newPushInstance(final  String message) {
        // Push messages use the push title and the launcher icon instead of a caller-supplied
        // icon.
        return newInstance(DorderexApp.getInstance().getResources().getString(R.string.push_notification_title), message, R.mipmap.ic_launcher);
    }
}
