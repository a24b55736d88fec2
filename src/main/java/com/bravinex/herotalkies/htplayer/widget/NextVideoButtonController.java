package com.bravinex.herotalkies.htplayer.widget;

import android.app.Activity;
import android.graphics.Typeface;

import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.view.BaseVideoView;

/**
 * The "next" button of the phone player's playlist. A click emits "playNextVideo", which
 * VideoPlayerFragment2 turns into a move to the next index.
 */
public class NextVideoButtonController extends ControlBarButtonController {

    public NextVideoButtonController(Activity activity, BaseVideoView videoView, BrightcoveControlBar controlBar, Typeface typeface) {
        super(activity, videoView, controlBar, typeface, "\uf051", false);
    }

    @Override
    protected void onButtonClicked() {
        if (isButtonEnabled()) {
            videoView.getEventEmitter().emit("playNextVideo");
        }
    }

    /**
     * Called just before the playlist moves on: the item still playing is paused so it is not
     * heard while the next one loads.
     */
    public void onVideoSwitch() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
