/*
 * Stand-in for ExoPlayer v2's ConcatenatingMediaSource: sources played one after another.
 */
package com.google.android.exoplayer2.source;

public final class ConcatenatingMediaSource implements MediaSource {

    final MediaSource[] sources;

    public ConcatenatingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }
}
