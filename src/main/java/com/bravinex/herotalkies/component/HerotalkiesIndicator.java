/*
 * Five-bar loading indicator that replaces the library's line-scale drawing with its own red
 * shades. Each bar has a repeating animator that writes its vertical scale into barScales and
 * requests a redraw, and draw renders the bars from those scales.
 */
package com.bravinex.herotalkies.component;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.wang.avi.indicators.LineScaleIndicator;

import java.util.ArrayList;

public class HerotalkiesIndicator extends LineScaleIndicator {

    Paint barPaints[] = new Paint[5];

    float[] barScales = {1f, 1f, 1f, 1f, 1f};

    public HerotalkiesIndicator() {
        // Shades darken from the first bar to the last.
        barPaints[0] = createPaint(Color.rgb(230, 33, 23));
        barPaints[1] = createPaint(Color.rgb(207, 29, 20));
        barPaints[2] = createPaint(Color.rgb(184, 26, 18));
        barPaints[3] = createPaint(Color.rgb(161, 23, 16));
        barPaints[4] = createPaint(Color.rgb(138, 19, 13));
    }

    public Paint createPaint(int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Width is split into 11 units by integer division: at width 110 each bar is 10 wide and
        // the centres fall at 15, 35, 55, 75 and 95. Bars span 80% of the height around the
        // vertical centre and shrink toward it when scaled.
        float lineWidth = (getWidth() / 11);
        float realWidth = lineWidth;
        float space = lineWidth * 2;
        float left;
        float top = (float) (getHeight() / 2);
        for (int i = 0; i < 5; i++) {
            canvas.save();
            left = space * (i+1) - realWidth / 2;
            canvas.translate(left, top);
            canvas.scale(1, barScales[i]);
            canvas.drawRoundRect(new RectF(-realWidth / 2, -getHeight() / 2.5f, realWidth / 2, getHeight() / 2.5f), 5, 5, barPaints[i]);

            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // The middle bar starts first and the outer bars last, so the pulse spreads outward.
        final int[] delays = new int[]{500, 250, 0, 250, 500};
        for (int i = 0; i < 5; i++) {
            final int finalI = i;

            // Each cycle shrinks a bar to 30% and back in 900 ms, repeating without end.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0.3f, 1);

            valueAnimator.setDuration(900);
            valueAnimator.setRepeatCount(-1);
            valueAnimator.setStartDelay(delays[i]);


            addUpdateListener(valueAnimator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barScales[finalI] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });

            animators.add(valueAnimator);
        }
        return animators;
    }
}
