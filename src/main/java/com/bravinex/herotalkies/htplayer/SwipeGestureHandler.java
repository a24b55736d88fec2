/*
 * Turns raw MotionEvents into directional swipe callbacks on a GestureListener. The constructor
 * measures the real display size and builds 30dp strips along each screen edge, and a touch that
 * goes down inside a strip reports no swipes until it lifts. On each move, the direction comes
 * from the previous point to the current point, while the distance is measured from startPoint as
 * a percent of screen width or height. startPoint, previousPoint and lastDirection carry state
 * across events, so events must arrive in order from one touch stream. The context must be an
 * Activity because the constructor casts it.
 */
package com.bravinex.herotalkies.htplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

public class SwipeGestureHandler {


    private static final String TAG = SwipeGestureHandler.class.getSimpleName();
    private final int screenHeight;
    private final int screenWidth;
    private final int edgeSize;
    private final Rect leftEdge;
    private final Rect topEdge;
    private final Rect rightEdge;
    private final Rect bottomEdge;
    private final Context context;
    /**
     * Stays -1 until a move has a direction and is not reset between gestures; a change of
     * direction re-anchors horizontal swipes.
     */
    private int lastDirection = -1;
    /**
     * Anchor for measuring swipe distance; it is null between gestures, which lets the next
     * ACTION_DOWN set it.
     */
    private TouchPoint startPoint = null;
    private TouchPoint previousPoint, currentPoint;
    private GestureListener listener = null;

    // true only when the gesture started outside all of the edge sections
    private boolean swiping = false;

    public SwipeGestureHandler(Context context, GestureListener listener) {
        this.context = context;
        this.listener = listener;

        // get some screen measurements
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // base the edge size on the density of the screen, 30dp
        float density = context.getResources().getDisplayMetrics().density;
        // Example: on a screen with density 3.0 each edge strip is 90 pixels deep.
        edgeSize = (int) (30 * density);
        leftEdge = new Rect(0, 0, edgeSize, screenHeight);
        topEdge = new Rect(0, 0, screenWidth, edgeSize);
        // Rect.contains excludes the right and bottom bounds, so this strip covers x from
        // screenWidth - edgeSize up to screenWidth - 1.
        rightEdge = new Rect(screenWidth - edgeSize, 0, screenWidth, screenHeight);
        bottomEdge = new Rect(0, screenHeight - edgeSize, screenWidth, screenHeight);


    }

    public void onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {

            case MotionEvent.ACTION_DOWN:
                // onTouchStart fires on every ACTION_DOWN, even when an anchor already exists.
                listener.onTouchStart();
                // set the start point if it hasn't already been set yet
                if (startPoint == null) {
                    startPoint = new TouchPoint(event.getX(), event.getY());
                    // This decision holds for the whole gesture. Only the next ACTION_DOWN after
                    // an ACTION_UP or ACTION_CANCEL recomputes it.
                    swiping = !(isInLeftEdge(startPoint) || isInTopEdge(startPoint) || isInRightEdge(startPoint) || isInBottomEdge(startPoint));
                    // previousPoint starts at the touch-down spot, so the first move's direction
                    // is measured from there.
                    previousPoint = new TouchPoint(startPoint);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                listener.onTouchEnd();
                // Clearing the anchor lets the next ACTION_DOWN start a fresh gesture and
                // recompute swiping.
                resetStartPoint();
                break;

            case MotionEvent.ACTION_MOVE:
                // Touches that began in an edge strip report no swipes at all.
                if (swiping) {
                    currentPoint = new TouchPoint(event.getX(), event.getY());
                    // Direction comes from the last step only, while distance comes from
                    // startPoint, so a reversal is noticed on the very next move.
                    switch (getDirection(previousPoint, currentPoint)) {
                        case 0: // swipe right
                            // On a turn from another direction the anchor jumps to the current
                            // point, so distance counts from the reversal. A lastDirection of -1
                            // keeps the touch-down anchor.
                            if (lastDirection != 0 && lastDirection != -1) {
                                startPoint = new TouchPoint(currentPoint);
                                Log.d(TAG, "RIGHT");
                            }
                            lastDirection = 0;

                            // Horizontal reports fire past 1% and keep the anchor. Example: 54
                            // pixels from the anchor on a 1080-pixel-wide screen gives 5.0.
                            float percent = percentOf(startPoint.getX() - currentPoint.getX(), screenWidth);
                            if (percent > 1)
                                listener.onSwipeRight(percent);
                            break;

                        case 1: // swipe left
                            if (lastDirection != 1 && lastDirection != -1) {
                                startPoint = new TouchPoint(currentPoint);
                                Log.d(TAG, "LEFT");
                            }
                            lastDirection = 1;

                            percent = percentOf(startPoint.getX() - currentPoint.getX(), screenWidth);
                            if (percent > 1)
                                listener.onSwipeLeft(percent);
                            break;

                        case 2: // swipe up
                            if (lastDirection != 2 && lastDirection != -1) {
                                Log.d(TAG, "UP");
                            }
                            lastDirection = 2;
                            if (currentPoint != null) {
                                percent = percentOf(startPoint.getY() - currentPoint.getY(), screenHeight);
                                // Vertical reports need more than 10% of screen height, for
                                // example over 192 pixels on a 1920-pixel screen. The anchor then
                                // moves, so a long drag fires in steps.
                                if (percent > 10) {
                                    listener.onSwipeUp(percent);
                                    startPoint = new TouchPoint(currentPoint);
                                }
                            }
                            break;

                        case 3: // swipe down
                            if (lastDirection != 3 && lastDirection != -1) {
                                Log.d(TAG, "DOWN");
                            }
                            lastDirection = 3;
                            percent = percentOf(startPoint.getY() - currentPoint.getY(), screenHeight);
                            if (percent > 10) {
                                listener.onSwipeDown(percent);
                                startPoint = new TouchPoint(currentPoint);
                            }
                            break;

                    }
                    // The next move's direction is measured against this point.
                    previousPoint = new TouchPoint(currentPoint);
                }
                break;
        }
    }

    private boolean isInTopEdge(TouchPoint point) {
        return topEdge.contains((int) point.getX(), (int) point.getY());
    }

    private boolean isInRightEdge(TouchPoint point) {
        return rightEdge.contains((int) point.getX(), (int) point.getY());
    }

    private boolean isInBottomEdge(TouchPoint point) {
        return bottomEdge.contains((int) point.getX(), (int) point.getY());
    }

    private boolean isInLeftEdge(TouchPoint point) {
        return leftEdge.contains((int) point.getX(), (int) point.getY());
    }

    // 0 = right, 1 = left, 2 = up, 3 = down, -1 = indeterminate
    private int getDirection(TouchPoint begin, TouchPoint end) {
        // The axis that moved more wins, and a tie goes to the vertical branch. Zero movement
        // returns -1, which no case handles, so nothing fires.
        float abs1 = Math.abs(begin.getX() - end.getX());
        float abs2 = Math.abs(begin.getY() - end.getY());

        if (abs1 > abs2) {
            // right
            if (begin.getX() < end.getX())
                return 0;
                // left
            else if (begin.getX() > end.getX())
                return 1;
        } else {
            // up
            if (begin.getY() > end.getY())
                return 2;
                // down
            else if (begin.getY() < end.getY())
                return 3;
        }

        return -1;
    }

    private void resetStartPoint() {
        startPoint = null;
    }

    private float percentOf(float pointDiff, int deviceLength) {
        // The absolute value makes the result non-negative for either direction; for example, 540
        // of 1080 gives 50.
        return (Math.abs(pointDiff) / (deviceLength)) * 100;
    }

    /**
     * A float pair with no setters; the copy constructor lets anchors be taken from currentPoint
     * without sharing the same object.
     */
    public class TouchPoint {
        private float x, y;

        public TouchPoint(TouchPoint copy) {
            x = copy.getX();
            y = copy.getY();
        }

        public TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

}
