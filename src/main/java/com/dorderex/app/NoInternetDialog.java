/*
 * Dialog fragment that shows a fixed no-internet message and, when OK is pressed, calls onRetry on
 * each listener in the public listeners list. onCreate resolves the texts and builds the click
 * listener, which onCreateDialog then passes to the AppDialog builder.
 */
package com.dorderex.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class NoInternetDialog extends BaseDialogFragment {
    private String attentionTitle;
    private String message;
    private DialogInterface.OnClickListener okClickListener;
    private int iconRes;
    /**
     * Listeners are held only in this instance, so a fragment recreated by the system starts with
     * an empty list.
     */
    public List<RetryListener> listeners = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attentionTitle = getResources().getString(R.string.notification_attention);
        message = getResources().getString(R.string.intro_no_internet);
        iconRes = R.mipmap.ic_launcher;

        okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                for(RetryListener listener : listeners) {
                    listener.onRetry();
                }
            }
        };
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(getActivity());
        builder.setMessage(message)
                .setTitle(attentionTitle)
                .setIcon(iconRes)
                .setPositiveButton(R.string.bt_ok, okClickListener);

        return builder.create();
    }

    public interface RetryListener {
        void onRetry();
    }
}
