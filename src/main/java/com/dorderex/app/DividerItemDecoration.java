/*
 * Draws the theme's list divider under each visible row of a RecyclerView and reserves room for it
 * below every item. The drawable is read once from android.R.attr.listDivider in the constructor.
 * getItemOffsets adds the divider's intrinsic height under each item, and onDraw paints the
 * divider into that gap below each child's bottom margin, across the padded width.
 */
package com.dorderex.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(final Context context) {
        final TypedArray array = context.obtainStyledAttributes(ATTRS);
        this.divider = array.getDrawable(0);
        // A TypedArray must be recycled after reading; the drawable taken from it stays usable.
        array.recycle();
        // VERTICAL selects the vertical branch in onDraw and getItemOffsets. Nothing shown sets
        // any other value.
        this.orientation = LinearLayoutManager.VERTICAL;
    }

    @Override
    public final void onDraw(final Canvas c, final RecyclerView parent) {
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            for (int childCount = parent.getChildCount(), i = 0; i < childCount; ++i) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                // Example: a child whose bottom is at 200 px, with a 4 px bottom margin and a 2 px
                // divider, gets the divider from 204 to 206.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + this.divider.getIntrinsicHeight();
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        }
        else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int childCount = parent.getChildCount(), i = 0; i < childCount; ++i) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + this.divider.getIntrinsicHeight();
                this.divider.setBounds(left, top, right, bottom);
                this.divider.draw(c);
            }
        }
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final int itemPosition, final RecyclerView parent) {
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            // The space is reserved under every item, the last included, and this is the gap that
            // onDraw fills.
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        }
        else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }
}
