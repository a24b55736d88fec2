/*
 * Plays one HLS stream from a playlist inside a Brightcove video view, forwards the player's
 * events to a PlaybackListener, and tracks previous/next navigation by a zero-based index.
 * newInstance packs the item, a resume point in seconds and a content type into the arguments.
 * onCreateView reads them (or saved state), sets up captions and analytics, registers event
 * handlers, then loads, starts and, if asked, seeks to the resume point. The navigation buttons
 * and auto-advance only move currentIndex and report it through onItemChanged; switchVideo is what
 * replaces the playing stream. currentIndex and playlistSize together decide which buttons are
 * enabled, and the static positionProvider reads whichever view was created last.
 */
package com.bravinex.herotalkies.htplayer.player;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.model.Video2;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.BrightcoveCaptionStyle;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.management.BrightcoveClosedCaptioningManager;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.buttons.FastForwardButtonController;
import com.brightcove.player.mediacontroller.buttons.RewindButtonController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcovePlayerFragment;
import com.google.android.exoplayer.BehindLiveWindowException;
import com.bravinex.herotalkies.htplayer.R;
import com.bravinex.herotalkies.htplayer.logs.BufferingTracker;
import com.bravinex.herotalkies.htplayer.logs.PositionProvider;
import com.bravinex.herotalkies.htplayer.widget.HTBaseVideoView;
import com.bravinex.herotalkies.htplayer.widget.NextVideoButtonController;
import com.bravinex.herotalkies.htplayer.widget.PreviousVideoButtonController;

/**
 * A Brightcove player fragment whose baseVideoView comes from this fragment's own layout, not from
 * the base class.
 */
public class VideoPlayerFragment2 extends BrightcovePlayerFragment {

    public ProgressBar progressBar;
    public ImageView actionsIcon;

    private Video2 contentDetail;
    private String contentType;
    /**
     * Resume point in seconds; it is multiplied by 1000 when seeking and reset to 0 once the seek
     * is done.
     */
    private int resumeAt;
    private PlaybackListener listener = null;

    /**
     * Zero-based playlist position; it is compared against playlistSize to decide whether previous
     * and next exist.
     */
    int currentIndex = 0;
    /**
     * Static and replaced on every onCreateView, so it always reads the most recently created
     * fragment's view, and returns 0 when that view is null.
     */
    public static PositionProvider positionProvider;
    private View logoView = null;

    /**
     * With the default 0, hasNextVideo is false (0 < -1 fails), and no navigation buttons are
     * built.
     */
    private int playlistSize = 0;

    /**
     * Both controllers are created only in the controlBarCreated handler, and only when
     * playlistSize is above 1.
     */
    NextVideoButtonController nextController;
    PreviousVideoButtonController previousController;

    /**
     * Only stores the value; the enabled state of the buttons is not recalculated here.
     */
    public void setPlaylistSize(int size) {
        playlistSize = size;
    }

    /**
     * The item, resume second and type go into the arguments bundle, but the index and size are
     * set as plain fields, so a fragment recreated by the system starts with both at 0.
     */
    public static VideoPlayerFragment2 newInstance(Video2 contentDetail, int resumeAt, int size, int currentIndex, String type) {
        VideoPlayerFragment2 fragment = new VideoPlayerFragment2();
        Bundle args = new Bundle();
        args.putParcelable("videoContentDetail", contentDetail);
        args.putInt("resume_at", resumeAt);
        args.putString("content_type", type);
        fragment.setCurrentIndex(currentIndex);
        fragment.setPlaylistSize(size);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs after onCreateView in the fragment lifecycle and reassigns the item from the same
     * saved-state key that onCreateView has already read.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("videoContentDetail")) {
            contentDetail = savedInstanceState.getParcelable("videoContentDetail");
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // Assigned before super.onCreateView so the base fragment's setup works with this layout's
        // video view.
        baseVideoView = (BaseVideoView) view.findViewById(R.id.brightcove_video_view);
        super.onCreateView(inflater, container, savedInstanceState);
        // Asks for full-screen mode as soon as the view exists, before any video is loaded.
        baseVideoView.getEventEmitter().emit(EventType.ENTER_FULL_SCREEN);
        progressBar = (ProgressBar) view.findViewById(R.id.pbVideoProgress);
        actionsIcon = (ImageView) view.findViewById(R.id.tv_ivVideoActions);
        Analytics analytics = baseVideoView.getAnalytics();
        analytics.setAccount("YOUR_BRIGHTCOVE_ACCOUNT_ID");
        analytics.setDestination("Android");
        // The source string ends with the device type reported by DeviceInfo for the hosting
        // activity.
        analytics.setSource("bcsdk://com.example.videoplayer." + DeviceInfo.getDeviceType(VideoPlayerFragment2.this.getActivity()));
        Bundle args = getArguments();
        // Falls back to the arguments on first creation. Saved state written by
        // onSaveInstanceState has no resume_at, so after recreation getInt returns 0 and no resume
        // seek happens.
        if (savedInstanceState == null) {
            savedInstanceState = args;
        }
        contentDetail = (Video2) savedInstanceState.getParcelable("videoContentDetail");
        resumeAt = savedInstanceState.getInt("resume_at");
        contentType = savedInstanceState.getString("content_type");

        // A fixed caption style, registered with the closed captioning manager for this context;
        // system caption settings are also imported just after.
        BrightcoveCaptionStyle captionStyle = BrightcoveCaptionStyle.builder()
                .backgroundColor(Color.parseColor("#990f0f0f"))
                .backgroundOpacity(0x990F0F0F)
                .edgeColor(Color.parseColor("#990f0f0f"))
                .foregroundColor(Color.parseColor("#990f0f0f"))
                .foregroundOpacity(0xFFFFFFFF)
                .edgeType(0)
                .windowColor(0)
                .windowOpacity(0)
                .preset(-1)
                .typeface("arial")
                .fontSize("1.0")
                .build();

        BrightcoveClosedCaptioningManager.getInstance(view.getContext()).setStyle(captionStyle);
        baseVideoView.getClosedCaptioningController().setShouldImportSystemSettings(true);

        // Gives the logging code a way to read the playback position without holding this
        // fragment.
        positionProvider = new PositionProvider() {
            @Override
            public long getPosition() {
                return baseVideoView != null ? baseVideoView.getCurrentPosition() : 0;
            }
        };

        // A subtitle track is added only for main content when a config exists and enables
        // subtitles. Whether captions then show depends on the pref_cc preference, which defaults
        // to off.
        if (contentDetail.isMainContent() && (HerotalkiesSdk.getInstance().dataStore.config != null && HerotalkiesSdk.getInstance().dataStore.config.isSubtitlesEnabled())) {
            BrightcoveCaptionFormat captionFormat = BrightcoveCaptionFormat.createCaptionFormat("text/vtt", "en");
            baseVideoView.addSubtitleSource(Uri.parse(contentDetail.subtitleVttUrl), captionFormat);
            baseVideoView.setClosedCaptioningEnabled(isCaptionsEnabled());
        }

        // Lets the shared buffering tracker observe this view; loadVideo later tells it which URL
        // is playing.
        BufferingTracker.getInstance().attach(baseVideoView);

        // reload the stream when playback has fallen behind the live window
        baseVideoView.getEventEmitter().on(EventType.ERROR, new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Only a BehindLiveWindowException found as the cause of the error triggers the
                // reload; other errors are ignored here.
                if (event.properties != null && event.properties.containsKey("error")) {
                    Throwable error = (Throwable) event.properties.get("error");
                    if (error != null && error.getCause() != null && error.getCause() instanceof BehindLiveWindowException) {
                        // Runs 200 ms later on the looper of the thread that handled the event.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first keeps loadVideo, which only adds, from queueing
                                // the same stream twice.
                                baseVideoView.clear();
                                loadVideo();
                                baseVideoView.start();
                            }
                        }, 200);
                    }
                }
            }
        });

        // Control visibility changes are passed on only when a listener is set; the same null
        // check guards every forwarding handler below.
        baseVideoView.getEventEmitter().on(EventType.DID_SHOW_MEDIA_CONTROLS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onControlsShown();
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.DID_HIDE_MEDIA_CONTROLS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onControlsHidden();
                }
            }
        });

        // End of buffering hides the spinner and counts as playback having started.
        baseVideoView.getEventEmitter().on(EventType.BUFFERING_COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onPlaybackStarted();
                }
            }
        });

        // Setting a video hides the spinner even if buffering has not finished.
        baseVideoView.getEventEmitter().on(EventType.DID_SET_VIDEO, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
            }
        });


        // Start of buffering shows the spinner and is reported to the listener as a pause.
        baseVideoView.getEventEmitter().on(EventType.BUFFERING_STARTED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.SEEK_TO, new EventListener() {
            @Override
            public void processEvent(Event event) {

            }
        });

        // PLAY and DID_PLAY both report a start, so the listener can get several onPlaybackStarted
        // calls for one play and should tolerate repeats.
        baseVideoView.getEventEmitter().on(EventType.PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onPlaybackStarted();
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.DID_PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onPlaybackStarted();
                }
            }
        });

        // Pause, stop and their DID_ variants all map to onPlaybackPaused.
        baseVideoView.getEventEmitter().on(EventType.PAUSE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.DID_PAUSE, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.STOP, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.DID_STOP, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
            }
        });

        // Custom event names; each is acted on only when its button is enabled.
        baseVideoView.getEventEmitter().on("playNextVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (nextController.isButtonEnabled()) {
                    playNext();
                }
            }
        });

        baseVideoView.getEventEmitter().on("playPreviousVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (previousController.isButtonEnabled()) {
                    playPrevious();
                }
            }
        });

        // At the end of an item playback advances automatically; on the last item the listener is
        // told playback paused.
        baseVideoView.getEventEmitter().on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (hasNextVideo()) {
                    playNext();
                } else {
                    if (listener != null) {
                        listener.onPlaybackPaused();
                    }
                }
            }
        });
		
        // Control bar setup runs only when the view is an HTBaseVideoView.
        baseVideoView.getEventEmitter().on("controlBarCreated", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (baseVideoView instanceof HTBaseVideoView) {
                    setupControls();

                    HTBaseVideoView htBaseVideoView = (HTBaseVideoView) baseVideoView;

                    // The picture-in-picture button is hidden on API level 24 and above.
                    if (Build.VERSION.SDK_INT >= 24) {
                        ((Button) htBaseVideoView.findViewById(R.id.btEnterIntoPIP)).setVisibility(View.GONE);
                    }

                    if (playlistSize > 1) {
                        // The icon font is loaded from the app's assets each time the control bar
                        // is created.
                        Typeface mFontAwesomeTypeface = Typeface.createFromAsset(
                                getActivity().getAssets(),
                                "fontawesome-webfont.ttf"
                        );
                        nextController = new NextVideoButtonController(getActivity(), baseVideoView, baseVideoView.getBrightcoveMediaController().getBrightcoveControlBar(), mFontAwesomeTypeface);
                        nextController.getButton().setVisibility(View.VISIBLE);

                        previousController = new PreviousVideoButtonController(getActivity(), baseVideoView, baseVideoView.getBrightcoveMediaController().getBrightcoveControlBar(), mFontAwesomeTypeface);
                        previousController.getButton().setVisibility(View.VISIBLE);
                        // Example: with size 3 and index 0, previous is disabled and next is
                        // enabled.
                        if (hasPreviousVideo()) {
							previousController.setButtonEnabled(true);
                        } else {
							previousController.setButtonEnabled(false);
                        }

                        if (hasNextVideo()) {
							nextController.setButtonEnabled(true);
                        } else {
							nextController.setButtonEnabled(false);
                        }

                        htBaseVideoView.setPlaylistControllers(nextController, previousController);
                    }
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.ANY, new EventListener() {
            @Override
            public void processEvent(Event event) {

            }
        });

        // Order matters: the video is added, playback starts, and only then does the resume poll
        // begin, because it waits for isPlaying.
        loadVideo();
        baseVideoView.start();
        if (resumeAt > 0) {
            seekToResumePosition();
        }

        return view;
    }
    
    
    /**
     * Uses the fiveChannelAacHlsV4 URL as an HLS source and records the same URL with the
     * buffering tracker. It adds to the view without clearing it.
     */
    public void loadVideo() {
        BufferingTracker.getInstance().setVideoUrl(contentDetail.fiveChannelAacHlsV4);
        Video video = Video.createVideo(contentDetail.fiveChannelAacHlsV4, DeliveryType.HLS);
        baseVideoView.add(video);
    }
    
    /**
     * Called once the control bar exists, because every view it looks up is part of that bar.
     */
    private void setupControls() {

        // logo hidden for live TV, shown otherwise
        logoView = baseVideoView.findViewById(R.id.ivLogo);
        // The logo is left untouched when there is no content type or no logo view.
        if (contentType != null && logoView != null) {
            if (contentType != null && contentType.equals("LIVETV")) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
            }
        }

        // Tapping the controls area asks the player to show the media controls again.
        final RelativeLayout playerControls = (RelativeLayout) baseVideoView.findViewById(R.id.rlPlayerControls);
        playerControls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseVideoView.getEventEmitter().emit(EventType.SHOW_MEDIA_CONTROLS);
            }
        });
        baseVideoView.getBrightcoveMediaController().getBrightcoveSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and only while a listener is set; the progress value is
                // passed to seekTo as it is, then reported to the listener.
                if (listener != null && fromUser) {
                    baseVideoView.seekTo(progress);
                    baseVideoView.getEventEmitter().emit(EventType.SHOW_MEDIA_CONTROLS);
                    listener.onSeekProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Sets 30000 ms (30 s) relative jumps for fast forward and rewind. Any exception, such as
        // a missing controller or a failed cast, is ignored so setup still finishes.
        try {
            FastForwardButtonController fastForwardButtonController = (FastForwardButtonController) baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id.fast_forward);
            fastForwardButtonController.setSeekDefault(30000);
            fastForwardButtonController.setSeekRelativeEnabled(true);

            RewindButtonController rewindButtonController = (RewindButtonController) baseVideoView.getBrightcoveMediaController().getMediaControlRegistry().getButtonController(R.id.rewind);
            rewindButtonController.setSeekDefault(30000);
            rewindButtonController.setSeekRelativeEnabled(true);
        } catch (Exception e) {
        }
		
    }

    /**
     * Only the index, buttons and spinner change here; loading the new item is left to the
     * listener through onItemChanged. After a step back a later item always exists, so next
     * is enabled unconditionally.
     */
    private void playPrevious() {
        if (hasPreviousVideo()) {
			previousController.onVideoSwitch();
            currentIndex--;
            // The index has already been lowered, so this bounds check guards the updates below.
            if (!(playlistSize == 0 || playlistSize <= currentIndex)) {
                progressBar.setVisibility(View.VISIBLE);
                if (hasPreviousVideo()) {
                    previousController.setButtonEnabled(true);
                } else {
                    previousController.setButtonEnabled(false);
                }
                if (listener != null) {
                    listener.onItemChanged(currentIndex);
                }
                nextController.setButtonEnabled(true);
            }
        }
    }

    /**
     * Example: size 3 and index 1 becomes index 2; hasNextVideo is then false, so next is
     * disabled, the listener gets onItemChanged(2), and previous is enabled.
     */
    private void playNext() {
        if (hasNextVideo()) {
			nextController.onVideoSwitch();

            currentIndex++;

            // Skips the updates when the new index is past the last valid one, or when the size is
            // 0.
            if (!(playlistSize == 0 || (playlistSize - 1) < currentIndex)) {
                progressBar.setVisibility(View.VISIBLE);
                if (hasNextVideo()) {
                    nextController.setButtonEnabled(true);
                } else {
                    nextController.setButtonEnabled(false);
                }

                if (listener != null) {
                    listener.onItemChanged(currentIndex);
                }
                previousController.setButtonEnabled(true);
            }
        }
    }


    /**
     * Saves only the item and content type; the index, size and resume point are not kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (contentDetail != null) {
            outState.putParcelable("videoContentDetail", contentDetail);
        }
        if (contentType != null) {
            outState.putString("content_type", contentType);
        }
    }

    // polls until playback has started, then seeks to the resume position (seconds)
    private void seekToResumePosition() {
        // Checks every 50 ms and reposts itself until playback is running. Example: resumeAt 90
        // seeks to 90000 ms, then resumeAt is cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baseVideoView.isPlaying()) {
                    baseVideoView.seekTo(resumeAt * 1000);
                    resumeAt = 0;
                } else {
                    seekToResumePosition();
                }
            }
        }, 50);
    }

    /**
     * Reads the pref_cc flag from the default shared preferences; false when it has never been
     * set.
     */
    public boolean isCaptionsEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("pref_cc", false);
    }


    /**
     * Updates the index and buttons, hides the spinner, clears the view and plays the new item's
     * HLS stream. Unlike loadVideo, it does not pass the new URL to the buffering tracker.
     */
    public void switchVideo(Video2 detail, int index) {
        currentIndex = index;

        if (hasNextVideo()) {
			nextController.setButtonEnabled(true);
        } else {
			nextController.setButtonEnabled(false);
        }

        if (hasPreviousVideo()) {
			previousController.setButtonEnabled(true);
        } else {
			previousController.setButtonEnabled(false);
        }

        progressBar.setVisibility(View.GONE);

        baseVideoView.clear();
        contentDetail = detail;
        Video video = Video.createVideo(contentDetail.fiveChannelAacHlsV4, DeliveryType.HLS);
        baseVideoView.add(video);
        baseVideoView.start();
    }

    public void setLoadingVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Example: with size 3, indices 0 and 1 have a next item; with size 0 or 1, no index does.
     */
    private boolean hasNextVideo() {
        return (currentIndex < playlistSize - 1);
    }

    private boolean hasPreviousVideo() {
        return (currentIndex > 0);
    }

    public void setCurrentIndex(int value) {
        currentIndex = value;
    }

    /**
     * Pauses only when the player is playing and reports that it can pause.
     */
    public void pausePlayback() {
        if (baseVideoView.isPlaying() && baseVideoView.canPause()) {
            baseVideoView.pause();
        }
    }

    /**
     * Starts only when not already playing, so calling it repeatedly has no extra effect.
     */
    public void resumePlayback() {
        if (!baseVideoView.isPlaying()) {
            baseVideoView.start();
        }
    }

    /**
     * True hides the seek bar, current time, rewind and fast forward and shows the live indicator;
     * false reverses this. Each call sets a new click handler that jumps to the live edge.
     */
    public void setLiveMode(boolean value) {
        baseVideoView.getBrightcoveMediaController().getBrightcoveSeekBar().setVisibility(value ? View.GONE : View.VISIBLE);
        baseVideoView.findViewById(R.id.live_indicator).setVisibility(value ? View.VISIBLE : View.GONE);
        baseVideoView.findViewById(R.id.live_indicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseVideoView.seekToLive();
            }
        });
        baseVideoView.findViewById(R.id.current_time).setVisibility(value ? View.GONE : View.VISIBLE);
        baseVideoView.findViewById(R.id.rewind).setVisibility(value ? View.GONE : View.VISIBLE);
        baseVideoView.findViewById(R.id.fast_forward).setVisibility(value ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the player position, or 0 once the view is gone.
     */
    public int getCurrentPosition() {
        return baseVideoView != null ? baseVideoView.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        if (baseVideoView != null) {
            baseVideoView.stopPlayback();
        }
    }

    /**
     * Callbacks are invoked from the player's event handlers. onPlaybackPaused stands for pause,
     * stop, start of buffering and the end of the last item alike.
     */
    public interface PlaybackListener {
        void onSeekProgress(int progress);

        void onPlaybackPaused();

        void onPlaybackStarted();

        void onControlsHidden();

        void onControlsShown();

        void onItemChanged(int index);
    }

}
