/*
 * Stand-in for ExoPlayer v2's Timeline, reduced to the single window a prepared source has: its
 * duration and whether it can be sought in.
 */
package com.google.android.exoplayer2;

public class Timeline {

    private final long windowDurationMs;
    private final boolean seekable;

    public Timeline(long windowDurationMs, boolean seekable) {
        this.windowDurationMs = windowDurationMs;
        this.seekable = seekable;
    }
}
