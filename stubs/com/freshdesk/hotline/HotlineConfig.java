/*
 * Stand-in for Freshdesk Hotline's HotlineConfig: the app id and key plus the two options the
 * app sets.
 */
package com.freshdesk.hotline;

public class HotlineConfig {

    private final String appId;
    private final String appKey;
    private boolean cameraCaptureEnabled;
    private boolean pictureMessagingEnabled;

    public HotlineConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public HotlineConfig setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
        return this;
    }

    public HotlineConfig setPictureMessagingEnabled(boolean enabled) {
        pictureMessagingEnabled = enabled;
        return this;
    }
}
