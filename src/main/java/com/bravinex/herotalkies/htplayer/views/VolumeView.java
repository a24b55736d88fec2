/*
 * Keeps a volume clamped to 0..max and draws it as a filled rectangle rising from the bottom of
 * the view over a translucent background. Each setVolume reposts a single hide runnable, so a run
 * of changes keeps the bar visible and it goes away 1.5 s after the last one.
 */
package com.bravinex.herotalkies.htplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The swipe volume overlay: a vertical bar filled up to volume / max. Each setVolume shows it, and
 * it hides itself again once the volume has not changed for a moment.
 */
public class VolumeView extends View {

    private static final long HIDE_DELAY_MS = 1500;

    private int max = 15;
    private int volume = 0;
    private final Paint trackPaint = new Paint();
    private final Paint levelPaint = new Paint();

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public VolumeView(Context context) {
        super(context);
        init();
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        levelPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setVolume(int volume) {
        // Clamping keeps the level inside the view; note setMax does not re-clamp a volume already
        // stored.
        this.volume = Math.max(0, Math.min(volume, max));
        setVisibility(View.VISIBLE);
        invalidate();
        // Removing the pending hide first keeps only one in the queue, so an earlier post cannot
        // hide the bar in the middle of a change.
        removeCallbacks(hide);
        postDelayed(hide, HIDE_DELAY_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        // With max at zero or below only the background is drawn.
        if (max > 0) {
            // Example: height 200, volume 5, max 15 gives top = 200 - 66.7 = 133.3, filling the
            // lowest third.
            float top = height - height * (volume / (float) max);
            canvas.drawRect(0, top, width, height, levelPaint);
        }
    }
}
