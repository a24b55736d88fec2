package com.bravinex.herotalkies.htplayer.widget;

import android.app.Activity;
import android.graphics.Typeface;

import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.view.BaseVideoView;

/**
 * The TV player's long fast-forward button. A click moves playback ahead by the seek step (in
 * milliseconds) from the current position, never past the end; with relative seeking off it goes
 * to the step as an absolute position.
 */
public class SeekForwardController extends ControlBarButtonController {

    private int seekDefault = 5 * 60 * 1000;
    private boolean seekRelativeEnabled = false;

    public SeekForwardController(Activity activity, BaseVideoView videoView, BrightcoveControlBar controlBar, Typeface typeface) {
        super(activity, videoView, controlBar, typeface, "", false);
        setSeekDefault(seekDefault);
    }

    /**
     * Also labels the button with the step, e.g. 300000 reads "5 min".
     */
    public void setSeekDefault(int milliseconds) {
        seekDefault = milliseconds;
        button.setText("\uf04e " + SeekRewindController.stepLabel(milliseconds));
    }

    public void setSeekRelativeEnabled(boolean enabled) {
        seekRelativeEnabled = enabled;
    }

    @Override
    protected void onButtonClicked() {
        int target = seekRelativeEnabled ? videoView.getCurrentPosition() + seekDefault : seekDefault;
        int duration = videoView.getDuration();
        if (duration > 0 && target > duration) {
            target = duration;
        }
        videoView.seekTo(target);
        videoView.getEventEmitter().emit("showMediaControls");
    }
}
