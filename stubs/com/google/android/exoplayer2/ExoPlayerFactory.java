/*
 * Stand-in for ExoPlayer v2's ExoPlayerFactory.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        // Unlike ExoPlayer, which adds a DefaultLoadControl here, this stub creates none.
        return new SimpleExoPlayer(renderersFactory, trackSelector);
    }
}
