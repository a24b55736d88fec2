/*
 * Stand-in for the Brightcove player SDK's play/pause button controller.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.view.View;
import android.widget.Button;

import com.brightcove.player.view.BaseVideoView;

public class PlayButtonController extends AbstractButtonController {

    public PlayButtonController(BaseVideoView videoView, Button button) {
        super(videoView, button);
    }

    @Override
    public void onClick(View v) {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }
}
