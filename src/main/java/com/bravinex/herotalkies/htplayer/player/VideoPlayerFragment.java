/*
 * Plays a single video item with ExoPlayer inside a support Fragment and adds D-pad-friendly
 * controls for seeking, stepping through a list of items and previewing neighbour thumbnails.
 * onCreateView reads the item, content type, list size, index and resume point from saved state or
 * the arguments, then wires the control views. createPlayer builds the track selector, event
 * logger and SimpleExoPlayer, then calls preparePlayback, which asks VideoSourceSelector for a URL
 * and prepares an HLS or extractor source, merged with a WebVTT subtitle track when allowed.
 * Lifecycle methods create and release the player by SDK level, keeping the position in
 * savedPosition so the next preparation can seek back to it. Index changes go out through
 * PlayerListener, and the host hands the new item back through setContent, which rebuilds the
 * player.
 */
package com.bravinex.herotalkies.htplayer.player;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Video2;

import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.bravinex.herotalkies.htplayer.EventLogger;
import com.bravinex.herotalkies.htplayer.R;
import com.bravinex.herotalkies.htplayer.VideoSourceSelector;
import com.bravinex.herotalkies.htplayer.logs.BufferingTracker;
import com.bravinex.herotalkies.htplayer.logs.PositionProvider;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class VideoPlayerFragment extends Fragment implements
        View.OnClickListener,
        ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener {

    /**
     * One meter is shared by every instance and by both the data source factory and the adaptive
     * track selection, so download speeds measured while loading drive the quality the selector
     * picks.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final CookieManager cookieManager;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them;
        // onCreateView installs this manager as the process-wide default handler.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Preview panels for the neighbouring items; updateThumbnails fills them and the focus
     * listeners on the prev and next buttons show or hide the layouts.
     */
    private ImageView nextThumbImage;
    private ImageView prevThumbImage;
    private RelativeLayout nextThumbLayout;
    private RelativeLayout prevThumbLayout;
    private TextView nextThumbTitle;
    private TextView prevThumbTitle;

    public SimpleExoPlayerView playerView;
    private View prevButton;
    private View nextButton;
    private View playButton;
    private View rewindButton;
    private View fastForwardButton;
    private View qualityButton;
    private Button fastForwardFiveButton;
    private Button rewindFiveButton;
    private DefaultTimeBar progressBar;

    /**
     * Quality picker tied to the current track selector; a new one is built with every new player
     * in createPlayer.
     */
    private TrackSelectionDialog trackSelectionDialog;

    /**
     * Null while released; only createPlayer and releasePlayer assign it, so methods reached while
     * released must check it.
     */
    public SimpleExoPlayer player;

    private Handler handler;

    /**
     * Built once per view in onCreateView and reused by every media source, the subtitle source
     * included.
     */
    private DataSource.Factory dataSourceFactory;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    /**
     * Track groups already checked for device support in onTracksChanged, so the warnings run once
     * per new set; reset to null with each new player.
     */
    private TrackGroupArray lastTrackGroups;

    /**
     * Set by onPlayerError and cleared after each successful prepare; while set,
     * onPositionDiscontinuity keeps savedPosition current.
     */
    private boolean errorPending = false;

    private Video2 content;

    /**
     * Compared case-insensitively with "LIVETV" to choose the skip length, the visibility of the
     * skip buttons and how thumbnails are shown.
     */
    private String contentType;
    /**
     * Seconds from the arguments; preparePlayback turns it into milliseconds for one seek and then
     * stores -1 so it is not applied again.
     */
    private int resumePosition;


    /**
     * Zero-based index of the shown item within a list of totalCount items.
     */
    int currentIndex = 0;
    /**
     * Zero means the item is not part of a list, so onCreateView hides the prev and next buttons.
     */
    private int totalCount = 0;

    /**
     * Static, so it reads from whichever fragment ran onCreateView last; it reports 0 while that
     * fragment's player is released.
     */
    public static PositionProvider positionProvider;
    /**
     * Playback position in milliseconds to restore on the next prepare; -1 means none.
     */
    private long savedPosition = -1L;

    private PlayerListener listener = null;

    /**
     * Uses the same Bundle keys that onSaveInstanceState writes, so onCreateView reads fresh
     * arguments and restored state with one code path; startAt is in seconds and position is the
     * list index.
     */
    public static VideoPlayerFragment newInstance(Video2 content, int startAt,
                                                  int totalCount, int position, String contentType) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("videoContentDetail", content);
        bundle.putInt("resume_at", startAt);
        bundle.putString("content_type", contentType);
        bundle.putInt("total_count", totalCount);
        bundle.putInt("current_position", position);
        videoPlayerFragment.setArguments(bundle);
        return videoPlayerFragment;
    }

    /**
     * The live position is used while a player exists: 125000 ms in a seekable window is saved as
     * 125000, while a non-seekable window such as a live stream saves -1. Once the player is
     * released, the value stored by releasePlayer is written instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("videoContentDetail", content);
        if (contentType != null)
            outState.putString("content_type", contentType);
        outState.putInt("total_count", totalCount);
        outState.putInt("current_position", currentIndex);
        outState.putInt("resume_at", resumePosition);
        outState.putLong("saved_position", player != null
                ? (player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : -1L)
                : savedPosition);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Passing true attaches the shared bandwidth meter, so loads through this factory feed the
        // bitrate estimate used by track selection.
        dataSourceFactory = createDataSourceFactory(true);
        handler = new Handler();

        // Reference comparison installs the manager only when another handler, or none, is the
        // current default.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        // Inflated without attaching, so the container only supplies layout parameters.
        View view = inflater.inflate(R.layout.amazon_exo_player_fragment, container, false);

        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the fragment arguments. onSaveInstanceState writes
        // "resume_at" as -1 once it has been used, so after a restore a seconds-based seek happens
        // only if it had not happened yet.
        Bundle data = savedInstanceState != null ? savedInstanceState : this.getArguments();

        content = data.getParcelable("videoContentDetail");
        resumePosition = data.getInt("resume_at");
        contentType = data.getString("content_type");
        totalCount = data.getInt("total_count");
        currentIndex = data.getInt("current_position");
        // Only restored state carries a saved position; fresh arguments leave savedPosition at -1.
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getLong("saved_position", -1L);
        }

        playerView = view.findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Requesting focus here makes the player view the first target for remote or D-pad keys.
        playerView.requestFocus();

        // Records the control that last gained focus in focusedView; shared by play, rewind,
        // fast-forward and the two skip buttons.
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    focusedView = view;
                }
            }
        };

        prevButton = playerView.findViewById(R.id.custom_exo_prev);
        nextButton = playerView.findViewById(R.id.custom_exo_next);
        playButton = playerView.findViewById(R.id.exo_play);

        rewindFiveButton = playerView.findViewById(R.id.custom_exo_rew_five);
        fastForwardFiveButton = playerView.findViewById(R.id.custom_exo_ffwd_five);
        // The labels' arrows are Font Awesome glyphs.
        Typeface fontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        rewindFiveButton.setTypeface(fontAwesome);
        fastForwardFiveButton.setTypeface(fontAwesome);
        rewindFiveButton.setOnClickListener(this);
        rewindFiveButton.setOnFocusChangeListener(focusChangeListener);
        fastForwardFiveButton.setOnClickListener(this);
        fastForwardFiveButton.setOnFocusChangeListener(focusChangeListener);

        qualityButton = playerView.findViewById(R.id.custom_exo_quality);
        progressBar = playerView.findViewById(R.id.exo_progress);
        // With the time bar not focusable, D-pad navigation moves between the buttons and never
        // stops on the bar.
        progressBar.setFocusable(false);
        qualityButton.setOnClickListener(this);
        // Hidden, but its click handler stays wired, so showing it again is enough to reach the
        // quality dialog.
        qualityButton.setVisibility(View.GONE);
        playButton.setOnFocusChangeListener(focusChangeListener);

        rewindButton = playerView.findViewById(R.id.custom_exo_rew);
        rewindButton.setOnFocusChangeListener(focusChangeListener);

        fastForwardButton = playerView.findViewById(R.id.custom_exo_ffwd);
        rewindButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        fastForwardButton.setOnFocusChangeListener(focusChangeListener);

        prevThumbLayout = view.findViewById(R.id.rlNextThumb);
        nextThumbLayout = view.findViewById(R.id.rlPrevThumb);
        nextThumbImage = view.findViewById(R.id.tv_nextThumbImage);
        prevThumbImage = view.findViewById(R.id.tv_prevThumbImage);
        nextThumbTitle = view.findViewById(R.id.tvNextThumbTitle);
        prevThumbTitle = view.findViewById(R.id.tvPrevThumbTitle);


        // On API 23 and below the player lives from here until onPause; above 23, onStart creates
        // it and onStop releases it. onResume finds the player already present in both cases and
        // does nothing.
        if (Util.SDK_INT <= 23) {
            createPlayer();
        }

        // With a list, prev and next are dimmed or enabled from the current index; without one
        // they are hidden.
        if (totalCount > 0) {
            updateNavigationButtons();
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // prevThumbLayout holds the rlNextThumb view and nextThumbLayout holds rlPrevThumb, so
        // focusing next shows the next-item preview; losing focus hides both panels.
        nextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    prevThumbLayout.setVisibility(View.VISIBLE);
                    nextThumbLayout.setVisibility(View.GONE);
                } else {
                    prevThumbLayout.setVisibility(View.GONE);
                    nextThumbLayout.setVisibility(View.GONE);
                }
            }
        });

        positionProvider = new PositionProvider() {
            @Override
            public long getPosition() {
                // Reads the player field at call time, so the value follows player recreation and
                // falls back to 0 while released.
                return player != null ? player.getCurrentPosition() : 0;
            }
        };


        // Focusing prev shows nextThumbLayout, which holds the rlPrevThumb view; losing focus
        // hides both panels.
        prevButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    nextThumbLayout.setVisibility(View.VISIBLE);
                    prevThumbLayout.setVisibility(View.GONE);
                } else {
                    prevThumbLayout.setVisibility(View.GONE);
                    nextThumbLayout.setVisibility(View.GONE);
                }
            }
        });
        // The listener is null here unless setListener ran before the view was created.
        if (listener != null) {
            listener.onNavigationChanged(hasPrevious(), hasNext());
        }
        // The skip buttons appear for live TV and for items that are not sub-content; their labels
        // are set later in updateLiveControls.
        if (contentType.equalsIgnoreCase("LIVETV") || !content.isSubContent()) {
            fastForwardFiveButton.setVisibility(View.VISIBLE);
            rewindFiveButton.setVisibility(View.VISIBLE);
        } else {
            fastForwardFiveButton.setVisibility(View.GONE);
            rewindFiveButton.setVisibility(View.GONE);
        }
        return view;
    }


    public void preparePlayback(final Video2 video) {
        // Preparation is asynchronous: nothing is prepared until VideoSourceSelector calls back
        // with a URL and delivery type, and the sound preference is passed along to that choice.
        VideoSourceSelector.chooseSource(getActivity(), video, isSoundEnabled(), contentType, new VideoSourceSelector.SourceCallback() {
            @Override
            public void onSourceChosen(String url, DeliveryType deliveryType) {

                Source source = new Source(url, deliveryType);

                Uri[] uris = {Uri.parse(source.getUrl())};

                // ExoPlayer's helper returns true when it had to ask for storage permission for a
                // local file URI; in that case this callback prepares nothing.
                if (!Util.maybeRequestReadExternalStoragePermission(VideoPlayerFragment.this.getActivity(), uris)) {
                    MediaSource[] mediaSources = new MediaSource[uris.length];

                    boolean needNewPlayer = false;
                    // The URI array always has one element here, so the concatenating branch below
                    // is never taken.
                    for (int i = 0; i < uris.length; i++) {
                        // HLS streams get a playlist-aware source; every other delivery type is
                        // read through the default container extractors.
                        if (source.getDeliveryType() == DeliveryType.HLS) {
                            mediaSources[i] = new HlsMediaSource(uris[i],
                                    VideoPlayerFragment.this.dataSourceFactory,
                                    VideoPlayerFragment.this.handler,
                                    VideoPlayerFragment.this.eventLogger);
                        } else {
                            mediaSources[i] = new ExtractorMediaSource(uris[i],
                                    VideoPlayerFragment.this.dataSourceFactory,
                                    new DefaultExtractorsFactory(),
                                    VideoPlayerFragment.this.handler,
                                    VideoPlayerFragment.this.eventLogger);
                        }

                    }
                    MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] :
                            new ConcatenatingMediaSource(mediaSources);

                    // Seeks are issued before prepare. A resume value of 90 becomes a seek to
                    // 90000 ms and is then set to -1, so a later re-prepare falls back to
                    // savedPosition instead.
                    if (resumePosition > 0) {
                        resumePosition = resumePosition * 1000;
                        VideoPlayerFragment.this.player.seekTo(resumePosition);
                        resumePosition = -1;
                        needNewPlayer = true;
                    } else if (savedPosition > 0) {
                        VideoPlayerFragment.this.player.seekTo(savedPosition);
                        needNewPlayer = true;
                    }
                    // Subtitles need all four: main content, the user's caption preference, a
                    // loaded SDK config and subtitles enabled in that config. The WebVTT track is
                    // tagged English with unknown duration and merged so it plays alongside the
                    // video.
                    if (video.isMainContent() && isSubtitleEnabled() && HerotalkiesSdk.getInstance().dataStore.config != null && HerotalkiesSdk.getInstance().dataStore.config.isSubtitlesEnabled()) {
                        Format subtitleFormat = Format.createTextSampleFormat(null, "text/vtt", -1, "en");
                        MediaSource subtitleSource = new SingleSampleMediaSource(Uri.parse(video.subtitleVttUrl),
                                dataSourceFactory, subtitleFormat, C.TIME_UNSET);
                        mediaSource = new MergingMediaSource(mediaSource, subtitleSource);
                    }
                    // needNewPlayer is true only when one of the seeks above ran; the position is
                    // reset only when it did not, so that seek is kept.
                    player.prepare(mediaSource, !needNewPlayer, false);
                    // A successful prepare ends the error state, so later position jumps no longer
                    // overwrite savedPosition.
                    errorPending = false;
                    VideoPlayerFragment.this.updateButtonStates();

                }
            }
        });
    }

    private DataSource.Factory createDataSourceFactory(boolean listener) {
        // true passes the shared meter and false passes null, so loads through the resulting
        // factory are not measured.
        return buildDataSourceFactory(listener ? bandwidthMeter : null);
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter
                                                             bandwidthMeter) {
        // DefaultDataSourceFactory serves local schemes such as file and asset URIs itself and
        // hands http and https to the HTTP factory built below.
        return new DefaultDataSourceFactory(getContext(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter
                                                                     bandwidthMeter) {
        // The user agent combines the application's name and version with the given label.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), "ExoPlayerDemo"),
                bandwidthMeter);
    }


    /**
     * Paired with onStop: above API 23 the player exists while the fragment is started, not only
     * while resumed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            createPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates the player only when it was released, for example through onPause or
        // pauseIfNeeded. A player that still exists is left as it is, so its content is not
        // prepared a second time.
        if (player == null) {
            createPlayer();
        }
    }

    /**
     * Paired with the creation in onCreateView for API 23 and below.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * Releases whatever the SDK level is; releasePlayer does nothing when the player is already
     * gone.
     */
    @Override
    public void onDestroyView() {
        releasePlayer();
        super.onDestroyView();
    }

    /**
     * Mirrors onPause for hosts that drive the fragment by hand: only API 23 and below release the
     * player, newer levels keep it running.
     */
    public void pauseIfNeeded() {
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    /**
     * Mirrors onResume: creates and prepares a player only when none exists.
     */
    public void resumeIfNeeded() {
        if (player == null) {
            createPlayer();
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks are ignored while the player is released. Prev and next stop playback and only move
     * the index; the new item is loaded when the host answers onItemChanged with setContent.
     * Rewind and fast-forward move 30 seconds.
     */
    @Override
    public void onClick(View view) {
        if (player != null) {
            if (nextButton == view) {
                player.stop();
                playNext();
            } else if (prevButton == view) {
                player.stop();
                playPrevious();
            } else if (rewindButton == view) {
                seekBackward(30000L);
            } else if (fastForwardButton == view) {
                seekForward(30000L);
            } else if (qualityButton == view) {
                // The dialog opens only once tracks are mapped, and it lists renderer index 0.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    trackSelectionDialog.showDialog(getActivity(), "Select preferred Video quality",
                            trackSelector.getCurrentMappedTrackInfo(), 0);
                }
            } else if (fastForwardFiveButton == view) {
                // Live TV skips 3 minutes (180000 ms); anything else skips 5 minutes (300000 ms).
                long fastForwardDelta = contentType.equalsIgnoreCase("LIVETV") ? 3 * 60000 : 5 * 60000;
                seekForward(fastForwardDelta);
            } else if (rewindFiveButton == view) {
                long rewindDelta = contentType.equalsIgnoreCase("LIVETV") ? 3 * 60000 : 5 * 60000;
                seekBackward(rewindDelta);
            }
        }
    }

    /*
    * Seeks backward from the current playback position.
    *
    * @param milliseconds time in milliseconds
    * */
    public void seekBackward(long milliseconds) {
        // At 100000 ms a 30000 ms step targets 70000 ms; the target is passed to the player
        // without bounding here.
        long backTime = player.getCurrentPosition() - milliseconds;
        player.seekTo(backTime);
    }

    /*
    * Seeks forward from the current playback position.
    *
    * @param milliseconds time in milliseconds
    * */
    public void seekForward(long milliseconds) {
        // At 100000 ms a 30000 ms step targets 130000 ms; the target is passed to the player
        // without bounding here.
        long fwdTime = player.getCurrentPosition() + milliseconds;
        player.seekTo(fwdTime);
    }

    private void playPrevious() {
        // The index moves only when a previous item exists; the listener then gets the new index
        // and fresh navigation flags, while loading is left to the host.
        if (hasPrevious()) {
            --currentIndex;
            if (totalCount != 0 && totalCount > currentIndex) {
                if (listener != null) {
                    listener.onItemChanged(currentIndex);
                    listener.onNavigationChanged(hasPrevious(), hasNext());
                }
            }
        }
    }

    private void playNext() {
        // With totalCount 5 and index 3, hasNext holds (3 < 4), the index becomes 4 and the
        // reported flags are previous true, next false.
        if (hasNext()) {
            ++currentIndex;
            if (totalCount != 0 && totalCount - 1 >= currentIndex) {
                if (listener != null) {
                    listener.onItemChanged(currentIndex);
                    listener.onNavigationChanged(hasPrevious(), hasNext());
                }
            }
        }
    }

    private boolean hasNext() {
        // With totalCount 0 this compares against -1 and is always false.
        return currentIndex < totalCount - 1;
    }

    private boolean hasPrevious() {
        return currentIndex > 0;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Every visibility change reaches the listener as shown or hidden; subtitles sit at 20%
        // bottom padding while the controls show and at 8% otherwise.
        if (visibility == View.VISIBLE && listener != null) {
            listener.onControlsShown();
        } else if (listener != null) {
            listener.onControlsHidden();
        }
        if (playerView.getSubtitleView() != null) {
            if (visibility == View.VISIBLE) {
                playerView.getSubtitleView().setBottomPaddingFraction(.2f);
            } else {
                playerView.getSubtitleView().setBottomPaddingFraction(.08f);
            }
        }
    }

    // Creates the player if needed and starts preparing the current content
    private void createPlayer() {
        // Always ends in preparePlayback, so a call with a live player re-prepares the current
        // item on it, which is how onPlayerError recovers from a stale live window. A new player
        // gets a fresh selector, quality dialog and logger because releasePlayer drops them.
        boolean needNewPlayer = player == null;

        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            this.trackSelectionDialog = new TrackSelectionDialog(this.trackSelector, trackSelectionFactory);
            lastTrackGroups = null;
            eventLogger = new EventLogger(trackSelector);
            player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this.getActivity(),
                    null, 2), trackSelector);
            // The fragment and the event logger both receive state changes, and the logger also
            // gets audio, video and metadata callbacks.
            player.addListener(this);
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setMetadataOutput(eventLogger);
            playerView.setPlayer(player);
            // Playback starts on its own as soon as the first preparation is ready.
            player.setPlayWhenReady(true);
        }

        preparePlayback(content);
    }

    private void releasePlayer() {
        // The position is saved before release because savePosition reads it from the player. The
        // selector and logger are dropped with it, and createPlayer rebuilds them.
        if (player != null) {
            savePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    private void savePosition() {
        // Positions are clamped to 0 or more; a non-seekable window stores -1 so the next prepare
        // does not seek.
        savedPosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : -1L;
    }

    private void clearSavedPosition() {
        savedPosition = -1L;
    }

    // Player.EventListener implementation
    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A finished item auto-advances through playNext, which only notifies the listener, so the
        // next item plays once the host calls setContent.
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                onPlaybackReady();
                break;
            case ExoPlayer.STATE_ENDED:
                onPlaybackReady();
                // Automatically play next if available;
                if (hasNext()) {
                    playNext();
                }
                break;
            case ExoPlayer.STATE_BUFFERING:
            case ExoPlayer.STATE_IDLE:
            default:
                // Do nothing.
                break;
        }
        updateButtonStates();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do Nothing.
    }

    @Override
    public void onPositionDiscontinuity() {
        // Only while an error is pending, so the position reached after the failure is kept for
        // the next prepare.
        if (errorPending) {
            savePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do Nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        // Each error is reported to BufferingTracker before it is classified.
        BufferingTracker.getInstance().reportError(e);
        // A message is built only for renderer failures caused by decoder initialization; every
        // other error leaves errorString null and shows no text.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = "Unable to query device decoders";
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = "This device does not provide a secure decoder for " + decoderInitializationException.mimeType;
                    } else {
                        errorString = "This device does not provide a decoder for " + decoderInitializationException.mimeType;
                    }
                } else {
                    errorString = "Unable to instantiate decoder " + decoderInitializationException.decoderName;
                }
            }
        }
        if (errorString != null) {
            showError(errorString);
        }
        errorPending = true;
        // Behind the live window the saved position is discarded and the existing player is
        // prepared again, so playback resets to the default position unless a resume seek is still
        // pending. For other errors the position is kept for the next prepare.
        if (isBehindLiveWindow(e)) {
            clearSavedPosition();
            createPlayer();
        } else {
            savePosition();
            updateButtonStates();
            onPlaybackReady();
        }
    }

    @Override
    @SuppressWarnings("ReferenceEquality")
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateButtonStates();
        // Reference comparison, so the support checks run only when the player reports a new track
        // group array.
        if (trackGroups != lastTrackGroups) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showError("Video Not supported by this device!");
                }
                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showError("Audio Not supported by this device!");
                }
            }
            lastTrackGroups = trackGroups;
        }
    }

    /*
    * Update playback controls
    * */
    private void updateButtonStates() {
        // Returns early while released, because trackSelector is dropped together with the player.
        if (player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {

        }
    }

    private void onPlaybackReady() {
    }


    private void showError(String error) {
    }

    /*
    * This method is used to identify BehindLiveWindowException
    * */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors are searched; the cause chain is walked so a
        // BehindLiveWindowException wrapped at any depth still counts.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Shows the playback controls.
     */
    public void showControls() {
        playerView.showController();
    }

    /*
    * Shows the controls and passes the media key event to the player view.
    *
    * @param keyEvent the key event
    * */
    public boolean handleMediaKey(KeyEvent keyEvent) {
        // The controller is shown before dispatch so any media key also reveals the controls; the
        // return value says whether the player view handled the key.
        playerView.showController();
        return playerView.dispatchMediaKeyEvent(keyEvent);
    }

    /*
    * This Method return the Current Position Time of Player
    *
    * return The Current Position time in milliseconds
    * */
    public long getCurrentPosition() {
        // Returns 0 while the player is released.
        return player != null ? player.getCurrentPosition() : 0;
    }

    public SimpleExoPlayerView getPlayerView() {
        return playerView;
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    public void pausePlayback() {
        // Pausing clears play-when-ready but keeps the player and its buffer, so resumePlayback
        // continues from the same point.
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    public void setControlsEnabled(boolean enabled) {
    }

    public void resumePlayback() {
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    public void setLiveMode(boolean liveMode) {
        // Live mode hides the timeline, position, duration and 30-second buttons and shows the
        // live indicator; leaving it reverses each of these.
        if (liveMode) {
            playerView.findViewById(R.id.exo_progress).setVisibility(View.GONE);
            playerView.findViewById(R.id.live_indicator).setVisibility(View.VISIBLE);
            playerView.findViewById(R.id.exo_position).setVisibility(View.GONE);
            playerView.findViewById(R.id.exo_duration).setVisibility(View.GONE);
            rewindButton.setVisibility(View.GONE);
            fastForwardButton.setVisibility(View.GONE);
        } else {
            playerView.findViewById(R.id.exo_progress).setVisibility(View.VISIBLE);
            playerView.findViewById(R.id.live_indicator).setVisibility(View.GONE);
            playerView.findViewById(R.id.exo_position).setVisibility(View.VISIBLE);
            playerView.findViewById(R.id.exo_duration).setVisibility(View.VISIBLE);
            rewindButton.setVisibility(View.VISIBLE);
            fastForwardButton.setVisibility(View.VISIBLE);
        }
        updateLiveControls(liveMode);
    }

    private void updateLiveControls(boolean liveMode) {
        // In live mode both skip buttons are hidden. Otherwise they use the same condition as
        // onCreateView and are given their glyph-and-"3 min" labels here.
        if (liveMode) {
            fastForwardFiveButton.setVisibility(View.GONE);
            rewindFiveButton.setVisibility(View.GONE);
        } else {
            if (contentType.equalsIgnoreCase("LIVETV") || !content.isSubContent()) {
                fastForwardFiveButton.setVisibility(View.VISIBLE);
                fastForwardFiveButton.setText(Html.fromHtml("&#xf04e; 3 min"));
                rewindFiveButton.setVisibility(View.VISIBLE);
                rewindFiveButton.setText(Html.fromHtml("3 min &#xf04a;"));
            } else {
                fastForwardFiveButton.setVisibility(View.GONE);
                rewindFiveButton.setVisibility(View.GONE);
            }
        }
    }

    public void setContent(Video2 content, int index) {
        // The index is set first so the navigation flags and button states match the new item. The
        // release stores a position that clearSavedPosition then discards, so the new item starts
        // from its beginning on a brand new player.
        this.currentIndex = index;
        listener.onNavigationChanged(hasPrevious(), hasNext());
        this.content = content;
        updateNavigationButtons();
        releasePlayer();
        clearSavedPosition();
        createPlayer();
    }

    private void updateNavigationButtons() {
        // An unavailable direction is dimmed to 30% opacity and made unfocusable so the D-pad
        // cannot land on it.
        if (hasPrevious()) {
            prevButton.setAlpha(1.0f);
            prevButton.setFocusable(true);
        } else {
            prevButton.setAlpha(0.3f);
            prevButton.setFocusable(false);
        }

        if (hasNext()) {
            nextButton.setAlpha(1.0f);
            nextButton.setFocusable(true);
        } else {
            nextButton.setAlpha(0.3f);
            nextButton.setFocusable(false);
        }
    }

    public void updateThumbnails(String prevThumb, String prevTitle, String nextThumb, String nextTitle) {
        // Images load through Glide only for neighbours that exist. For live TV the titles are
        // blanked and images are fit-centred; the dimming and focus rules match
        // updateNavigationButtons.
        if (hasNext()) {
            nextButton.setFocusable(true);
            Glide.with(getActivity()).load(nextThumb).into(nextThumbImage);
            if(contentType.equalsIgnoreCase("LIVETV")){
                nextTitle = "";
                nextThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            nextThumbTitle.setText(nextTitle);
            nextButton.setAlpha(1.0f);
        } else {
            nextButton.setFocusable(false);
            nextButton.setAlpha(0.3f);
        }
        if (hasPrevious()) {
            prevButton.setFocusable(true);
            Glide.with(getActivity()).load(prevThumb).into(prevThumbImage);
            if(contentType.equalsIgnoreCase("LIVETV")){
                prevTitle = "";
                prevThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            prevThumbTitle.setText(prevTitle);
            prevButton.setAlpha(1.0f);
        } else {
            prevButton.setFocusable(false);
            prevButton.setAlpha(0.3f);
        }
    }

    /**
     * Last control to gain focus, recorded by the shared focus listener from onCreateView.
     */
    View focusedView = null;

    /******
     * Reads the subtitles preference.
     ***/
    public boolean isSubtitleEnabled() {
        // The "pref_cc" key defaults to false when it has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).getBoolean("pref_cc", false);
    }

    /******
     * Reads the sound preference.
     ***/
    public boolean isSoundEnabled() {
        // The "pref_sound" key defaults to false; preparePlayback passes it to
        // VideoSourceSelector.
        return PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext()).getBoolean("pref_sound", false);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * onItemChanged and onNavigationChanged come from playPrevious and playNext, including
     * auto-advance at the end of an item, and onNavigationChanged also comes from onCreateView and
     * setContent; the controls callbacks come from onVisibilityChange.
     */
    public interface PlayerListener {
        void onItemChanged(int newPosition);

        void onNavigationChanged(boolean hasPrevious, boolean hasNext);

        void onControlsShown();

        void onControlsHidden();
    }
}
