package com.bravinex.herotalkies.htplayer.widget;

import android.app.Activity;
import android.graphics.Typeface;

import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.view.BaseVideoView;

/**
 * The "previous" button of the phone player's playlist. A click emits "playPreviousVideo", which
 * VideoPlayerFragment2 turns into a move to the previous index.
 */
public class PreviousVideoButtonController extends ControlBarButtonController {

    public PreviousVideoButtonController(Activity activity, BaseVideoView videoView, BrightcoveControlBar controlBar, Typeface typeface) {
        super(activity, videoView, controlBar, typeface, "\uf048", true);
    }

    @Override
    protected void onButtonClicked() {
        if (isButtonEnabled()) {
            videoView.getEventEmitter().emit("playPreviousVideo");
        }
    }

    /**
     * Called just before the playlist steps back: the item still playing is paused so it is not
     * heard while the previous one loads.
     */
    public void onVideoSwitch() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
