/*
 * Stand-in for the SlidingLayer widget library (com.wunderlist.slidinglayer), which no package
 * registry serves. Written from the app's callers (BaseDrawer, RuleView, GarageDetailsView and their
 * generated subclasses), under the library's names; holds only what they use.
 */
package com.wunderlist.slidinglayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dorderex.app.AttrIds;

/**
 * Panel along the bottom of its parent that slides between its states: 0 closed (only the offset
 * distance shows), 1 preview (the preview offset distance shows) and 2 opened. The listener hears
 * onOpen()/onOpened() around opening and onClose()/onClosed() around closing.
 */
public class SlidingLayer extends FrameLayout {

    private static final int ANIMATION_DURATION = 300;

    protected int state = 0;

    private OnInteractListener listener;
    private boolean changeStateOnTap;
    private int offsetDistance;
    private int previewOffsetDistance;
    private Drawable shadowDrawable;
    private int shadowSize;
    private Animator animator;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.SlidingLayerStyleable.SlidingLayer, defStyle, 0);
        changeStateOnTap = a.getBoolean(AttrIds.SlidingLayerStyleable.SlidingLayer_changeStateOnTap, false);
        offsetDistance = a.getDimensionPixelOffset(AttrIds.SlidingLayerStyleable.SlidingLayer_offsetDistance, 0);
        previewOffsetDistance = a.getDimensionPixelOffset(AttrIds.SlidingLayerStyleable.SlidingLayer_previewOffsetDistance, 0);
        shadowDrawable = a.getDrawable(AttrIds.SlidingLayerStyleable.SlidingLayer_shadowDrawable);
        shadowSize = a.getDimensionPixelSize(AttrIds.SlidingLayerStyleable.SlidingLayer_shadowSize, 0);
        a.recycle();
        // The shadow takes the top shadowSize pixels; the content starts below it.
        setPadding(getPaddingLeft(), getPaddingTop() + shadowSize, getPaddingRight(), getPaddingBottom());
        setWillNotDraw(false);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the layer to the state, animated if smoothAnimation. Nothing happens if it is already
     * there, unless force.
     */
    public void setState(int state, boolean smoothAnimation, boolean force) {
        if (this.state == state && !force) {
            return;
        }
        this.state = state;
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        if (listener != null) {
            if (state == 2) {
                listener.onOpen();
            } else if (state == 0) {
                listener.onClose();
            }
        }
        float target = translationFor(state);
        if (!smoothAnimation) {
            setTranslationY(target);
            notifyStateReached(state);
            return;
        }
        final int reached = state;
        animator = ObjectAnimator.ofFloat(this, "translationY", target).setDuration(ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                notifyStateReached(reached);
            }
        });
        animator.start();
    }

    private void notifyStateReached(int state) {
        if (listener == null) {
            return;
        }
        if (state == 2) {
            listener.onOpened();
        } else if (state == 0) {
            listener.onClosed();
        }
    }

    private float translationFor(int state) {
        if (state == 2) {
            return 0;
        }
        int visible = state == 1 ? previewOffsetDistance : offsetDistance;
        return Math.max(0, getHeight() - visible);
    }

    public void setOffsetDistance(int offsetDistance) {
        this.offsetDistance = offsetDistance;
        if (animator == null) {
            setTranslationY(translationFor(state));
        }
    }

    public int getOffsetDistance() {
        return offsetDistance;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (animator == null) {
            setTranslationY(translationFor(state));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowDrawable != null && shadowSize > 0) {
            shadowDrawable.setBounds(0, 0, getWidth(), shadowSize);
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * The layer takes the touches that land on it. A tap opens it when changeStateOnTap is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (changeStateOnTap && state != 2) {
            setState(2, true, false);
            return true;
        }
        return handled;
    }

    /**
     * Hears the state changes: onOpen() before opening, onOpened() once opened, onClose() before
     * closing, onClosed() once closed.
     */
    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }
}
