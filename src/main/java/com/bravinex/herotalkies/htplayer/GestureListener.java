/*
 * Callbacks fired by SwipeGestureHandler: swipe distances as a percentage of screen width or
 * height, plus the start and end of a touch.
 */
package com.bravinex.herotalkies.htplayer;

public interface GestureListener {
    void onSwipeUp(float distance);

    void onSwipeDown(float distance);

    void onSwipeLeft(float distance);

    void onSwipeRight(float distance);

    void onTouchStart();

    void onTouchEnd();
}
