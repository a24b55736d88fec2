/*
 * Stand-in for ExoPlayer v2's DefaultTimeBar: a bar showing the play position within the
 * duration.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {

    private final Paint track = new Paint();
    private final Paint played = new Paint();
    private long position;
    private long duration;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    /**
     * Colours are fixed here; ExoPlayer's bar reads them from attrs.
     */
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x66FFFFFF);
        played.setColor(0xFFE62118);
    }

    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (4 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws the track and the played part only, with no scrubber or touch seeking.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, track);
        if (duration > 0) {
            float fraction = Math.min(1f, Math.max(0f, position / (float) duration));
            canvas.drawRect(0, 0, width * fraction, height, played);
        }
    }
}
