/*
 * Stand-in for the Brightcove player SDK's closed-captioning controller of a video view: whether
 * the device's caption settings are imported over the app's style.
 */
package com.brightcove.player.captioning;

public class BrightcoveClosedCaptioningController {

    private boolean importSystemSettings;

    public void setShouldImportSystemSettings(boolean importSystemSettings) {
        this.importSystemSettings = importSystemSettings;
    }
}
