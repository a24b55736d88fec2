/*
 * Stand-in for ExoPlayer v2's TrackSelectionArray.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public final int length;
    /**
     * Stored but unreadable, since ExoPlayer's get(index) is absent.
     */
    private final TrackSelection[] selections;

    public TrackSelectionArray(TrackSelection... selections) {
        this.selections = selections;
        this.length = selections.length;
    }
}
