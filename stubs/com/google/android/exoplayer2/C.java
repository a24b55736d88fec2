/*
 * Stand-in for ExoPlayer v2's constants (the 2.x line this code was written for is not served):
 * the ones the app uses.
 */
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;

    private C() {
    }
}
