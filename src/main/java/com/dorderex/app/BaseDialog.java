/*
 * Dialog fragment base whose dismiss and onCreate overrides only delegate to BaseDialogFragment.
 */
package com.dorderex.app;

import android.os.Bundle;

public class BaseDialog extends BaseDialogFragment {

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
