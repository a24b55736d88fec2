/*
 * Stand-in for ExoPlayer v2's TrackSelector.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
