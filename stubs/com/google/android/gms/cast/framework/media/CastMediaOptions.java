/*
 * Stand-in for the Google Cast framework's CastMediaOptions: the media notification options.
 */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    /**
     * Kept but never read back here, whereas the real CastMediaOptions hands it out through
     * getNotificationOptions.
     */
    private final NotificationOptions notificationOptions;

    private CastMediaOptions(NotificationOptions notificationOptions) {
        this.notificationOptions = notificationOptions;
    }

    public static final class Builder {

        private NotificationOptions notificationOptions;

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(notificationOptions);
        }
    }
}
