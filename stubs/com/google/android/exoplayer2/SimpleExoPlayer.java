/*
 * Stand-in for ExoPlayer v2's SimpleExoPlayer (the 2.x line this code was written for is not
 * served). A plain player: preparing a source checks it off the main thread (an HLS playlist's
 * duration, an HTTP status, a file's presence), then the player is READY or reports a source
 * error. While READY and playWhenReady, the play position advances with the clock; it ENDS at a
 * known duration. Seek, pause (playWhenReady false), stop and release are honoured, and listeners
 * hear the state changes on the main thread. Nothing is decoded or rendered.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SourceProbe;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {

    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final TrackSelector trackSelector;

    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private MetadataOutput metadataOutput;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long basePositionMs;
    private long clockStartedAt;
    private long durationMs = C.TIME_UNSET;
    private int prepareGeneration;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && playWhenReady) {
                if (durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
                    basePositionMs = durationMs;
                    setState(STATE_ENDED);
                } else {
                    handler.postDelayed(this, TICK_MS);
                }
            }
        }
    };

    /**
     * The renderersFactory is ignored because nothing is rendered, unlike ExoPlayer, which builds
     * its renderers from it.
     */
    SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The audio, video and metadata listeners set here are stored and never called; ExoPlayer
     * reports renderer and metadata events to them.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setMetadataOutput(MetadataOutput output) {
        metadataOutput = output;
    }

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        if (resetPosition) {
            basePositionMs = 0;
        } else {
            basePositionMs = getCurrentPosition();
        }
        clockStartedAt = SystemClock.uptimeMillis();
        final int generation = ++prepareGeneration;
        setTrackInfoReady(false);
        setState(STATE_BUFFERING);
        notifyLoading(true);
        // Unlike ExoPlayer, which loads and buffers media on its playback thread, this only probes
        // the source on a new daemon thread, and the generation check drops results from an older
        // prepare or after stop.
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                long duration;
                IOException failure = null;
                try {
                    duration = SourceProbe.durationMs(mediaSource);
                } catch (IOException e) {
                    duration = C.TIME_UNSET;
                    failure = e;
                }
                final long loadedDuration = duration;
                final IOException loadFailure = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || generation != prepareGeneration || state == STATE_IDLE) {
                            return;
                        }
                        onSourceLoaded(loadedDuration, loadFailure);
                    }
                });
            }
        }, "exoplayer-stand-in-load");
        loader.setDaemon(true);
        loader.start();
    }

    private void onSourceLoaded(long duration, IOException failure) {
        notifyLoading(false);
        if (failure != null) {
            basePositionMs = getCurrentPosition();
            setState(STATE_IDLE);
            ExoPlaybackException error = ExoPlaybackException.createForSource(failure);
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(error);
            }
            return;
        }
        durationMs = duration;
        if (durationMs != C.TIME_UNSET && basePositionMs > durationMs) {
            basePositionMs = durationMs;
        }
        Timeline timeline = new Timeline(durationMs, durationMs != C.TIME_UNSET);
        setTrackInfoReady(true);
        // Tracks are always reported empty and the manifest null, so listeners see no track groups
        // even for a playable source.
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onTimelineChanged(timeline, null);
            listener.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
        }
        clockStartedAt = SystemClock.uptimeMillis();
        setState(STATE_READY);
    }

    private void setTrackInfoReady(boolean ready) {
        if (trackSelector instanceof MappingTrackSelector) {
            ((MappingTrackSelector) trackSelector).onSourceReady(ready);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePositionMs = getCurrentPosition();
        clockStartedAt = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        notifyState();
        scheduleTick();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        basePositionMs = target;
        clockStartedAt = SystemClock.uptimeMillis();
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPositionDiscontinuity();
        }
        if (state == STATE_ENDED && (durationMs == C.TIME_UNSET || target < durationMs)) {
            setState(STATE_READY);
        } else if (state == STATE_READY && durationMs != C.TIME_UNSET && target >= durationMs) {
            setState(STATE_ENDED);
        }
    }

    @Override
    public long getCurrentPosition() {
        long position = basePositionMs;
        // The position comes from the uptime clock, not from rendered media: it grows only while
        // READY with playWhenReady, and it is capped at a known duration.
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.uptimeMillis() - clockStartedAt;
        }
        return durationMs != C.TIME_UNSET ? Math.min(position, durationMs) : position;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return state != STATE_IDLE && durationMs != C.TIME_UNSET;
    }

    @Override
    public void stop() {
        prepareGeneration++;
        basePositionMs = getCurrentPosition();
        handler.removeCallbacks(tick);
        setTrackInfoReady(false);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        released = true;
        listeners.clear();
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        notifyState();
        scheduleTick();
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        if (state == STATE_READY && playWhenReady) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void notifyState() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyLoading(boolean loading) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onLoadingChanged(loading);
        }
    }
}
