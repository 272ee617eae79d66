/*
 * Draws a sliding tab indicator. The host calls setScrollPosition while paging; it stores the
 * position and offset and triggers a redraw, and onDraw then blends the selected tab's edges with
 * those of the next tab.
 */
package com.dorderex.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.dorderex.app.intro.tab.SlidingTabLayout;

/**
 * The row of tabs inside SlidingTabLayout. It draws the selection indicator under the selected
 * tab, moved towards the next tab by the scroll offset. The indicator colour comes from
 * customColorizer, else from defaultColorizer.
 */
public final class TabStripView extends LinearLayout {

    public SlidingTabLayout.TabColorizer customColorizer;
    public final SimpleTabColorizer defaultColorizer = new SimpleTabColorizer();

    private final int indicatorThickness;
    private final Paint indicatorPaint = new Paint();
    private int selectedPosition;
    private float selectionOffset;

    public TabStripView(Context context) {
        super(context);
        // A LinearLayout skips onDraw by default; without this line the indicator would never be
        // drawn.
        setWillNotDraw(false);
        // 3 dp in pixels, truncated; at density 2 that is 6 px.
        indicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
        defaultColorizer.indicatorColors = new int[]{getResources().getColor(R.color.primary_dorderex)};
    }

    public void setScrollPosition(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getChildCount() == 0) {
            return;
        }
        SlidingTabLayout.TabColorizer colorizer = customColorizer != null ? customColorizer : defaultColorizer;
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        // There is no blend at offset 0 or on the last tab, which has no next tab.
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            // Example: selected tab 0 to 100, next tab 100 to 250 and offset 0.4 give left 40 and
            // right 160.
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        // The colour follows selectedPosition only, so it switches when the position changes
        // rather than blending.
        indicatorPaint.setColor(colorizer.getIndicatorColor(selectedPosition));
        canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
    }

    /**
     * Cycles through indicatorColors by tab position.
     */
    public static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {

        public int[] indicatorColors;

        @Override
        public int getIndicatorColor(int position) {
            // Wraps around: with three colours, position 4 uses index 1.
            return indicatorColors[position % indicatorColors.length];
        }
    }
}
