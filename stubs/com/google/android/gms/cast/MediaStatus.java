/*
 * Stand-in for Google Cast's MediaStatus: the receiver's player state, current item and queue.
 */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private final int playerState;
    private final int idleReason;
    private final MediaInfo mediaInfo;
    private final long streamPosition;
    private final int currentItemIndex;
    private final List<MediaQueueItem> queueItems;

    public MediaStatus(int playerState, int idleReason, MediaInfo mediaInfo, long streamPosition,
            int currentItemIndex, List<MediaQueueItem> queueItems) {
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.mediaInfo = mediaInfo;
        this.streamPosition = streamPosition;
        this.currentItemIndex = currentItemIndex;
        this.queueItems = new ArrayList<>(queueItems);
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    /** Position of the playing item in the queue, or -1. */
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public int getQueueItemCount() {
        return queueItems.size();
    }

    public MediaQueueItem getQueueItem(int index) {
        return index >= 0 && index < queueItems.size() ? queueItems.get(index) : null;
    }

    public List<MediaQueueItem> getQueueItems() {
        return queueItems;
    }
}
