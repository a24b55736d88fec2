/*
 * Part of the Brightcove player stand-in: a button that seeks by a fixed step, from the play
 * position when relative seeking is on, else from the start.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.view.View;
import android.widget.Button;

import com.brightcove.player.view.BaseVideoView;

abstract class SeekButtonController extends AbstractButtonController {

    private final int direction;
    private int seekDefault = 15000;
    private boolean seekRelativeEnabled = true;

    SeekButtonController(BaseVideoView videoView, Button button, int direction) {
        super(videoView, button);
        this.direction = direction;
    }

    public void setSeekDefault(int seekDefault) {
        this.seekDefault = seekDefault;
    }

    public int getSeekDefault() {
        return seekDefault;
    }

    public void setSeekRelativeEnabled(boolean seekRelativeEnabled) {
        this.seekRelativeEnabled = seekRelativeEnabled;
    }

    @Override
    public void onClick(View v) {
        int from = seekRelativeEnabled ? videoView.getCurrentPosition() : 0;
        videoView.seekTo(Math.max(0, from + direction * seekDefault));
    }
}
