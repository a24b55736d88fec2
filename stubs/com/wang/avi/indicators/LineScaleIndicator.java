/*
 * Stand-in for the AVLoadingIndicatorView library's LineScaleIndicator (com.wang.avi.indicators):
 * a row of five bars whose heights pulse in turn. Own code; the app subclasses it.
 */
package com.wang.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public class LineScaleIndicator extends Indicator {

    private final float[] scales = {1f, 1f, 1f, 1f, 1f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float barWidth = getWidth() / 11f;
        for (int i = 0; i < scales.length; i++) {
            float centreX = barWidth * (2 * i + 1.5f);
            float half = getHeight() / 2f * scales[i];
            canvas.drawRect(centreX - barWidth / 2, getHeight() / 2f - half,
                    centreX + barWidth / 2, getHeight() / 2f + half, paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < scales.length; i++) {
            final int bar = i;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.4f, 1f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // Here the bars start 120 ms apart from zero. The library's LineScaleIndicator delays
            // them 100 to 500 ms in 100 ms steps.
            animator.setStartDelay(i * 120L);
            addUpdateListener(animator, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[bar] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(animator);
        }
        return animators;
    }
}
