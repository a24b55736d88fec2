/*
 * Stand-in for the Brightcove player SDK's base of the media-controller buttons: a button of the
 * control bar bound to a video view; a click runs onClick.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.view.View;
import android.widget.Button;

import com.brightcove.player.view.BaseVideoView;

public abstract class AbstractButtonController implements ButtonController, View.OnClickListener {

    protected final BaseVideoView videoView;
    private final Button button;

    protected AbstractButtonController(BaseVideoView videoView, Button button) {
        this.videoView = videoView;
        this.button = button;
        button.setOnClickListener(this);
    }

    @Override
    public int getId() {
        return button.getId();
    }

    @Override
    public Button getButton() {
        return button;
    }
}
