/*
 * Circular drawer button. It inflates view_simple_drawer for its icon, then onDraw paints a filled
 * circle, using activePaint or inactivePaint according to the activated flag, plus a border ring,
 * with the icon child drawn on top. Colors come from resources: the fills can be replaced through
 * setColorActivated and setColorDeactivated, and the stroke color is read from the DrawerIcon
 * styleable. setActivated only stores the flag, so a new fill appears on the next draw. An
 * associated TextView passes its clicks to this view's performClick.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderex.app.R;

public class SimpleDrawerIcon extends LinearLayout {
    /**
     * Found by the iv_icon id in the inflated layout; setImageResource relies on it.
     */
    ImageView icon;
    private Paint strokePaint;
    private Paint borderPaint;
    private Paint activePaint;
    private Paint inactivePaint;
    private TextView associatedTextView;
    @SuppressWarnings("deprecation")
    private int strokeWidth;
    private int borderWidth;
    /**
     * isActivated and setActivated below read and write only this field, not View's own activated
     * state.
     */
    boolean activated;

    public SimpleDrawerIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        borderPaint = new Paint();
        activePaint = new Paint();
        inactivePaint = new Paint();
        associatedTextView = null;
        activated = false;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_simple_drawer, this);

        // Rounds the dimension to the nearest pixel by adding 0.5 before truncating; for example,
        // 2.6 px becomes 3.
        strokeWidth = (int) (getResources().getDimension(R.dimen.drawer_icon_stoke_width) + 0.5f);
        borderWidth = (int) (getResources().getDimension(R.dimen.drawer_icon_stoke_border_width) + 0.5f);
        icon  = findViewById(R.id.iv_icon);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(getResources().getColor(R.color.drawer_icon_border));
        borderPaint.setAntiAlias(true);

        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(getResources().getColor(R.color.primary));
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(getResources().getColor(R.color.drawer_icon_background));

        // Read without a default style, so the stroke color falls back to Color.BLUE when
        // di_stroke_color is not given.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerIcon, 0, 0);
        try {
            strokePaint.setColor(typedArray.getColor(R.styleable.DrawerIcon_di_stroke_color, Color.BLUE));
        } finally {
            // The TypedArray must be recycled after use, and the finally block does it even if
            // reading the color throws.
            typedArray.recycle();
        }

        this.setClickable(true);
        // LinearLayout skips onDraw by default, and clearing this flag lets the circles be drawn.
        this.setWillNotDraw(false);
    }

    public void setAssociatedTextView(TextView textView) {
        this.associatedTextView = textView;
        // The listener is set on the given view directly, so passing null throws
        // NullPointerException.
        this.associatedTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDrawerIcon.this.performClick();
            }
        });
    }

    public void setColorActivated(int resId) {
        // resId must name a color resource; the fill changes on the next draw.
        activePaint.setColor(getResources().getColor(resId));
    }

    public void setColorDeactivated(int resId) {
        inactivePaint.setColor(getResources().getColor(resId));
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
        // requestLayout lets an image of a different size re-measure the view, and invalidate
        // redraws the circle.
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        // The circle uses the smaller side and is centered at (half, half) from the top-left
        // corner, so on a non-square view it sits in the top-left square. Subtracting borderWidth
        // keeps the ring inside the view: 48x40 with border 4 gives size 40, center 20,20 and
        // radius (40-4)/2=18.
        int size = Math.min(measuredWidth, measuredHeight);
        int halfWidth = size / 2;
        int radius = (size - borderWidth) / 2;

        if(isActivated()) {
            canvas.drawCircle(halfWidth, halfWidth, radius, activePaint);
        }
        else {
            canvas.drawCircle(halfWidth, halfWidth, radius, inactivePaint);
        }

        // The border ring is drawn after the fill on the same circle, so it covers the fill's
        // edge.
        canvas.drawCircle(halfWidth, halfWidth, radius, borderPaint);

        this.invalidate();
    }

    public boolean isActivated() {
        return this.activated;
    }

    /**
     * Sets the activated state of this view.
     *
     * @param activated {@code true} if this view is activated, {@code false}
     *                  otherwise
     * @see #activated
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
