/*
 * Draws a circular map marker over an inflated layout: a filled disc sized to the smaller view
 * side, plus a stroked arc showing the elapsed share of a time span. setTimeValue stores the span
 * and the clamped remaining time, the setters restyle the disc and label, and onDraw recomputes
 * the geometry from the measured size on every pass.
 */
package com.dorderex.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorderex.app.R;

public class ParkfinderMarker extends FrameLayout {
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private long totalTime = 15000;
    private long remainingTime = 10000;
    private final RectF arcBounds = new RectF();
    private TextView timeText;

    public ParkfinderMarker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.parkfinder_marker, this);
        timeText = findViewById(R.id.tv_parking_spot_time);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.RED);
        fillPaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.drawer_icon_stoke_border_width));
        strokePaint.setAntiAlias(true);
        setClickable(false);
        // FrameLayout skips onDraw by default, so without this the disc and arc would not be
        // painted.
        setWillNotDraw(false);
    }

    public void setTimeValue(long max, long time) {
        // Time above max is clamped, so max 15000 with time 20000 stores 15000 as remaining, and
        // no arc is drawn.
        remainingTime = time > max ? max : time;
        totalTime = max;
    }

    @Deprecated
    public void setText(String text) {
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
    }

    public void setMarkerAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    public void setTextColor(int color) {
        timeText.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Half the smaller side serves as both the centre coordinate and the base radius; the disc
        // uses 90% of it and the arc 90% of that.
        int size = width < height ? width : height;
        size /= 2;
        int innerSize = (int) (size * .9);
        canvas.drawCircle(size, size, innerSize, fillPaint);
        int arcSize = (int) (innerSize * .9);

        // Arc starts at the top and sweeps counter-clockwise over the elapsed part
        arcBounds.set(size - arcSize, size - arcSize, size + arcSize, size + arcSize);
        // With total 15000 and remaining 10000 this gives 240 degrees, so 120 degrees of elapsed
        // arc are drawn.
        int angle = (int) (1d / totalTime * remainingTime * 360d);
        angle = 360 - angle;
        canvas.drawArc(arcBounds, 270f, -angle, false, strokePaint);

        // Requesting a redraw here makes onDraw run again after every frame.
        invalidate();
    }
}
