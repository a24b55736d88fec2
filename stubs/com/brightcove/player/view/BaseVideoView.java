/*
 * Stand-in for the Brightcove player SDK's BaseVideoView (not served by Maven Central). A plain
 * player: it holds a list of videos, keeps a play position that advances with the clock while it
 * plays, honours start, pause, seek and stop, and emits the events the app listens to. It decodes
 * nothing; for an HLS source it reads the playlist to learn the duration, and a video completes
 * when the position reaches a known duration.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.BrightcoveClosedCaptioningController;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The play position is basePositionMs plus the uptime since playStartedAt while playing, capped at
 * a known duration; a 500 ms tick on the main looper emits PROGRESS and, once that cap is reached,
 * completes the video and starts the next playlist entry.
 */
public class BaseVideoView extends FrameLayout {

    private static final long TICK_MS = 500;

    private final EventEmitter eventEmitter = new EventEmitter();
    private final Analytics analytics = new Analytics();
    private final BrightcoveClosedCaptioningController captioningController = new BrightcoveClosedCaptioningController();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Video> playlist = new ArrayList<>();
    private final Map<Uri, BrightcoveCaptionFormat> subtitleSources = new HashMap<>();

    private BrightcoveMediaController mediaController;
    private boolean controlBarAnnounced;
    private int currentIndex = -1;
    private int basePositionMs;
    private long playStartedAt;
    private boolean playing;
    private boolean buffered;
    private int durationMs = -1;
    private boolean closedCaptioningEnabled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int position = getCurrentPosition();
            Map<String, Object> props = new HashMap<>();
            props.put("playheadPosition", position);
            props.put("duration", durationMs);
            eventEmitter.emit(EventType.PROGRESS, props);
            if (durationMs > 0 && position >= durationMs) {
                complete();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public BrightcoveClosedCaptioningController getClosedCaptioningController() {
        return captioningController;
    }

    /** The controller set by the app, or a default one made on first use. */
    public BrightcoveMediaController getBrightcoveMediaController() {
        if (mediaController == null) {
            setMediaController(new BrightcoveMediaController(this));
        }
        return mediaController;
    }

    public void setMediaController(BrightcoveMediaController controller) {
        if (mediaController != null && mediaController != controller) {
            mediaController.detach();
        }
        mediaController = controller;
        controlBarAnnounced = false;
        if (getWindowToken() != null) {
            announceControlBar();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getBrightcoveMediaController();
        announceControlBar();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void announceControlBar() {
        if (!controlBarAnnounced && mediaController != null) {
            controlBarAnnounced = true;
            eventEmitter.emit(EventType.CONTROL_BAR_CREATED);
        }
    }

    // ── playlist ──────────────────────────────────────────────────────────────

    public void add(Video video) {
        playlist.add(video);
        if (currentIndex < 0) {
            setCurrentIndex(playlist.size() - 1);
        }
    }

    public void clear() {
        stopPlayback();
        playlist.clear();
        currentIndex = -1;
        durationMs = -1;
    }

    public Video getCurrentVideo() {
        return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }

    private void setCurrentIndex(int index) {
        currentIndex = index;
        basePositionMs = 0;
        buffered = false;
        final Video video = playlist.get(index);
        durationMs = video.getDuration();
        Map<String, Object> props = new HashMap<>();
        props.put("video", video);
        props.put("source", video.getSource());
        eventEmitter.emit(EventType.DID_SET_SOURCE, props);
        eventEmitter.emit(EventType.DID_SET_VIDEO, props);
        if (durationMs < 0 && video.getSource().getDeliveryType() == DeliveryType.HLS) {
            probeHlsDuration(video);
        }
    }

    // ── playback ──────────────────────────────────────────────────────────────

    public void start() {
        if (getCurrentVideo() == null) {
            return;
        }
        eventEmitter.emit(EventType.PLAY);
        if (playing) {
            return;
        }
        // Buffering here is just the two events back to back, with no loading between them, once
        // per video until a stop or a new index clears buffered; the SDK's view emits them around
        // real buffering.
        if (!buffered) {
            eventEmitter.emit(EventType.BUFFERING_STARTED);
            buffered = true;
            eventEmitter.emit(EventType.BUFFERING_COMPLETED);
        }
        if (durationMs > 0 && basePositionMs >= durationMs) {
            basePositionMs = 0;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        eventEmitter.emit(EventType.DID_PLAY);
    }

    public void pause() {
        eventEmitter.emit(EventType.PAUSE);
        if (playing) {
            basePositionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(tick);
        }
        eventEmitter.emit(EventType.DID_PAUSE);
    }

    public void stopPlayback() {
        eventEmitter.emit(EventType.STOP);
        playing = false;
        handler.removeCallbacks(tick);
        basePositionMs = 0;
        buffered = false;
        eventEmitter.emit(EventType.DID_STOP);
    }

    public void seekTo(int positionMs) {
        Map<String, Object> props = new HashMap<>();
        props.put("seekPosition", positionMs);
        eventEmitter.emit(EventType.SEEK_TO, props);
        int target = Math.max(0, positionMs);
        if (durationMs > 0) {
            target = Math.min(target, durationMs);
        }
        basePositionMs = target;
        if (playing) {
            playStartedAt = SystemClock.uptimeMillis();
        }
        eventEmitter.emit(EventType.DID_SEEK_TO, props);
    }

    /** Jumps to the live edge: the end of a known duration, else the current position. */
    public void seekToLive() {
        seekTo(durationMs > 0 ? durationMs : getCurrentPosition());
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean canPause() {
        return getCurrentVideo() != null;
    }

    public boolean canSeekBackward() {
        return getCurrentVideo() != null;
    }

    public boolean canSeekForward() {
        return getCurrentVideo() != null;
    }

    public int getCurrentPosition() {
        int position = basePositionMs;
        if (playing) {
            position += (int) (SystemClock.uptimeMillis() - playStartedAt);
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public int getDuration() {
        return durationMs;
    }

    private void complete() {
        basePositionMs = durationMs;
        playing = false;
        handler.removeCallbacks(tick);
        eventEmitter.emit(EventType.COMPLETED);
        if (currentIndex + 1 < playlist.size()) {
            setCurrentIndex(currentIndex + 1);
            start();
        }
    }

    // ── captions ──────────────────────────────────────────────────────────────

    public void addSubtitleSource(Uri uri, BrightcoveCaptionFormat format) {
        // The map is filled but nothing reads it, so no captions load, unlike the SDK, which adds
        // the file as a caption track.
        subtitleSources.put(uri, format);
    }

    public void setClosedCaptioningEnabled(boolean enabled) {
        // Only the flag is stored and nothing reads it, so no captions appear, whereas the SDK
        // turns caption display on or off.
        closedCaptioningEnabled = enabled;
    }

    // ── duration of an HLS source ─────────────────────────────────────────────

    private void probeHlsDuration(final Video video) {
        final String url = video.getSource().getUrl();
        if (url == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final int duration = readHlsDuration(url, 2);
                if (duration <= 0) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        video.getProperties().put(Video.DURATION, duration);
                        if (getCurrentVideo() == video) {
                            durationMs = duration;
                            Map<String, Object> props = new HashMap<>();
                            props.put("duration", duration);
                            eventEmitter.emit(EventType.VIDEO_DURATION_CHANGED, props);
                        }
                    }
                });
            }
        }, "hls-duration");
        thread.setDaemon(true);
        thread.start();
    }

    /** Sums the segment lengths of a media playlist, following a master playlist's first variant. */
    private static int readHlsDuration(String url, int depth) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            double seconds = 0;
            boolean variantNext = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (variantNext && line.length() > 0 && !line.startsWith("#")) {
                    reader.close();
                    return depth > 0 ? readHlsDuration(new URL(new URL(url), line).toString(), depth - 1) : -1;
                }
            }
            reader.close();
            return seconds > 0 ? (int) Math.round(seconds * 1000) : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
