/*
 * Stand-in for Freshdesk Hotline's HotlineNotificationConfig: holds the notification settings the
 * app chains.
 */
package com.freshdesk.hotline;

/**
 * Each setter only stores its value and nothing reads it, whereas the Hotline SDK applies these
 * settings to its notifications.
 */
public class HotlineNotificationConfig {

    private boolean soundEnabled;
    private int smallIcon;
    private int largeIcon;
    private boolean launchDeepLinkTarget;
    private String activityOnFinish;
    private int priority;

    public HotlineNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        return this;
    }

    public HotlineNotificationConfig setSmallIcon(int icon) {
        smallIcon = icon;
        return this;
    }

    public HotlineNotificationConfig setLargeIcon(int icon) {
        largeIcon = icon;
        return this;
    }

    public HotlineNotificationConfig launchDeepLinkTargetOnNotificationClick(boolean launch) {
        launchDeepLinkTarget = launch;
        return this;
    }

    public HotlineNotificationConfig launchActivityOnFinish(String activityClassName) {
        activityOnFinish = activityClassName;
        return this;
    }

    public HotlineNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
