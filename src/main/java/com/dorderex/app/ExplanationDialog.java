/*
 * Dialog fragment that shows the explanation layout and wires its confirm button to dismiss the
 * dialog through the ViewInjector mechanism. onCreate makes this dialog's injector the active one
 * around super.onCreate, onCreateView keeps the root view for findView, and onViewCreated calls
 * bindView once that view exists.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ExplanationDialog extends BaseDialog implements ViewFinder, InjectionTarget {
    private final ViewInjector injector;
    private View contentView;

    public ExplanationDialog() {
        super();

        this.injector = new ViewInjector();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The previously active injector is restored afterwards, so the activation covers only
        // this fragment's creation.
        ViewInjector previousInjector = ViewInjector.activate(this.injector);
        ViewInjector.register(this);
        super.onCreate(savedInstanceState);
        ViewInjector.activate(previousInjector);
    }

    @Override
    public final <T extends View> T findView(int viewId) {
        // Returns null before onCreateView and after onDestroyView, so callers such as inject must
        // handle a null view.
        return this.contentView == null ? null : this.contentView.<T>findViewById(viewId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);
        if(this.contentView == null) {
            // A view returned by the superclass takes precedence; the explanation layout is
            // inflated only when none is returned.
            this.contentView = inflater.inflate(R.layout.dialog_parkfinder_explanation, container, false);
        }

        return this.contentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.contentView = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.injector.bindView(this);
    }

    public static ExplanationDialogBuilder builder() {
        return new ExplanationDialogBuilder();
    }

    @Override
    public final void inject(ViewFinder target) {
        // A missing confirm view leaves the dialog without a button handler instead of throwing.
        View v = target.findView(R.id.confirm);
        if(v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ExplanationDialog.this.dismiss();
                }
            });
        }
    }

    public static final class ExplanationDialogBuilder extends FragmentBuilder<ExplanationDialogBuilder, BaseDialog> {
        public final BaseDialog build() {
            ExplanationDialog baseDialog = new ExplanationDialog();
            baseDialog.setArguments(this.args);
            return baseDialog;
        }
    }

}
