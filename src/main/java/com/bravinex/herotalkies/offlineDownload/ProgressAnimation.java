/*
 * Animation that moves a ProgressBar from a start value to an end value, setting the progress on a
 * straight line between them for each frame.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {

    private float startProgress;
    private float endProgress;
    private ProgressBar progressBar;

    /**
     * Initialize the animation
     * @param progressBar The progress bar UI element
     */
    public ProgressAnimation (ProgressBar progressBar, int start, int end) {
        super ();
        this.progressBar = progressBar;
        this.startProgress = start;
        this.endProgress = end;
    }

    @Override
    protected void applyTransformation (float interpolatedTime, Transformation t) {
        super.applyTransformation (interpolatedTime, t);
        // Example: start 20, end 80 and interpolated time 0.5 give 20 + 60 × 0.5 = 50. The int
        // cast truncates, so 49.9 would show as 49.
        float progress = startProgress + ((endProgress - startProgress) * interpolatedTime);
        progressBar.setProgress ((int) progress);
    }
}
