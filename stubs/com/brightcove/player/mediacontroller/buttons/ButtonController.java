/*
 * Stand-in for the Brightcove player SDK's ButtonController: a media-controller button and what
 * it does.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.widget.Button;

public interface ButtonController {

    int getId();

    Button getButton();
}
