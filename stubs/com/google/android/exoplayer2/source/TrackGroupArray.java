/*
 * Stand-in for ExoPlayer v2's TrackGroupArray. The stand-in player exposes no tracks, so this is
 * always empty.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length = 0;

    private TrackGroupArray() {
    }
}
