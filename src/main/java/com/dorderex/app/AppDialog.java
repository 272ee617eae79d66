/*
 * Builds an AlertDialog subclass from values collected in a Params object. Each builder setter
 * only fills Params and returns the builder for chaining, and create copies the values onto a new
 * dialog. build is the same as create, and show creates the dialog and then shows it. Builder adds
 * nothing but a shorter name.
 */
package com.dorderex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * The app's alert dialog, made by its builders.
 */
public class AppDialog extends AlertDialog {

    /**
     * Protected, so dialogs are made through the builder's create or by subclasses.
     */
    protected AppDialog(Context context) {
        super(context);
    }

    /**
     * What a builder has collected.
     */
    public static class Params {
        /**
         * Used both to construct every dialog and to resolve string resource ids in the int
         * setters.
         */
        final Context context;
        CharSequence title;
        CharSequence message;
        /**
         * Zero means no icon, and create sets an icon only when this is non-zero.
         */
        int iconId;
        View view;
        /**
         * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
         */
        boolean cancelable = true;
        CharSequence positiveText;
        DialogInterface.OnClickListener positiveListener;
        CharSequence negativeText;
        DialogInterface.OnClickListener negativeListener;
        CharSequence neutralText;
        DialogInterface.OnClickListener neutralListener;
        /**
         * Public and without a builder setter, so callers assign it through the builder's params
         * field before create.
         */
        public DialogInterface.OnCancelListener onCancelListener;

        Params(Context context) {
            this.context = context;
        }
    }

    public static class AppDialogBuilder {

        public final Params params;

        public AppDialogBuilder(Context context) {
            params = new Params(context);
        }

        public AppDialogBuilder setTitle(int titleId) {
            // Resolves the id at once with the builder's context, and an unknown id throws from
            // getString.
            return setTitle(params.context.getString(titleId));
        }

        public AppDialogBuilder setTitle(String title) {
            params.title = title;
            return this;
        }

        public AppDialogBuilder setMessage(int messageId) {
            return setMessage(params.context.getString(messageId));
        }

        public AppDialogBuilder setMessage(String message) {
            params.message = message;
            return this;
        }

        public AppDialogBuilder setIcon(int iconId) {
            params.iconId = iconId;
            return this;
        }

        public AppDialogBuilder setView(View view) {
            params.view = view;
            return this;
        }

        public AppDialogBuilder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public AppDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(params.context.getString(textId), listener);
        }

        public AppDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public AppDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getString(textId), listener);
        }

        public AppDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }

        public AppDialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            params.neutralText = text;
            params.neutralListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the current params, so one builder can produce several
         * dialogs. Title and message are always set, even when null, while icon, view and buttons
         * are added only when given.
         */
        public AppDialog create() {
            AppDialog dialog = new AppDialog(params.context);
            dialog.setTitle(params.title);
            dialog.setMessage(params.message);
            if (params.iconId != 0) {
                dialog.setIcon(params.iconId);
            }
            if (params.view != null) {
                dialog.setView(params.view);
            }
            if (params.positiveText != null) {
                // A button is added only when its text is non-null. Its listener may be null, and
                // a tap then still closes the dialog.
                dialog.setButton(BUTTON_POSITIVE, params.positiveText, params.positiveListener);
            }
            if (params.negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
            }
            if (params.neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, params.neutralText, params.neutralListener);
            }
            dialog.setCancelable(params.cancelable);
            // Always called, so a null onCancelListener leaves the dialog with no cancel listener.
            dialog.setOnCancelListener(params.onCancelListener);
            return dialog;
        }

        public AppDialog build() {
            return create();
        }

        public AppDialog show() {
            AppDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /**
     * The setters are inherited and return AppDialogBuilder, so a chain started on Builder
     * continues with that type.
     */
    public static class Builder extends AppDialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
