/*
 * BaseLogTimer that reads positions from TvVideoFragment's static source, then
 * VideoPlayerFragment's provider, and otherwise has none.
 */
package com.bravinex.herotalkies.htplayer.logs;

import android.content.Context;

import base.com.bravinex.herotalkies.Callbacks.LogUpdateCallback;
import base.com.bravinex.herotalkies.model.Video2;

import com.bravinex.herotalkies.htplayer.player.TvVideoFragment;
import com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment;

public class SecondLogTimer extends BaseLogTimer {

    public SecondLogTimer(final Context context, final Video2 logParams,
                         final LogUpdateCallback callback) {
        super(context, logParams, callback);
    }


    @Override
    public PositionProvider getPositionProvider() {
        // Looked up on every tick, so a source set after startTimer is used; with null the base
        // timer sends position 0.
        if (TvVideoFragment.playbackPositionSource != null)
        return TvVideoFragment.playbackPositionSource;
        else
            if (VideoPlayerFragment.positionProvider!=null)
                return VideoPlayerFragment.positionProvider;
        else
                return null;
    }
}
