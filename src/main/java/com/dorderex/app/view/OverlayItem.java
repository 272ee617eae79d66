/*
 * An overlay label with a title, a zoom text and an optional info icon, which can briefly flash
 * its zoom text before hiding itself. The constructor reads the OverlayItem style attributes into
 * a TypedArray. applyStyledAttributes consumes that array once the child fields are assigned,
 * which OverlayItem_ does right after binding. flash hides the title and icon, fades the zoom text
 * in and out, and then restores the title and icon and hides both itself and a view the caller
 * passes in.
 */
package com.dorderex.app.view;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderex.app.R;

public class OverlayItem extends FrameLayout {
    protected TextView titleView;
    protected TextView zoomTextView;
    protected ImageButton infoIconButton;
    /**
     * Holds the icon visibility that flash saves and then restores at the end of its fade-out. It
     * starts as VISIBLE.
     */
    private int previousIconVisibility = VISIBLE;

    public OverlayItem(Context context) {
        this(context, null);
    }

    public OverlayItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private TypedArray styledAttributes;

    public OverlayItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The array is kept until applyStyledAttributes reads it and recycles it.
        styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OverlayItem, 0, 0);
    }

    /**
     * Must run exactly once, after the three child views are set. A null child throws here, and a
     * second call would use an array that is already recycled.
     */
    protected final void applyStyledAttributes() {
        try {
            // The title attribute supplies the text for both the title and the zoom label. If that
            // attribute is missing, id 0 reaches setText, which throws Resources.NotFoundException.
            titleView.setText(styledAttributes.getResourceId(R.styleable.OverlayItem_oi_title, 0));
            zoomTextView.setText(styledAttributes.getResourceId(R.styleable.OverlayItem_oi_title, 0));
            // The show-info attribute decides whether the info icon shows. It is hidden unless the
            // attribute is true.
            infoIconButton.setVisibility(!styledAttributes.getBoolean(R.styleable.OverlayItem_oi_show_info, false) ? GONE : VISIBLE);
        } finally {
            // Recycling in finally hands the array back even when a missing title throws.
            styledAttributes.recycle();
        }
    }


    public TextView getTextView() {
        return titleView;
    }

    /**
     * The icon button must already be bound, or this call throws NullPointerException.
     */
    public void setInfoIconClickListener(OnClickListener infoIconClickListener) {
        this.infoIconButton.setOnClickListener(infoIconClickListener);
    }

    public final void flash(final View view){
        setVisibility(VISIBLE);
        titleView.setVisibility(INVISIBLE);
        // The icon's current visibility is saved here and restored when the fade-out ends. A flash
        // started during another one finds the icon INVISIBLE and keeps the visibility saved first.
        if (infoIconButton.getVisibility() != INVISIBLE) {
            previousIconVisibility = infoIconButton.getVisibility();
        }
        infoIconButton.setVisibility(INVISIBLE);
        zoomTextView.setVisibility(INVISIBLE);
        invalidate();
        // Each phase lasts 300 ms, because the later setDuration(300) on each animator replaces
        // its earlier 1500. A whole flash therefore takes about 600 ms.
        ValueAnimator fadein = ValueAnimator.ofObject(new FloatEvaluator(), 0.0f, 1.0f);
        fadein.setDuration(1500);
        fadein.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // FloatEvaluator produces Float values, so the alpha moves from 0 to 1 across the
                // fade-in.
                zoomTextView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        fadein.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                zoomTextView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fade-out is started from the fade-in's end callback, so the two phases run
                // one after the other.
                ValueAnimator fadeout = ValueAnimator.ofObject(new FloatEvaluator(), 1.0f, 0.0f);
                fadeout.setDuration(1500);
                fadeout.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        zoomTextView.setAlpha((Float) animation.getAnimatedValue());
                    }
                });
                fadeout.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The end of the fade-out undoes the setup. The zoom text and this overlay
                        // leave the layout, the title and the saved icon visibility come back, and
                        // the caller's view is set to GONE.
                        zoomTextView.setVisibility(GONE);
                        OverlayItem.this.setVisibility(GONE);
                        titleView.setVisibility(VISIBLE);
                        infoIconButton.setVisibility(previousIconVisibility);
                        view.setVisibility(GONE);
                        invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                fadeout.setDuration(300);
                fadeout.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadein.setDuration(300);
        fadein.start();
    }
}
