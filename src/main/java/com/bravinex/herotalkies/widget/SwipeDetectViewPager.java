/*
 * Tells a listener whenever a touch begins on the pager, before ViewPager's own interception logic
 * runs, and leaves paging unchanged.
 */
package com.bravinex.herotalkies.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeDetectViewPager extends ViewPager {

    public SwipeDetectViewPager(Context context) {
        super(context);
    }

    public SwipeDetectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    boolean swiping=false;
    SwipeListener swipeListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        // Masking removes the pointer-index bits so the action compares cleanly against
        // ACTION_DOWN.
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(swipeListener!=null){
                    // Fires on every touch-down, including taps that never become a swipe.
                    swipeListener.onSwipe();
                }
                break;
        }

        // The base result is returned unchanged, so whether the pager intercepts is exactly as in
        // ViewPager.
        return super.onInterceptTouchEvent(event);
    }



    /**
     * Passing null stops the notifications, since the listener is null-checked before each call.
     */
    public void setmSwiperListener(SwipeListener swipeListener){
        this.swipeListener=swipeListener;
    }

    public interface SwipeListener{
        void onSwipe();
    }
}
