/*
 * A frame layout holding a progress bar and a loading label whose text is set from a string
 * resource. Both child fields stay null here and are assigned by the BlockingLoadingView_ subclass
 * when it binds its views.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BlockingLoadingView extends FrameLayout {
    protected ProgressBar progressBar;
    protected TextView loadingText;

    public BlockingLoadingView(Context context) {
        this(context, null);
    }

    public BlockingLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockingLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingText(final int resourceId) {
        loadingText.setText(getResources().getString(resourceId));
    }
}
