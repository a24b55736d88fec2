/*
 * Follows one ViewPager at a time. setViewPager moves this view's page-change listener from the
 * old pager to the new one and takes the pager's current item; onPageSelected keeps currentPage in
 * step and redraws; all three page callbacks are forwarded to the optional outer listener. The dot
 * count is read from the pager's adapter at draw time, so nothing is drawn until both a pager and
 * an adapter exist.
 */
package com.bravinex.herotalkies.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, with the current page's dot filled. Page changes
 * of the pager are passed on to the listener given through setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 3 dp in pixels; the stroke width and the spacing between dot centres are both
     * derived from it.
     */
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is a third of the radius, e.g. 2 px at radius 6 px on a density-2 screen.
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.LTGRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooking from the old pager stops it from moving the dots after a swap; the new pager
        // must not be null, as it is used at once.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot plus its stroke and padding, with one extra pixel for the float
        // sum being cut down to an int; for example density 2 gives 12 + 2 + 1 = 15 px plus
        // padding.
        int height = (int) (2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float spacing = radius * 3;
        // Centres the row of dots: at radius 3 the spacing is 9, so width 100 and three pages give
        // startX = (100 - 18) / 2 = 41 and centres at 41, 50 and 59.
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getPaddingTop() + radius + strokePaint.getStrokeWidth() / 2;
        for (int i = 0; i < count; i++) {
            float x = startX + i * spacing;
            // The current dot is filled first and then outlined, so every dot keeps the same ring.
            if (i == currentPage) {
                canvas.drawCircle(x, y, radius, fillPaint);
            }
            canvas.drawCircle(x, y, radius, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
