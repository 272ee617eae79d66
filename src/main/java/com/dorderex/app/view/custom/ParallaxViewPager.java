/*
 * ViewPager that draws one skyline bitmap behind its pages and slides the visible slice as the
 * user pages. onSizeChanged fixes the vertical crop and derives pageWidth and offset from the
 * bitmap size and the adapter's page count. onPageScrolled turns the scroll position into matching
 * source and destination rectangles, and onDraw paints the bitmap between them. The sizes are
 * computed only on a size change that happens while an adapter is set, so an adapter set later
 * leaves pageWidth and offset at zero until the next resize.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dorderex.app.R;

public class ParallaxViewPager extends ViewPager{
    private static final String TAG = "ParallaxViewPager";

    private Bitmap skyline;
    private Rect dstRect;
    private Rect srcRect;
    /**
     * Width in bitmap pixels that the source slice extends past its left edge; in mode 0 it equals
     * pageWidth.
     */
    private int offset;
    private int pageWidth;
    /**
     * Value 0 crops the bitmap top and bottom to fit the view; any other value keeps the full
     * height and applies parallaxFactor. init sets 0, and nothing in this class changes it.
     */
    private int mode;
    private float parallaxFactor;

    public ParallaxViewPager(Context context) {
        super(context);
        init();
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Required to show images in onDraw method
        this.setWillNotDraw(false);
        skyline = BitmapFactory.decodeResource(getResources(), R.drawable.skyline_vienna);
        srcRect = new Rect();
        dstRect = new Rect();
        mode = 0;
        parallaxFactor = 0.5f;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if(skyline != null) {
            // The source slice starts at pageWidth times the fractional page position, widened by
            // 0.01 of a page on each side so rounding leaves no gap. For example, pageWidth 200 at
            // position 1.5 gives left floor(200*1.49)=298 and right ceil(1.51*200+200)=502.
            srcRect.left = (int) Math.floor(pageWidth * (position + positionOffset - 0.01f));
            srcRect.right = (int) Math.ceil(((position + positionOffset + 0.01f) * pageWidth + offset));

            // The destination spans one view width placed at the pager's scroll position, so the
            // bitmap stays under the visible area as the canvas scrolls. With width 1080 at
            // position 1.5 it runs from floor(1.49*1080)=1609 to ceil(2.51*1080)=2711.
            dstRect.left = (int) Math.floor((position + positionOffset - 0.01f) * getWidth());
            dstRect.right = (int) Math.ceil((position + positionOffset + 1 + 0.01f) * getWidth());

            // Force the system to redraw the canvas
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        dstRect.top = 0;
        dstRect.bottom = h;

        if(getAdapter() != null && skyline != null) {
            if(skyline.getWidth() < getWidth() && skyline.getWidth() < skyline.getHeight() && mode == 1) {
                ParallaxViewPager.class.getName();
            }

            // Before the view has a height, the source bounds are left as they were.
            float scale = ((float)getHeight())/skyline.getHeight();

            if(scale > 0) {
                if(mode == 0) {
                    // Mode 0 keeps the full width and trims top and bottom equally. For example, a
                    // 400-pixel-tall bitmap on an 800-pixel view gives scale 2, so
                    // top=(400-200)/2=100 and bottom=300, and those 200 rows are stretched to fill
                    // the view height.
                    srcRect.top = (int) ((skyline.getHeight() - ((float)skyline.getHeight()) / scale) / 2.0f);

                    srcRect.bottom = skyline.getHeight() - srcRect.top;

                    // Splits the bitmap width evenly over the pages and rounds up; for example,
                    // 2000 pixels over 4 pages gives 500.
                    pageWidth = (int) Math.ceil((float)skyline.getWidth() / getAdapter().getCount());
                    offset = pageWidth;
                }
                else {
                    srcRect.top = 0;
                    srcRect.bottom = skyline.getHeight();

                    // offset is the bitmap width that fills one view width at this height scale,
                    // and pageWidth spreads the remaining width over the pages, reduced by
                    // parallaxFactor. For example, a 1080-wide view at scale 2 gives offset 540,
                    // and a 2540-wide bitmap with 4 pages gives ceil(2000/4*0.5)=250.
                    offset = (int) Math.ceil(getWidth() / scale);

                    pageWidth = (int) Math.ceil(((float)(skyline.getWidth() - offset)) / getAdapter().getCount() * parallaxFactor);
                }
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(skyline != null) {
            canvas.drawBitmap(skyline, srcRect, dstRect, null);
        }
    }
}
