/*
 * Stand-in for ExoPlayer v2's MergingMediaSource: sources played side by side (a video and its
 * subtitles); the first one sets the duration.
 */
package com.google.android.exoplayer2.source;

public final class MergingMediaSource implements MediaSource {

    final MediaSource[] sources;

    public MergingMediaSource(MediaSource... sources) {
        this.sources = sources;
    }
}
