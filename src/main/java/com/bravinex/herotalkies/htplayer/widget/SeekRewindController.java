package com.bravinex.herotalkies.htplayer.widget;

import android.app.Activity;
import android.graphics.Typeface;

import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.view.BaseVideoView;

/**
 * The TV player's long rewind button. A click moves playback back by the seek step (in
 * milliseconds) from the current position, never before the start; with relative seeking off it
 * goes to the step as an absolute position.
 */
public class SeekRewindController extends ControlBarButtonController {

    private int seekDefault = 5 * 60 * 1000;
    private boolean seekRelativeEnabled = false;

    public SeekRewindController(Activity activity, BaseVideoView videoView, BrightcoveControlBar controlBar, Typeface typeface) {
        super(activity, videoView, controlBar, typeface, "", true);
        setSeekDefault(seekDefault);
    }

    /**
     * Also labels the button with the step, e.g. 180000 reads "3 min".
     */
    public void setSeekDefault(int milliseconds) {
        seekDefault = milliseconds;
        button.setText(stepLabel(milliseconds) + " \uf04a");
    }

    public void setSeekRelativeEnabled(boolean enabled) {
        seekRelativeEnabled = enabled;
    }

    @Override
    protected void onButtonClicked() {
        int target = seekRelativeEnabled ? videoView.getCurrentPosition() - seekDefault : seekDefault;
        videoView.seekTo(Math.max(0, target));
        videoView.getEventEmitter().emit("showMediaControls");
    }

    /**
     * Whole minutes read "N min", anything else "N s".
     */
    static String stepLabel(int milliseconds) {
        if (milliseconds % 60000 == 0) {
            return (milliseconds / 60000) + " min";
        }
        return (milliseconds / 1000) + " s";
    }
}
