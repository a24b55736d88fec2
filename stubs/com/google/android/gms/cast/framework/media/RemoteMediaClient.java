/*
 * Stand-in for the Google Cast framework's RemoteMediaClient: the media player of the stand-in
 * receiver. It accepts a load and queued items, plays them one after another with a stream
 * position that advances with the clock, honours play, pause, seek and stop, and reports status,
 * metadata and queue changes to its listeners on the main thread, as a device's replies would
 * arrive.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<MediaQueueItem> queue = new ArrayList<>();
    private int currentIndex = -1;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long basePositionMs;
    private long clockStartedAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
                return;
            }
            MediaInfo info = getMediaInfo();
            long duration = info == null ? MediaInfo.UNKNOWN_DURATION : info.getStreamDuration();
            if (duration > 0 && getApproximateStreamPosition() >= duration) {
                finishCurrent();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns nothing, and the state changes at once, with only the listener calls waiting for the
     * main thread; the real method returns a PendingResult and its state follows the receiver's
     * reply.
     */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        notifySending();
        queue.clear();
        queue.add(new MediaQueueItem.Builder(mediaInfo).setAutoplay(autoplay).build());
        currentIndex = 0;
        basePositionMs = Math.max(0, playPosition);
        setPlayerState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        post(Change.METADATA, Change.QUEUE, Change.STATUS);
    }

    /**
     * Returns nothing here, where the real queueAppendItem returns a PendingResult.
     */
    public void queueAppendItem(MediaQueueItem item, JSONObject customData) {
        notifySending();
        queue.add(item);
        if (currentIndex < 0) {
            currentIndex = queue.size() - 1;
            basePositionMs = 0;
            setPlayerState(item.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
            post(Change.METADATA, Change.QUEUE, Change.STATUS);
        } else {
            post(Change.QUEUE);
        }
    }

    public void play() {
        if (getMediaInfo() != null && playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            notifySending();
            setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
            post(Change.STATUS);
        }
    }

    public void pause() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            notifySending();
            basePositionMs = getApproximateStreamPosition();
            setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
            post(Change.STATUS);
        }
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void stop() {
        if (playerState != MediaStatus.PLAYER_STATE_IDLE) {
            basePositionMs = getApproximateStreamPosition();
            setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
            post(Change.STATUS);
        }
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public MediaInfo getMediaInfo() {
        return currentIndex >= 0 && currentIndex < queue.size() ? queue.get(currentIndex).getMedia() : null;
    }

    /**
     * Never null here, even before any load, whereas the real client returns null while it has no
     * status from the receiver.
     */
    public MediaStatus getMediaStatus() {
        return new MediaStatus(playerState);
    }

    public long getApproximateStreamPosition() {
        long position = basePositionMs;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.uptimeMillis() - clockStartedAt;
        }
        MediaInfo info = getMediaInfo();
        if (info != null && info.getStreamDuration() > 0) {
            position = Math.min(position, info.getStreamDuration());
        }
        return position;
    }

    private void finishCurrent() {
        if (currentIndex + 1 < queue.size()) {
            currentIndex++;
            basePositionMs = 0;
            MediaQueueItem next = queue.get(currentIndex);
            setPlayerState(next.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
            post(Change.METADATA, Change.QUEUE, Change.STATUS);
        } else {
            basePositionMs = getApproximateStreamPosition();
            setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
            post(Change.STATUS);
        }
    }

    private void setPlayerState(int state) {
        playerState = state;
        clockStartedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private enum Change { STATUS, METADATA, QUEUE }

    private void notifySending() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
    }

    private void post(final Change... changes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Change change : changes) {
                    for (Listener listener : new ArrayList<>(listeners)) {
                        if (!listeners.contains(listener)) {
                            continue;
                        }
                        switch (change) {
                            case STATUS:
                                listener.onStatusUpdated();
                                break;
                            case METADATA:
                                listener.onMetadataUpdated();
                                break;
                            default:
                                listener.onQueueStatusUpdated();
                                break;
                        }
                    }
                }
            }
        });
    }
}
