/*
 * Stand-in for ExoPlayer v2's TrackSelection and its Factory.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
