/*
 * Draws a one-density-pixel dark-gray line along the bottom of a PagerTabStrip, turning off the
 * base class's full underline. Both constructors create the paint and set the height and color
 * before any drawing. onDraw lets the base class draw first, then paints the line between the left
 * and right padding.
 */
package com.bravinex.herotalkies.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

public class HTOfflinePagerTabStrip extends PagerTabStrip {
    private final Paint underlinePaint;
    private int underlineHeight;
    private int underlineColor;

    public HTOfflinePagerTabStrip(Context context) {
        super(context);
        underlinePaint=new Paint();
        setupUnderline(context);
    }

    public HTOfflinePagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        underlinePaint=new Paint();
        setupUnderline(context);
    }

    private void setupUnderline(Context context) {
        setDrawFullUnderline(false);
        final float density = context.getResources().getDisplayMetrics().density;
        // Rounds 1dp to whole pixels: density 2.0 gives 2.5, truncated to 2, and density 0.75
        // gives 1.25, truncated to 1.
        underlineHeight= (int) (1.0f * density + 0.5f);
        underlineColor=   Color.parseColor("#333333");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int height = getHeight();
        // Fully opaque version of the underline color
        underlinePaint.setColor((underlineColor & 0x00FFFFFF)
                | 0xFF000000);
        // The rectangle spans from height minus underlineHeight to the bottom edge, inside the
        // horizontal padding.
        canvas.drawRect(this.getPaddingLeft(), height - underlineHeight,this.getWidth()-this.getPaddingRight(), height,
                underlinePaint);
    }
}
