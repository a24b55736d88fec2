/*
 * BaseLogTimer that reads positions from VideoPlayerFragment2's static provider, then
 * VideoPlayerFragment's, and otherwise has none.
 */
package com.bravinex.herotalkies.htplayer.logs;

import android.content.Context;

import base.com.bravinex.herotalkies.Callbacks.LogUpdateCallback;
import base.com.bravinex.herotalkies.model.Video2;

import com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment;
import com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment2;

public class FirstLogTimer extends BaseLogTimer {

    public FirstLogTimer(final Context context, final Video2 logParams,
            final LogUpdateCallback callback) {
        super(context, logParams, callback);
    }

    @Override
    public PositionProvider getPositionProvider() {
        // Looked up on every tick, so a provider set after startTimer is used; with null the base
        // timer sends position 0.
        if (VideoPlayerFragment2.positionProvider!=null)
            return VideoPlayerFragment2.positionProvider;
        else
            if (VideoPlayerFragment.positionProvider!=null)
                return VideoPlayerFragment.positionProvider;
        else
                return null;

    }

}
