/*
 * Stand-in for the Brightcove player SDK's rewind button controller.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.widget.Button;

import com.brightcove.player.view.BaseVideoView;

public class RewindButtonController extends SeekButtonController {

    public RewindButtonController(BaseVideoView videoView, Button button) {
        super(videoView, button, -1);
    }
}
