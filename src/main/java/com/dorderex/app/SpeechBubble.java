/*
 * Builds a speech bubble view from a builder and places it inside a container so that its tip
 * points at a given spot. The constructor validates the builder, inflates the layout, picks the
 * background drawable for the tip location, and merges click listeners into one dispatcher.
 * showAt() adds the view invisibly, then a posted runnable positions it relative to (x, y) and
 * fades it in. A completed fadeOut() ends in hideAndDismiss(), which calls the dismiss listener at
 * most once.
 */
package com.dorderex.app;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class SpeechBubble {

    /**
     * Called from hideAndDismiss(); hide() drops it without calling it.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Different options where the tip should be placed.<br>
     * Example:<br>
     * ABOVE_* places the bubble above the given point.<br>
     * (LEFT/RIGHT)_(TOP/CENTER/BOTTOM) places the bubble beside the given point.<br>
     */
    public static final class TipLocation {

        /**
         * Values start at 1 because 0 marks a builder with no tip location set. Each value selects
         * both a background drawable and a positioning rule.
         */
        public static final int LEFT_TOP = 1;
        public static final int LEFT_CENTER = 2;
        public static final int LEFT_BOTTOM = 3;
        public static final int RIGHT_TOP = 4;
        public static final int RIGHT_CENTER = 5;
        public static final int RIGHT_BOTTOM = 6;
        public static final int ABOVE_RIGHT = 7;
        public static final int ABOVE_CENTER = 8;
        public static final int ABOVE_LEFT = 9;

        private static final int[] VALUES = {
                LEFT_TOP,
                LEFT_CENTER,
                LEFT_BOTTOM,
                RIGHT_TOP,
                RIGHT_CENTER,
                RIGHT_BOTTOM,
                ABOVE_RIGHT,
                ABOVE_CENTER,
                ABOVE_LEFT
        };

        /**
         * @return All possible values.
         */
        public static int[] getAll() {
            // Returns a copy, so callers cannot alter the shared array.
            return VALUES.clone();
        }

        protected TipLocation() {}

    }

    /**
     * Fields are set directly; the SpeechBubble constructor rejects a builder that is missing a
     * tip location, text or width.
     */
    public static class SpeechBubbleBuilder {
        Context context;

        public int tipLocation;
        /**
         * Takes precedence over spannedText when both are set.
         */
        public String text;
        public Spanned spannedText;
        public boolean showNextIcon = false;
        public View.OnClickListener clickListener;
        /**
         * When true, a tap fades the bubble out over 200 ms, and the fade starts before
         * clickListener runs.
         */
        public boolean dismissOnTap;
        public DismissListener dismissListener;
        /**
         * Width in pixels for the bubble's layout params. -1 means unset and makes build() throw,
         * so MATCH_PARENT (also -1) cannot be passed.
         */
        public int width = -1;

        public SpeechBubbleBuilder(Context context) {
            this.context = context;
        }

        public SpeechBubble build() {
            return new SpeechBubble(this);
        }
    }

    /** The same builder under its short name. */
    public static final class Builder extends SpeechBubbleBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

    View bubbleView;
    int tipLocation;
    String text;
    Spanned spannedText;
    List<View.OnClickListener> clickListeners = new ArrayList<>();
    DismissListener dismissListener;

    private SpeechBubble() {}

    /**
     * Package-private, so bubbles are made through build(). Each check throws
     * IllegalStateException before anything is inflated.
     */
    SpeechBubble(SpeechBubbleBuilder builder) {
        if (builder.tipLocation == 0) {
            throw new IllegalStateException("tipLocation missing, call setTipLocation()");
        }
        if (builder.text == null && builder.spannedText == null) {
            throw new IllegalStateException("text missing, call setText()");
        }
        if (builder.width == -1) {
            throw new IllegalStateException("width needs to be set");
        }
        // The layout is inflated without a root, so its root layout params are not applied; the
        // next line supplies the width and wraps the height.
        bubbleView = LayoutInflater.from(builder.context).inflate(R.layout.map_tour_speech_bubble_center, null);
        bubbleView.setLayoutParams(new RelativeLayout.LayoutParams(builder.width, ViewGroup.LayoutParams.WRAP_CONTENT));
        spannedText = builder.spannedText;
        text = builder.text;
        TextView textView = bubbleView.findViewById(R.id.speech_bubble_text);
        if (text != null) {
            textView.setText(text);
        } else {
            textView.setText(spannedText);
        }
        tipLocation = builder.tipLocation;
        // A tipLocation outside 1 to 9 keeps the layout's default background, and in showAt() it
        // matches no positioning case.
        switch (builder.tipLocation) {
            case TipLocation.ABOVE_LEFT:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_above_left_of);
                break;
            case TipLocation.ABOVE_CENTER:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_above_center);
                break;
            case TipLocation.ABOVE_RIGHT:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_above_right_of);
                break;
            case TipLocation.LEFT_TOP:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_to_left_of_top);
                break;
            case TipLocation.LEFT_CENTER:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_to_left_of_center);
                break;
            case TipLocation.LEFT_BOTTOM:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_to_left_of_bottom);
                break;
            case TipLocation.RIGHT_TOP:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_to_right_of_top);
                break;
            case TipLocation.RIGHT_CENTER:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_to_right_of_center);
                break;
            case TipLocation.RIGHT_BOTTOM:
                bubbleView.setBackgroundResource(R.drawable.speech_bubble_to_right_of_bottom);
                break;
        }
        if (builder.showNextIcon) {
            bubbleView.findViewById(R.id.speech_bubble_next_icon).setVisibility(View.VISIBLE);
        } else {
            // hide next button, but increase padding
            final int horizontalPadding = DimensionUtils.dpToPx(builder.context, 10);
            // 10 dp on each side replaces the layout's padding, and top and bottom padding become
            // 0.
            textView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            bubbleView.findViewById(R.id.speech_bubble_next_icon).setVisibility(View.GONE);
        }
        if (builder.dismissOnTap) {
            // Added before the builder's listener, so on a tap the fade starts first.
            clickListeners.add(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOut(200);
                }
            });
        }
        if (builder.clickListener != null) {
            clickListeners.add(builder.clickListener);
        }
        // One listener on the view passes every tap to each collected listener in order. Setting
        // it also makes the view clickable even when the list is empty.
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (View.OnClickListener listener : clickListeners) {
                    listener.onClick(v);
                }
            }
        });
        dismissListener = builder.dismissListener;
    }

    /**
     * Hides the bubble without notifying and drops the listener, so a later hideAndDismiss() or
     * fade-out will not call it.
     */
    public void hide() {
        bubbleView.setVisibility(View.GONE);
        dismissListener = null;
    }

    /**
     * The listener is cleared right after its call, so repeated fades or dismissals notify only
     * the first time.
     */
    public void hideAndDismiss() {
        bubbleView.setVisibility(View.GONE);
        if (dismissListener != null) {
            dismissListener.onDismiss();
            dismissListener = null;
        }
    }

    public void fadeOut(int durationMs) {
        // When the animation ends, hideAndDismiss() runs; the view stays in its container and only
        // its visibility changes to GONE.
        bubbleView.animate().setDuration(durationMs).alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideAndDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    public void showRelativeTo(ViewGroup container, View view, final int xOffset, final int yOffset) {
        int[] pos = new int[2];
        // The anchor view's top-left corner in screen coordinates, plus the offsets, becomes the
        // tip point passed to showAt().
        view.getLocationOnScreen(pos);
        showAt(container, pos[0] + xOffset, pos[1] + yOffset);
    }

    public void show(ViewGroup container, View view, int xOffset, int yOffset) {
        showRelativeTo(container, view, xOffset, yOffset);
    }

    public void dismiss(int durationMs) {
        fadeOut(durationMs);
    }

    public void showAt(final ViewGroup container, final int x, final int y) {
        // A view can have only one parent, and addView() would throw otherwise, so any earlier
        // parent is detached first.
        if (bubbleView.getParent() != null) {
            ((ViewGroup) bubbleView.getParent()).removeView(bubbleView);
        }
        container.addView(bubbleView);
        // Stays invisible until the posted runnable has positioned it. A hidden bubble is made
        // visible again.
        bubbleView.setAlpha(0);
        // The Handler below binds to the calling thread's Looper, so showAt() must run on a thread
        // that has one, normally the UI thread.
        bubbleView.setVisibility(View.VISIBLE);
        // position after layout, when the bubble's size is known
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The view's animator keeps a fade-out's listener, so it is dropped here.
                bubbleView.animate().setDuration(500).alpha(1f).setListener(null).start();
                // Example for ABOVE_CENTER with x = 300 and a bubble 200 by 80 px: X = 300 - 100 =
                // 200 and Y = y - 80, so the midpoint of the bottom edge sits on the point.
                switch (tipLocation) {
                    case TipLocation.ABOVE_LEFT:
                        // The tip sits 25 dp in from the right edge. With width 200 px and 25 dp =
                        // 50 px, X = x - 150, so the right edge lies 50 px past x.
                        bubbleView.setX(x - (bubbleView.getWidth() - DimensionUtils.dpToPx(container.getContext(), 25)));
                        bubbleView.setY(y - bubbleView.getHeight());
                        break;
                    case TipLocation.ABOVE_CENTER:
                        bubbleView.setX(x - bubbleView.getWidth() / 2);
                        bubbleView.setY(y - bubbleView.getHeight());
                        break;
                    case TipLocation.ABOVE_RIGHT:
                        // The tip sits 25 dp in from the left edge, and the bubble extends to the
                        // right of x.
                        bubbleView.setX(x - DimensionUtils.dpToPx(container.getContext(), 25));
                        bubbleView.setY(y - bubbleView.getHeight());
                        break;
                    case TipLocation.LEFT_TOP:
                        // The right edge sits at x, and y falls 25 dp below the bubble's top edge.
                        bubbleView.setX(x - bubbleView.getWidth());
                        bubbleView.setY(y - DimensionUtils.dpToPx(container.getContext(), 25));
                        break;
                    case TipLocation.LEFT_CENTER:
                        bubbleView.setX(x - bubbleView.getWidth());
                        // Vertically centred on y, with the right edge at x.
                        bubbleView.setY(y - bubbleView.getHeight() / 2);
                        break;
                    case TipLocation.LEFT_BOTTOM:
                        bubbleView.setX(x - bubbleView.getWidth());
                        // y falls 25 dp above the bottom edge. With height 80 px and 25 dp = 50
                        // px, Y = y - 30.
                        bubbleView.setY(y - (bubbleView.getHeight() - DimensionUtils.dpToPx(container.getContext(), 25)));
                        break;
                    case TipLocation.RIGHT_TOP:
                        // The left edge sits at x, so the bubble lies to the right of the point.
                        bubbleView.setX(x);
                        bubbleView.setY(y - DimensionUtils.dpToPx(container.getContext(), 25));
                        break;
                    case TipLocation.RIGHT_CENTER:
                        bubbleView.setX(x);
                        bubbleView.setY(y - bubbleView.getHeight() / 2);
                        break;
                    case TipLocation.RIGHT_BOTTOM:
                        bubbleView.setX(x);
                        bubbleView.setY(y - (bubbleView.getHeight() - DimensionUtils.dpToPx(container.getContext(), 25)));
                        break;
                }
            }
        });
    }
}
