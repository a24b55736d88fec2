/*
 * Stand-in for Google Cast's MediaQueueItem: one entry of the receiver's queue.
 */
package com.google.android.gms.cast;

/**
 * One queue entry wrapping a non-null MediaInfo, with autoplay on unless the Builder turns it off.
 */
public class MediaQueueItem {

    private final MediaInfo media;
    private boolean autoplay = true;
    private double preloadTime;

    private MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public static class Builder {

        private final MediaQueueItem item;

        public Builder(MediaInfo media) {
            if (media == null) {
                throw new IllegalArgumentException("media cannot be null.");
            }
            item = new MediaQueueItem(media);
        }

        public Builder setAutoplay(boolean autoplay) {
            item.autoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double preloadTime) {
            item.preloadTime = preloadTime;
            return this;
        }

        public MediaQueueItem build() {
            return item;
        }
    }
}
