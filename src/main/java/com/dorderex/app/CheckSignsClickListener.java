/*
 * On a click, shows the check-signs explanation as a long toast, using the rule fragment's
 * context.
 */
package com.dorderex.app;

import android.view.View;
import android.widget.Toast;

/**
 * Explains the blinking check-signs hint of a rule page.
 */
public final class CheckSignsClickListener implements View.OnClickListener {
    /**
     * Only its context is used, for the toast.
     */
    final RuleFragment fragment;

    public CheckSignsClickListener(RuleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Toast.makeText(fragment.getContext(), R.string.rule_check_signs_explanation, Toast.LENGTH_LONG).show();
    }
}
