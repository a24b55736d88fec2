/*
 * Plays one item of a list in a Brightcove video view with TV-style controls, and leaves switching
 * items to a host that implements Listener. onCreateView reads the item and list state from the
 * arguments, or from saved state when there is any. It then sets up analytics, captions, error
 * recovery and event handlers on the view, loads the first source and, if needed, schedules a
 * resume seek. The prev/next buttons, completion and loadContent move currentPosition within
 * 0..totalCount-1 and report it through the listener, which is expected to call loadContent with
 * the new item. Live content ("LIVETV") and sub-content get different seek steps, thumbnail
 * styling and control visibility.
 */
package com.bravinex.herotalkies.htplayer.player;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Video2;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.BrightcoveCaptionStyle;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.management.BrightcoveClosedCaptioningManager;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.buttons.FastForwardButtonController;
import com.brightcove.player.mediacontroller.buttons.RewindButtonController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcovePlayerFragment;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer.BehindLiveWindowException;
import com.bravinex.herotalkies.component.BaseApplication;
import com.bravinex.herotalkies.htplayer.R;
import com.bravinex.herotalkies.htplayer.VideoSourceSelector;
import com.bravinex.herotalkies.htplayer.logs.BufferingTracker;
import com.bravinex.herotalkies.htplayer.logs.PositionProvider;
import com.bravinex.herotalkies.htplayer.widget.SeekForwardController;
import com.bravinex.herotalkies.htplayer.widget.SeekRewindController;
import com.bravinex.herotalkies.htplayer.widget.TVBaseVideoView;

import common.logging.Logger;

public class TvVideoFragment extends BrightcovePlayerFragment {

    /**
     * Public key string kept on the class as a constant.
     */
    public static String hlsUrlExtra = "com.bravinex.herotalkies.HLS_URL";
    public ProgressBar progressBar;
    public ImageView videoActionsView;
    public BaseVideoView videoView = null;
    /**
     * Static, so the most recently created fragment replaces it. Other code can read the playhead
     * in milliseconds without holding the fragment, and gets 0 once the view is null.
     */
    public static PositionProvider playbackPositionSource;
    /**
     * Found in controlBarCreated only when totalCount > 1, and null otherwise; updateThumbnails
     * and loadContent use them without a null check.
     */
    Button previousButton, nextButton;
    /**
     * These views come from the activity layout, not the fragment view, and are swapped by button
     * focus so at most one panel shows.
     */
    private RelativeLayout nextThumbLayout, prevThumbLayout;
    private ImageView nextThumbImage, prevThumbImage;
    private TextView nextThumbTitle, prevThumbTitle;
    private String contentType;

    private Video2 contentDetail;
    /**
     * Resume offset in seconds, applied once by seekToResumePosition and then reset to 0.
     */
    private int resumeAt;

    private Listener listener = null;
    /**
     * Zero-based index of the playing item within totalCount items, moved by
     * showNext/PreviousContent and set by loadContent.
     */
    int currentPosition = 0;

    /**
     * Set when the PiP button asks the listener for picture-in-picture, and cleared by the first
     * "didPause" event that restarts playback.
     */
    boolean resumeAfterPip = false;

    private int totalCount = 0;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The argument keys here are the same keys onSaveInstanceState writes, so onCreateView can
     * read either bundle the same way.
     */
    public static TvVideoFragment newInstance(Video2 videoDetail, int resumeAt, int totalCount, int position, String contentType) {
        TvVideoFragment fragmentFirst = new TvVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("videoContentDetail", videoDetail);
        args.putInt("resume_at", resumeAt);
        args.putString("content_type", contentType);
        args.putInt("total_count", totalCount);
        args.putInt("current_position", position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Runs after onCreateView. It re-reads the same parcelable from saved state, so a fresh
     * instance keeps the item taken from the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("videoContentDetail")) {
            contentDetail = savedInstanceState.getParcelable("videoContentDetail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // baseVideoView is the superclass field that BrightcovePlayerFragment works on, so it must
        // be assigned from the inflated layout before super.onCreateView is called.
        View v = inflater.inflate(R.layout.fragment_tvvideo, container, false);
        baseVideoView = (BaseVideoView) v.findViewById(R.id.brightcove_video_view);
        super.onCreateView(inflater, container, savedInstanceState);

        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // A session key starting with "tv" on a device not in television UI mode gets the TV
        // controller layout and TV mode forced. On real TV hardware the layout's default
        // controller stays.
        if (BaseApplication.sessionKey.startsWith("tv") && uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
            baseVideoView.setMediaController(new BrightcoveMediaController(baseVideoView, R.layout.tv_media_controller));
            baseVideoView.getEventEmitter().emit("enterTvMode");
            baseVideoView.getEventEmitter().emit("enterFullScreen");
        }
        baseVideoView.getEventEmitter().emit("enterFullScreen");

        progressBar = (ProgressBar) v.findViewById(R.id.pbVideoProgress);
        videoActionsView = (ImageView) v.findViewById(R.id.tv_ivVideoActions);

        Analytics analytics = baseVideoView.getAnalytics();
        analytics.setAccount("YOUR_BRIGHTCOVE_ACCOUNT_ID");
        analytics.setDestination("Android");
        analytics.setSource("bcsdk://com.bravinex.herotalkies." + DeviceInfo.getDeviceType(getActivity()));

        // Saved state replaces the arguments when present. Because onSaveInstanceState does not
        // store "resume_at", a restored fragment reads 0 and does not seek.
        Bundle extras = getArguments();
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        }

        contentDetail = extras.getParcelable("videoContentDetail");
        resumeAt = extras.getInt("resume_at");
        contentType = extras.getString("content_type");
        totalCount = extras.getInt("total_count");
        currentPosition = extras.getInt("current_position");

        BrightcoveCaptionStyle captionStyle = BrightcoveCaptionStyle.builder()
                .backgroundColor(Color.parseColor("#c00f0f0f"))
                .backgroundOpacity(Color.parseColor("#c00f0f0f"))
                .edgeColor(Color.parseColor("#c00f0f0f"))
                .foregroundColor(Color.parseColor("#c00f0f0f"))
                .foregroundOpacity(Color.parseColor("#000000"))
                .edgeType(0)
                .windowColor(0)
                .windowOpacity(0)
                .preset(-1)
                .typeface("arial")
                .fontSize("1.0")
                .build();

        // The style goes to a caption manager obtained by context. The controller is also told to
        // import system caption settings, so the system choices may override parts of this style.
        BrightcoveClosedCaptioningManager ccManager = BrightcoveClosedCaptioningManager.getInstance(v.getContext());
        ccManager.setStyle(captionStyle);
        baseVideoView.getClosedCaptioningController().setShouldImportSystemSettings(true);

        // Hooks the shared buffering tracker to this view. loadVideo and loadContent later hand it
        // each chosen source URL.
        BufferingTracker.getInstance().attach(baseVideoView);

        baseVideoView.getEventEmitter().on(EventType.ERROR, new EventListener() {
            @Override
            public void processEvent(Event event) {
                // Only errors whose cause is BehindLiveWindowException are handled here; that is
                // ExoPlayer's error when live playback falls behind the available window. Recovery
                // waits 200 ms on the current looper, clears the view, re-chooses the source
                // through loadVideo and starts again. Other errors reach only the logging listener
                // registered below.
                if (event.properties != null && event.properties.containsKey("error")) {
                    Throwable e = (Throwable) event.properties.get("error");
                    if (e != null && e.getCause() != null && e.getCause() instanceof BehindLiveWindowException) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                baseVideoView.clear();
                                loadVideo();
                                baseVideoView.start();
                            }
                        }, 200);
                    }
                }
            }
        });

        playbackPositionSource = new PositionProvider() {
            @Override
            public long getPosition() {
                return baseVideoView != null ? baseVideoView.getCurrentPosition() : 0;
            }
        };

        // Subtitles are added only for main content when the SDK config exists and enables them:
        // one English WebVTT track from subtitleVttUrl, shown or hidden by the "pref_cc"
        // preference.
        if (contentDetail.isMainContent() && HerotalkiesSdk.getInstance().dataStore.config != null && HerotalkiesSdk.getInstance().dataStore.config.isSubtitlesEnabled()) {
            BrightcoveCaptionFormat captionFormat = BrightcoveCaptionFormat
                    .createCaptionFormat("text/vtt", "en");
            baseVideoView.addSubtitleSource(Uri.parse(contentDetail.subtitleVttUrl), captionFormat);
            baseVideoView.setClosedCaptioningEnabled(isClosedCaptionsEnabled());
        }

        baseVideoView.getEventEmitter().on(EventType.DID_SHOW_MEDIA_CONTROLS, new EventListener() {
            @Override
            public void processEvent(Event event) {
                // From API 24 up, if the activity is in picture-in-picture the controls are hidden
                // as soon as they appear, and the listener is not told they were shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                        getActivity().isInPictureInPictureMode()) {
                    baseVideoView.getEventEmitter().emit("hideMediaControls");
                } else if (listener != null) {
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

        // Second ERROR listener; both run for every error, so handled live-window errors are
        // logged too.
        baseVideoView.getEventEmitter().on(EventType.ERROR, new EventListener() {
            @Override
            public void processEvent(Event event) {
                Logger.error(event.toString());
            }
        });

        // Together with DID_SET_VIDEO and BUFFERING_STARTED below, this ties the spinner to
        // buffering. showNext/PreviousContent also show it when switching items.
        baseVideoView.getEventEmitter().on(EventType.BUFFERING_COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
            }
        });

        baseVideoView.getEventEmitter().on("didPause", new EventListener() {
            @Override
            public void processEvent(Event event) {
                // After a PiP request, the first pause seen while not playing restarts playback
                // and hides the controls, so the video keeps running in the small window.
                if (resumeAfterPip && !baseVideoView.isPlaying()) {
                    baseVideoView.start();
                    resumeAfterPip = false;
                    baseVideoView.getEventEmitter().emit("hideMediaControls");
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.DID_SET_VIDEO, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.GONE);
            }
        });
        baseVideoView.getEventEmitter().on(EventType.BUFFERING_STARTED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        baseVideoView.getEventEmitter().on("playNextVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });

        baseVideoView.getEventEmitter().on("playPreviousVideo", new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });

        // On the last item hasNextContent is false, so completion does nothing and playback stays
        // at the end.
        baseVideoView.getEventEmitter().on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                showNextContent();
            }
        });

        baseVideoView.getEventEmitter().on("showSubContentFragment", new EventListener() {
            @Override
            public void processEvent(Event event) {
                ((TVBaseVideoView) baseVideoView).setEventForSubcontentAvail(false);
                if (listener != null) {
                    listener.onSubcontentAvailable();
                }
            }
        });

        // The control bar exists only once this event fires, so all custom buttons are found and
        // wired here rather than right after inflation.
        baseVideoView.getEventEmitter().on("controlBarCreated", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (baseVideoView instanceof TVBaseVideoView) {
                    TVBaseVideoView playerUiView = (TVBaseVideoView) baseVideoView;

                    Typeface textFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

                    View ivLogo = baseVideoView.findViewById(R.id.ivLogo);

                    if (contentType != null && ivLogo != null) {

                        if (contentType != null && contentType.equals("LIVETV")) {
                            ivLogo.setVisibility(View.GONE);
                        } else {
                            ivLogo.setVisibility(View.VISIBLE);
                        }
                    }

                    // Live content gets custom seek buttons of 3 minutes (3 * 60 * 1000 = 180000
                    // ms) labelled with an icon-font glyph plus "3 min". Non-sub-content VOD gets
                    // 5-minute steps (300000 ms) with no label set. Sub-content gets no custom
                    // seek buttons.
                    if (contentType.equalsIgnoreCase("LIVETV")) {
                        SeekForwardController seekForwardController = new SeekForwardController(getActivity(), baseVideoView, baseVideoView.getBrightcoveMediaController().getBrightcoveControlBar(), textFont);
                        seekForwardController.setSeekDefault(3 * 60 * 1000);
                        seekForwardController.setSeekRelativeEnabled(true);
                        playerUiView.setFastForwardFiveContoller(seekForwardController);

                        seekForwardController.getButton().setVisibility(View.VISIBLE);
                        seekForwardController.getButton().setText(Html.fromHtml("&#xf04e; 3 min"));

                        SeekRewindController seekRewindController = new SeekRewindController(getActivity(), baseVideoView, baseVideoView.getBrightcoveMediaController().getBrightcoveControlBar(), textFont);
                        seekRewindController.setSeekDefault(3 * 60 * 1000);
                        seekRewindController.setSeekRelativeEnabled(true);
                        playerUiView.setRewindFiveContoller(seekRewindController);

                        seekRewindController.getButton().setVisibility(View.VISIBLE);
                        seekRewindController.getButton().setText(Html.fromHtml("3 min &#xf04a;"));
                    } else if (!contentDetail.isSubContent()) {
                        SeekForwardController seekForwardController = new SeekForwardController(getActivity(), baseVideoView, baseVideoView.getBrightcoveMediaController().getBrightcoveControlBar(), textFont);
                        seekForwardController.setSeekDefault(5 * 60 * 1000);
                        seekForwardController.setSeekRelativeEnabled(true);
                        playerUiView.setFastForwardFiveContoller(seekForwardController);

                        seekForwardController.getButton().setVisibility(View.VISIBLE);

                        SeekRewindController seekRewindController = new SeekRewindController(getActivity(), baseVideoView, baseVideoView.getBrightcoveMediaController().getBrightcoveControlBar(), textFont);
                        seekRewindController.setSeekDefault(5 * 60 * 1000);
                        seekRewindController.setSeekRelativeEnabled(true);
                        playerUiView.setRewindFiveContoller(seekRewindController);

                        seekRewindController.getButton().setVisibility(View.VISIBLE);
                    }

                    Button pipButton = (Button) baseVideoView.findViewById(R.id.btEnterIntoPIP);
                    pipButton.setTypeface(textFont);
                    // The PiP button appears only from API 24 up. A click hides the controls and,
                    // when a listener exists, marks resumeAfterPip before asking the host to enter
                    // PiP.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pipButton.setVisibility(View.VISIBLE);
                        pipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseVideoView.getEventEmitter().emit("hideMediaControls");
                                if (listener != null) {
                                    resumeAfterPip = true;
                                    listener.requestPictureInPicture();
                                }
                            }
                        });
                    } else
                        pipButton.setVisibility(View.GONE);

                    // Prev/next navigation is wired only for lists of two or more items. With a
                    // single item the buttons and thumbnail fields stay null.
                    if (totalCount > 1) {

                        previousButton = (Button) baseVideoView.findViewById(R.id.btPrevious);
                        nextButton = (Button) baseVideoView.findViewById(R.id.btNext);
                        previousButton.setTypeface(textFont);
                        nextButton.setTypeface(textFont);

                        previousButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);

                        nextThumbLayout = (RelativeLayout) getActivity().findViewById(R.id.rlNextThumb);
                        prevThumbLayout = (RelativeLayout) getActivity().findViewById(R.id.rlPrevThumb);
                        nextThumbImage = (ImageView) getActivity().findViewById(R.id.tv_nextThumbImage);
                        prevThumbImage = (ImageView) getActivity().findViewById(R.id.tv_prevThumbImage);
                        nextThumbTitle = (TextView) getActivity().findViewById(R.id.tvNextThumbTitle);
                        prevThumbTitle = (TextView) getActivity().findViewById(R.id.tvPrevThumbTitle);

                        // Focus on next shows only the next thumbnail, and losing focus hides
                        // both. Previous below mirrors this, so moving focus between the two swaps
                        // the panels.
                        nextButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    nextThumbLayout.setVisibility(View.VISIBLE);
                                    prevThumbLayout.setVisibility(View.GONE);
                                } else {
                                    nextThumbLayout.setVisibility(View.GONE);
                                    prevThumbLayout.setVisibility(View.GONE);
                                }
                            }
                        });

                        previousButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    prevThumbLayout.setVisibility(View.VISIBLE);
                                    nextThumbLayout.setVisibility(View.GONE);
                                } else {
                                    nextThumbLayout.setVisibility(View.GONE);
                                    prevThumbLayout.setVisibility(View.GONE);
                                }
                            }
                        });

                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showNextContent();
                            }
                        });

                        previousButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPreviousContent();
                            }
                        });

                        // Reports the initial availability, e.g. position 0 of 3 gives
                        // showPrevious=false, showNext=true.
                        listener.onNavigationChanged(hasPreviousContent(), hasNextContent());
                    }
                }

                // Live content and sub-content also get 30-second (30000 ms) steps on the stock
                // fast-forward and rewind buttons. Any exception from the lookup or the casts is
                // swallowed, so the stock buttons simply keep their defaults.
                if (contentType.equalsIgnoreCase("LIVETV") || contentDetail.isSubContent()) {
                    try {
                        FastForwardButtonController ffwdController = (FastForwardButtonController) baseVideoView.getBrightcoveMediaController().getMediaControlRegistry()
                                .getButtonController(R.id.fast_forward);
                        ffwdController.setSeekDefault(30000);
                        ffwdController.setSeekRelativeEnabled(true);

                        RewindButtonController rwdController = (RewindButtonController) baseVideoView.getBrightcoveMediaController().getMediaControlRegistry()
                                .getButtonController(R.id.rewind);
                        rwdController.setSeekDefault(30000);
                        rwdController.setSeekRelativeEnabled(true);
                    } catch (Exception ignored) {

                    }
                }
            }
        });

        baseVideoView.getEventEmitter().on(EventType.ANY, new EventListener() {
            @Override
            public void processEvent(Event event) {
            }
        });

        // The source is chosen and started before videoView is published. resumeAt > 0 then starts
        // polling until playback begins.
        loadVideo();
        videoView = baseVideoView;

        if (resumeAt > 0) {
            seekToResumePosition();
        }

        return v;
    }

    public void loadVideo() {
        // The source is picked by VideoSourceSelector from the item, the "pref_sound" preference
        // and the content type. In the callback the URL is queued on the view, recorded for
        // buffering tracking and playback starts. loadContent repeats the same callback.
        VideoSourceSelector.chooseSource(getActivity(), contentDetail, isSoundEnabled(), contentType, new VideoSourceSelector.SourceCallback() {
            @Override
            public void onSourceChosen(String sourceUrl, DeliveryType deliveryType) {
                baseVideoView.add(Video.createVideo(sourceUrl, deliveryType));
                BufferingTracker.getInstance().setVideoUrl(sourceUrl);
                baseVideoView.start();
            }
        });
    }

    /**
     * Expects the buttons and thumbnail views found in controlBarCreated, so it needs totalCount >
     * 1. Each direction that has content becomes focusable at full opacity and loads its thumbnail
     * with Glide. Otherwise it is unfocusable and dimmed to 0.3, and the given URL and title are
     * ignored.
     */
    public void updateThumbnails(String prevThumbUrl, String prevTitle, String nextThumbUrl, String nextTitle) {
        if (hasNextContent()) {
            nextButton.setFocusable(true);
            Glide.with(getActivity()).load(nextThumbUrl).into(nextThumbImage);

            // For live content the title is blanked and the image is fitted whole inside the view.
            if (contentType.equalsIgnoreCase("LIVETV")) {
                nextTitle = "";
                nextThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            nextThumbTitle.setText(nextTitle);
            nextButton.setAlpha(1f);

        } else {
            nextButton.setFocusable(false);
            nextButton.setAlpha(0.3f);
        }
        if (hasPreviousContent()) {
            previousButton.setFocusable(true);
            Glide.with(getActivity()).load(prevThumbUrl).into(prevThumbImage);

            if (contentType.equalsIgnoreCase("LIVETV")) {
                prevTitle = "";
                prevThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            prevThumbTitle.setText(prevTitle);
            previousButton.setAlpha(1f);
        } else {
            previousButton.setFocusable(false);
            previousButton.setAlpha(0.3f);
        }
    }

    /**
     * The index moves before the listener is told, so onItemChanged receives the new position.
     * This fragment does not load the new video itself. The progress bar stays visible until
     * DID_SET_VIDEO or BUFFERING_COMPLETED hides it.
     */
    private void showPreviousContent() {
        if (hasPreviousContent()) {
            --currentPosition;
            // The index is already lowered here, so a return from this check leaves
            // currentPosition moved without telling the listener.
            if (totalCount == 0 || totalCount <= currentPosition) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onItemChanged(currentPosition);
                listener.onNavigationChanged(hasPreviousContent(), hasNextContent());
            }
        }
    }

    /**
     * Same flow as showPreviousContent in the other direction. With totalCount 3 and position 1,
     * hasNextContent is true, the index becomes 2, the guard 2 < 2 fails and onItemChanged(2)
     * fires. onNavigationChanged then reports showNext=false.
     */
    private void showNextContent() {
        if (hasNextContent()) {
            ++currentPosition;
            // The index is already raised here, so a return from this check leaves it moved
            // without notifying the listener.
            if (totalCount == 0 || totalCount - 1 < currentPosition) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onItemChanged(currentPosition);
                listener.onNavigationChanged(hasPreviousContent(), hasNextContent());
            }
        }
    }

    private boolean hasNextContent() {
        // Positions run 0..totalCount-1, so the last index has no next. With totalCount 0 the
        // bound is -1 and this is false.
        return currentPosition < totalCount - 1;
    }

    private boolean hasPreviousContent() {
        return currentPosition > 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // "resume_at" is not written, so a restored fragment never re-seeks. Content type is
        // skipped when null, and on restore it then reads back as null.
        outState.putParcelable("videoContentDetail", contentDetail);
        if (contentType != null) {
            outState.putString("content_type", contentType);
        }
        outState.putInt("total_count", totalCount);
        outState.putInt("current_position", currentPosition);
    }

    public boolean isClosedCaptionsEnabled() {
        // Both preference reads default to false when the key was never set.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return mPrefs.getBoolean("pref_cc", false);
    }

    public boolean isSoundEnabled() {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        return mPrefs.getBoolean("pref_sound", false);
    }

    // Polls until playback has started, then seeks to the resume position (seconds).
    private void seekToResumePosition() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baseVideoView.isPlaying()) {
                    // resumeAt holds seconds and seekTo takes milliseconds, e.g. 90 becomes 90000.
                    // Resetting it to 0 stops later polls from seeking again.
                    baseVideoView.seekTo(resumeAt * 1000);
                    resumeAt = 0;
                } else {
                    // Reschedules itself every 200 ms with no limit while the view is not playing.
                    seekToResumePosition();
                }
            }
        }, 200);
    }

    /**
     * Entry point for the host after onItemChanged. It uses listener and both nav buttons without
     * null checks, so it needs a listener set and totalCount > 1. Focusability is left unchanged;
     * updateThumbnails sets it.
     */
    public void loadContent(Video2 contentObject, int position) {
        currentPosition = position;
        listener.onNavigationChanged(hasPreviousContent(), hasNextContent());
        // The spinner shown by showNext/PreviousContent is hidden right away. BUFFERING_STARTED
        // shows it again while the new source loads.
        progressBar.setVisibility(View.GONE);
        // The old video is cleared before the new item replaces contentDetail, so the source
        // chosen below is the only one queued.
        baseVideoView.clear();
        this.contentDetail = contentObject;
        if (hasPreviousContent()) {
            previousButton.setAlpha(1f);
        } else {
            previousButton.setAlpha(0.3f);
        }
        if (hasNextContent()) {
            nextButton.setAlpha(1f);
        } else {
            nextButton.setAlpha(0.3f);
        }
        VideoSourceSelector.chooseSource(getActivity(), contentDetail, isSoundEnabled(), contentType, new VideoSourceSelector.SourceCallback() {
            @Override
            public void onSourceChosen(String sourceUrl, DeliveryType deliveryType) {
                baseVideoView.add(Video.createVideo(sourceUrl, deliveryType));
                BufferingTracker.getInstance().setVideoUrl(sourceUrl);
                baseVideoView.start();
            }
        });
    }

    public void resumePlayback() {
        // Starting only when paused avoids restarting a video that is already playing.
        if (!baseVideoView.isPlaying()) {
            baseVideoView.start();
        }
    }

    /**
     * Live mode hides the seek bar, current time, rewind and fast-forward and shows the live
     * indicator. False restores them. The view ids must exist in the inflated controller layout,
     * and the view must be a TVBaseVideoView.
     */
    public void setLiveMode(boolean isLiveContent) {
        baseVideoView.getBrightcoveMediaController().getBrightcoveSeekBar().setVisibility(isLiveContent ? View.GONE : View.VISIBLE);

        baseVideoView.findViewById(R.id.live_indicator).setVisibility(isLiveContent ? View.VISIBLE : View.GONE);
        baseVideoView.findViewById(R.id.current_time).setVisibility(isLiveContent ? View.GONE : View.VISIBLE);
        baseVideoView.findViewById(R.id.rewind).setVisibility(isLiveContent ? View.GONE : View.VISIBLE);
        baseVideoView.findViewById(R.id.fast_forward).setVisibility(isLiveContent ? View.GONE : View.VISIBLE);

        ((TVBaseVideoView) getBaseVideoView()).setLiveContent(isLiveContent);
    }

    /**
     * Implemented by the host that owns the item list and loads items into this fragment.
     */
    public interface Listener {

        /**
         * Receives the new zero-based index after a prev/next move or completion. The host is
         * expected to answer with loadContent.
         */
        void onItemChanged(int position);

        /**
         * Whether earlier and later items exist for the current index, sent after each move and on
         * control-bar setup.
         */
        void onNavigationChanged(boolean showPrevious, boolean showNext);

        /**
         * Called from the PiP button only from API 24 up, after resumeAfterPip has been set.
         */
        void requestPictureInPicture();

        /**
         * Not called while the activity is in picture-in-picture, since the controls are hidden
         * instead.
         */
        void onControlsShown();

        void onControlsHidden();

        /**
         * Called when the view emits "showSubContentFragment", after its flag is reset.
         */
        void onSubcontentAvailable();
    }

    public void showMediaControls() {
        // Uses videoView, which is assigned only near the end of onCreateView, so calling this
        // earlier fails.
        videoView.getBrightcoveMediaController().show();
    }
}
