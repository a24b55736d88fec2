/*
 * Stand-in for the Brightcove player SDK's fast-forward button controller.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.widget.Button;

import com.brightcove.player.view.BaseVideoView;

public class FastForwardButtonController extends SeekButtonController {

    public FastForwardButtonController(BaseVideoView videoView, Button button) {
        super(videoView, button, 1);
    }
}
