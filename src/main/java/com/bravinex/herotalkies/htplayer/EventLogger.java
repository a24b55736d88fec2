/*
 * Implements the listener interfaces of the player, the renderers, metadata and both kinds of
 * media source, and logs only the player events it overrides, each prefixed by minutes and seconds
 * since construction. On a tracks change it asks the track selector given at construction for its
 * current mapping and reduces the video and audio support levels to words. stateName and
 * supportName turn ExoPlayer constants into readable text.
 */
package com.bravinex.herotalkies.htplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import common.logging.Logger;

/**
 * Logs what VideoPlayerFragment's ExoPlayer does: state changes, errors, discontinuities and, for
 * each new set of tracks, how well the device supports the video and audio tracks the track
 * selector mapped. It is also handed to the player and the media sources as their debug listener.
 */
public class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataOutput, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener {

    private final MappingTrackSelector trackSelector;
    /**
     * Wall-clock time at construction, the zero point for every timestamp this logger writes.
     */
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        startTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.debug("[" + sessionTime() + "] loading " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.debug("[" + sessionTime() + "] state " + playWhenReady + ", " + stateName(playbackState));
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Logger.debug("[" + sessionTime() + "] repeat mode " + repeatMode);
    }

    @Override
    public void onPositionDiscontinuity() {
        Logger.debug("[" + sessionTime() + "] position discontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Logger.debug("[" + sessionTime() + "] playback parameters changed");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Logger.debug("[" + sessionTime() + "] timeline changed");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.error(error, "[" + sessionTime() + "] player error");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The support levels come from the selector's current mapping, not from the arguments
        // passed in.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // The selector has no mapping until it has made a selection, so this case is logged and
        // skipped.
        if (info == null) {
            Logger.debug("[" + sessionTime() + "] tracks changed, none mapped");
            return;
        }
        Logger.debug("[" + sessionTime() + "] tracks changed: video "
                + supportName(info.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)) + ", audio "
                + supportName(info.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)));
    }

    private String sessionTime() {
        // Whole seconds since construction as m:ss, e.g. 125000 ms gives 125 s, then 125 / 60 = 2
        // and 125 % 60 = 5, logged as "2:05".
        long seconds = (System.currentTimeMillis() - startTimeMs) / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static String stateName(int state) {
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "buffering";
            case ExoPlayer.STATE_ENDED:
                return "ended";
            case ExoPlayer.STATE_IDLE:
                return "idle";
            case ExoPlayer.STATE_READY:
                return "ready";
            default:
                // Any value outside the four known states is logged as "?".
                return "?";
        }
    }

    private static String supportName(int support) {
        switch (support) {
            case MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS:
                return "no tracks";
            case MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS:
                return "unsupported";
            case MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS:
                return "exceeds capabilities";
            default:
                // Every other value, including full support, is reported as playable.
                return "playable";
        }
    }
}
