/*
 * Focus effects for leanback views: DefaultFocusListener keeps one FocusScaleAnimator per view in
 * the view's tag and drives it on focus changes. The animator moves a focus level between 0 and 1
 * over a fixed duration. Each level sets the view's scale and the leanback shadow focus level,
 * plus an overlay dim colour when the animator is built as subtle.
 */
package com.bravinex.herotalkies.component;

import android.animation.TimeAnimator;
import android.support.v17.leanback.graphics.ColorOverlayDimmer;
import android.support.v17.leanback.widget.ShadowOverlayContainer;
import android.support.v17.leanback.widget.ShadowOverlayHelper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FocusAnimators {


    public interface FocusListener {

        void onFocusChanged(View view, boolean hasFocus);
        void onFocusReset(View view);

    }

    /**
     * Uses a 1.13 scale, no dimming and a 150 ms animation.
     */
    public static class DefaultFocusListener implements FocusListener {

        public DefaultFocusListener() {

        }

        @Override
        public void onFocusChanged(View view, boolean hasFocus) {
            view.setSelected(hasFocus);
            getFocusAnimator(view).animateFocus(hasFocus, false);

        }

        @Override
        public void onFocusReset(View view) {
            // Reset jumps straight to the unfocused level without animating.
            getFocusAnimator(view).animateFocus(false, true);
        }

        /**
         * Creates the animator lazily and caches it under the tv_focus_animator tag, so repeated
         * focus changes reuse it and its currentLevel.
         */
        private FocusScaleAnimator getFocusAnimator(View v) {
            FocusScaleAnimator animator = (FocusScaleAnimator) v.getTag(R.id.tv_focus_animator);
            if (animator == null) {
                animator = new FocusScaleAnimator(v,
                        1.13f,  false,
                        150);
                v.setTag(R.id.tv_focus_animator, animator);
            }
            return animator;
        }
    }

    static class FocusScaleAnimator implements TimeAnimator.TimeListener {
        private final View view;
        private final float scaleDelta;
        private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private final int duration;
        private final ShadowOverlayContainer shadowContainer;
        private final ColorOverlayDimmer overlayDimmer;
        private float currentLevel = 0.0f;
        private float startLevel;
        private float levelDelta;
        private final TimeAnimator timer = new TimeAnimator();

        /**
         * scaleDelta is the extra scale at full focus, 0.13 for 1.13. Only a
         * ShadowOverlayContainer view takes the container path; other views use the
         * ShadowOverlayHelper calls for unwrapped views.
         */
        FocusScaleAnimator(View view, float scale,  boolean subtle, int duration) {
            this.view = view;
            this.duration = duration;
            scaleDelta = scale - 1;
            if (view instanceof ShadowOverlayContainer) {
                shadowContainer = (ShadowOverlayContainer) view;
            } else {
                shadowContainer = null;
            }
            timer.setTimeListener(this);
            if (subtle) {
                overlayDimmer = ColorOverlayDimmer.createDefault(view.getContext());
            } else {
                overlayDimmer = null;
            }
        }

        /**
         * Ends any running animation first, then either jumps to the target level or animates from
         * the current level. If the view is already at the target, nothing starts.
         */
        void animateFocus(boolean select, boolean immediate) {
            cancelAnimation();
            final float end = select ? 1 : 0;
            if (immediate) {
                setFocusLevel(end);
            } else if (currentLevel != end) {
                startLevel = currentLevel;
                levelDelta = end - startLevel;
                timer.start();
            }
        }

        /**
         * Maps level to scale linearly, so level 0.5 with delta 0.13 gives 1.065 on both axes.
         */
        void setFocusLevel(float level) {
            currentLevel = level;
            float scale = 1 + scaleDelta * level;
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (shadowContainer != null) {
                shadowContainer.setShadowFocusLevel(level);
            } else {
                ShadowOverlayHelper.setNoneWrapperShadowFocusLevel(view, level);
            }
            if (overlayDimmer != null) {
                overlayDimmer.setActiveLevel(level);
                int dimmedColor = overlayDimmer.getPaint().getColor();
                if (shadowContainer != null) {
                    shadowContainer.setOverlayColor(dimmedColor);
                } else {
                    ShadowOverlayHelper.setNoneWrapperOverlayColor(view, dimmedColor);
                }
            }
        }

        void cancelAnimation() {
            timer.end();
        }

        /**
         * With duration 150 and totalTime 75 the fraction is 0.5, which the accelerate-decelerate
         * curve maps to 0.5. At 150 or later the fraction clamps to 1 and the timer stops, so the
         * final level is exactly the target.
         */
        @Override
        public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
            final float fraction;
            if (totalTime >= duration) {
                fraction = 1;
                timer.end();
            } else {
                fraction = (float) ((double) totalTime / duration);
            }
            final float progress = interpolator == null
                    ? fraction : interpolator.getInterpolation(fraction);
            setFocusLevel(startLevel + progress * levelDelta);
        }
    }
}
