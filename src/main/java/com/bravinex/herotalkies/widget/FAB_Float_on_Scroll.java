package com.bravinex.herotalkies.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Hides the button while content scrolls down and brings it back when it scrolls up.
 */
public class FAB_Float_on_Scroll  extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) constructor to create the behavior from
     * a layout attribute.
     */
    public FAB_Float_on_Scroll(Context context, AttributeSet attrs) {
        super();

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        animateButtonOnScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return shouldAcceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void animateButtonOnScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The base behavior runs first, so its own handling is kept.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A 56px button with a 16px margin moves 72px down, fully past the edge. A zero dyConsumed
        // leaves the button where it is.
        if (dyConsumed > 0) { // User scrolled down -> hide the FAB

            // Get the bottom margin of the button to calculate the y translation on animation
            int bottomMargin = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;

            // Translate the button down by its height plus its bottom margin to move it out of view
            child.animate().translationY(child.getHeight() + bottomMargin).setInterpolator(new LinearInterpolator()).start();



        } else if (dyConsumed < 0) { // User scrolled up -> show the FAB


            // Returns to zero translation, its laid-out position.
            child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();


        }



    }

    /**
     * Only a purely vertical scroll is followed. Horizontal or combined axes are ignored.
     */
    public boolean shouldAcceptNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;

    }
}
