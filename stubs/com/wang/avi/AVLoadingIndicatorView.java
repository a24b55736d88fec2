/*
 * Stand-in for com.wang.avi.AVLoadingIndicatorView (not served by any registry): an indeterminate
 * loading view that draws and animates an Indicator while it is shown. The indicator is the one
 * named by the layout's "indicatorName" attribute (a class name, or a simple name under
 * com.wang.avi.indicators), else a LineScaleIndicator. Own code written from the app's callers.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.wang.avi.indicators.LineScaleIndicator;

public class AVLoadingIndicatorView extends View {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private Indicator indicator;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String name = attrs == null ? null : attrs.getAttributeValue(RES_AUTO, "indicatorName");
        setIndicator(createIndicator(name));
    }

    private static Indicator createIndicator(String name) {
        if (name != null && name.length() > 0) {
            String className = name.contains(".") ? name : "com.wang.avi.indicators." + name;
            try {
                return (Indicator) Class.forName(className).newInstance();
            } catch (Exception e) {
                // unknown name: fall back to the default indicator
            }
        }
        // The default indicator here is a LineScaleIndicator, while the library falls back to a
        // BallPulseIndicator.
        return new LineScaleIndicator();
    }

    public void setIndicator(Indicator indicator) {
        if (this.indicator != null) {
            this.indicator.stop();
            this.indicator.setCallback(null);
        }
        this.indicator = indicator;
        indicator.setCallback(this);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(),
                Math.max(getPaddingLeft(), getWidth() - getPaddingRight()),
                Math.max(getPaddingTop(), getHeight() - getPaddingBottom()));
        updateAnimation();
        invalidate();
    }

    /**
     * Shows the view at once in this stub, unlike the library's show, which waits a short delay
     * before the view appears.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the view at once here, whereas the library's hide first keeps an already shown view up
     * for a minimum time.
     */
    public void hide() {
        setVisibility(GONE);
    }

    private void updateAnimation() {
        if (indicator == null) {
            return;
        }
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    /** Wrap_content takes a spinner's size (48dp square), not the whole parent. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicator.setBounds(getPaddingLeft(), getPaddingTop(),
                Math.max(getPaddingLeft(), w - getPaddingRight()),
                Math.max(getPaddingTop(), h - getPaddingBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }
}
