/*
 * Stand-in for the Brightcove player SDK's MediaControlRegistry: the media controller's button
 * controllers by the id of their button.
 */
package com.brightcove.player.mediacontroller;

import com.brightcove.player.mediacontroller.buttons.ButtonController;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaControlRegistry {

    private final Map<Integer, ButtonController> controllers = new LinkedHashMap<>();

    public void register(ButtonController controller) {
        controllers.put(controller.getId(), controller);
    }

    public ButtonController getButtonController(int id) {
        return controllers.get(id);
    }
}
