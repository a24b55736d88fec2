/*
 * Hosts a SimpleExoPlayerView and builds a SimpleExoPlayer for it on first use. preparePlayer
 * creates the player, track selector and data source factory once and attaches the player to the
 * view; playVideo calls it, picks an HLS or extractor source from the delivery type and starts
 * playback. onDestroyView releases the player and clears the field, so the next preparePlayer
 * builds a fresh one. playVideo needs the view, so it must follow onCreateView.
 */
package com.bravinex.herotalkies.htplayer.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brightcove.player.media.DeliveryType;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * "Player1 (Exo)" of the TV advanced settings screen: a bare ExoPlayer that plays the stream the
 * user picks there, so the two players can be compared.
 */
public class ExoPlayerFragment extends Fragment {

    /**
     * One static meter shared by every instance, feeding both the HTTP data sources and the
     * adaptive track selection with bandwidth estimates.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private final Handler handler = new Handler();

    public static ExoPlayerFragment newInstance() {
        return new ExoPlayerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        playerView = new SimpleExoPlayerView(getActivity());
        playerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return playerView;
    }

    /**
     * Creates the player once and attaches it to the view; nothing plays until playVideo.
     */
    public void preparePlayer() {
        // Returns at once when a player exists, so repeated calls and calls from playVideo are
        // harmless.
        if (player != null) {
            return;
        }
        // Also kept for playVideo, which builds each media source on this factory.
        dataSourceFactory = new DefaultDataSourceFactory(getContext(), bandwidthMeter,
                new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), "ExoPlayerDemo"), bandwidthMeter));
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getActivity(), null, 2),
                new DefaultTrackSelector(trackSelectionFactory));
        playerView.setPlayer(player);
    }

    /**
     * HLS streams go through HlsMediaSource, anything else (MP4) through ExtractorMediaSource.
     */
    public void playVideo(String url, DeliveryType deliveryType) {
        // Ensures a player exists, so callers need not call preparePlayer first.
        preparePlayer();
        Uri uri = Uri.parse(url);
        MediaSource mediaSource;
        if (deliveryType == DeliveryType.HLS) {
            // The handler goes with a null event listener, so media source events are not reported
            // anywhere.
            mediaSource = new HlsMediaSource(uri, dataSourceFactory, handler, null);
        } else {
            mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), handler, null);
        }
        // Both flags true: playback restarts from the start of the new source and the previous
        // source's state is dropped.
        player.prepare(mediaSource, true, true);
        // Starts as soon as enough is buffered, with no separate play call needed.
        player.setPlayWhenReady(true);
    }

    public void stopPlayback() {
        if (player != null) {
            // stop keeps the player, so a later playVideo can reuse it.
            player.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // Release frees the decoders; clearing the field lets preparePlayer build a new player
        // when the view is recreated.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroyView();
    }
}
