/*
 * Plays one video, or a list of tracks, full screen in landscape, either in one of two local
 * player fragments or by handing it to a cast session. onCreate reads its settings from the intent
 * or from saved state. It then casts through startPlayback when a cast device is connected, or
 * fetches a stream through loadContent, whose result reaches setupPlayer. setupPlayer builds the
 * fragment and the track grid, then ensureKeyGenerated puts a key into contentDetail.genre and
 * starts a FirstLogTimer that reports progress. Lifecycle methods stop that timer and cancel the
 * key on stop, request a fresh key on start, and switch to casting when a device connects.
 */
package com.bravinex.herotalkies.htplayer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.Video2;

import common.logging.Logger;

import com.android.volley.Request;
import com.bravinex.herotalkies.component.BaseApplication;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.htplayer.GestureListener;
import com.bravinex.herotalkies.htplayer.R;
import com.bravinex.herotalkies.htplayer.SwipeGestureHandler;
import com.bravinex.herotalkies.htplayer.adapter.TrackAdapter;
import com.bravinex.herotalkies.htplayer.logs.BufferingTracker;
import com.bravinex.herotalkies.htplayer.logs.FirstLogTimer;
import com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment;
import com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment2;
import com.bravinex.herotalkies.htplayer.views.AutoHideTextView;
import com.bravinex.herotalkies.htplayer.views.VolumeView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Receives events from both player fragment types through the two listener interfaces; setupPlayer
 * registers it as the listener of whichever fragment it creates.
 */
public class VideoActivity extends AppCompatActivity implements VideoPlayerFragment.PlayerListener, VideoPlayerFragment2.PlaybackListener {

    /**
     * Track list for series or channel playback; null when a single item plays. A non-null list
     * makes loadContent load its current track and makes setupPlayer build the episode grid. It is
     * parcelled into saved state so the position survives recreation.
     */
    private TrackList gridController = null;
    /**
     * Intent extras on a first launch, saved state on recreation, or an empty bundle; never null
     * once onCreate has read it.
     */
    protected Bundle arguments;
    String contentId;
    String contentName;
    /**
     * Start position as text. setupPlayer parses it as a double and truncates it, and each
     * successful progress log from the timer overwrites it, so a later load or a recreated
     * activity starts from the last logged point.
     */
    String resumeAt;
    private String channelId;
    String contentType;
    /**
     * Video being played. setupPlayer, onEpisodeLoaded and prepareContent replace it. Its genre
     * field carries the key used for progress logging: refreshHitsToken callers fill it, and
     * cancelKeyRequest sets it to an empty string.
     */
    Video2 contentDetail = null;
    /**
     * Program start and end from the intent, where 0 means not given. A zero end selects live mode
     * in onControlsShown and the "live" heartbeat in refreshHitsToken; a non-zero end selects
     * catch-up.
     */
    private long programStartsAt = 0;
    private long programEndsAt = 0;
    /**
     * False between onPause and onResume; onEpisodeLoaded only switches the player's video while
     * it is true.
     */
    private boolean isResumed = true;
    /**
     * Episode load started by playEpisode; onPause cancels it if no response has arrived yet.
     */
    private Request pendingRequest = null;
    private String sourceDetailId;
    private String epgId;
    private String synopsis;
    private String overlayUrl;
    /**
     * Adapter for the episode grid, built by setupPlayer only when the track list has entries; the
     * playback callbacks check it for null.
     */
    TrackAdapter subContentAdapter;
    AVLoadingIndicatorView progressBar;
    RelativeLayout subContentContainer;
    RecyclerView subContentList;
    ImageView showSubContentIcon;
    TextView subTitle;
    RelativeLayout playerActionBar;
    ImageView alphaEffectView;

    /**
     * Channel data passed unchanged to the live streaming and live cast calls.
     */
    int channelTimezoneOffset = 0;
    boolean channelIsTimeshifted;
    TextView titleView;
    public MediaRouteButton castButton;

    private SwipeGestureHandler gestureDetector;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private VolumeView volumeView;
    private AutoHideTextView volumePercentView;
    private AutoHideTextView positionView;

    /**
     * Player fragments; setupPlayer creates one of the two depending on
     * BaseApplication.sessionKey. Most code tests brightcovePlayer first and falls back to
     * amazonPlayer. Both stay null until a stream has loaded.
     */
    private VideoPlayerFragment2 brightcovePlayer;
    private VideoPlayerFragment amazonPlayer;

    /**
     * Set in onCreate; touches reach the swipe detector only while this is true and a fragment
     * exists.
     */
    private boolean playerReady = false;

    /**
     * Every key event goes to the cast manager's volume handling first, then on to normal dispatch
     * whatever that call does.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        CastManager.getInstance(VideoActivity.this).dispatchVolumeKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Swipes are handled only after setupPlayer has created a fragment; before that, and when
     * casting started from onCreate, touches only reach the default handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (playerReady && brightcovePlayer != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (playerReady && amazonPlayer != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Vertical swipes change the music stream volume by two steps and show it as a bar and a
     * percent; horizontal swipes seek the active player and show the new position. The distance
     * argument is not used, so each swipe moves by a fixed amount.
     */
    private GestureListener gestureListener = new GestureListener() {
        @Override
        public void onSwipeUp(float distance) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume < maxVolume) {
                // Volume moves in steps of 2 up to the stream maximum, so one below it becomes the
                // maximum. Nothing is set once it is at the maximum.
                currentVolume = currentVolume + 2 > maxVolume ? currentVolume + (maxVolume - currentVolume) : currentVolume + 2;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            volumeView.setMax(maxVolume);
            volumeView.setVolume(currentVolume);
            // Percent of the stream maximum, truncated: with a maximum of 15, 9 shows "60%".
            volumePercentView.showText((int) ((currentVolume / (float) maxVolume) * 100) + "%");
        }

        @Override
        public void onSwipeDown(float distance) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume > 0) {
                // Steps of 2 down with a floor of 0: from 1 the volume becomes 0, from 5 it
                // becomes 3. Nothing is set once it is already 0.
                currentVolume = currentVolume - 2 < 0 ? currentVolume - currentVolume : currentVolume - 2;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            // The bar and percent are redrawn even when the volume is at a limit, so a swipe there
            // still shows the current level.
            volumeView.setMax(maxVolume);
            volumeView.setVolume(currentVolume);
            volumePercentView.showText((int) ((currentVolume / (float) maxVolume) * 100) + "%");
        }

        @Override
        public void onSwipeLeft(float distance) {
            // Seek step in milliseconds: 3000 for live TV and for ordinary content, 250 for
            // sub-content items.
            int increment = contentType.equalsIgnoreCase("LIVETV") ? 3000 : (contentDetail != null && contentDetail.isSubContent() ? 250 : 3000);
            if (brightcovePlayer != null && brightcovePlayer.getBaseVideoView().canSeekBackward()) {
                // Clamped at zero: at 2000 ms with a 3000 ms step the player seeks to 0.
                int newPosition = brightcovePlayer.getBaseVideoView().getCurrentPosition() - increment < 0 ? 0 : brightcovePlayer.getBaseVideoView().getCurrentPosition() - increment;
                brightcovePlayer.getBaseVideoView().seekTo(newPosition);
                // Event on the player's emitter that brings up its media controls.
                brightcovePlayer.getBaseVideoView().getEventEmitter().emit("showMediaControls");
                int mSec = brightcovePlayer.getBaseVideoView().getCurrentPosition();
                // Splits milliseconds into h:m:s. 3725000 ms gives 3725 s, so 5 seconds and 62
                // minutes, which become 1 hour and 2 minutes, shown as 01:02:05.
                int second = (mSec / 1000) % 60;
                long minute = ((mSec / 1000) / 60);
                long hour = (minute / 60);
                minute = minute % 60;
                positionView.showText(String.format("%02d:%02d:%02d", hour, minute, second));
            } else if (amazonPlayer != null) {
                // The other fragment's position is narrowed to int so the same arithmetic and
                // formatting apply.
                int newPosition = (int) (amazonPlayer.getPlayer().getCurrentPosition() - increment >= 0 ? amazonPlayer.getPlayer().getCurrentPosition() - increment : 0);
                amazonPlayer.getPlayer().seekTo(newPosition);
                amazonPlayer.getPlayerView().showController();
                int mSec = (int) amazonPlayer.getPlayer().getCurrentPosition();
                int second = (mSec / 1000) % 60;
                long minute = ((mSec / 1000) / 60);
                long hour = (minute / 60);
                minute = minute % 60;
                positionView.showText(String.format("%02d:%02d:%02d", hour, minute, second));
            }
        }

        @Override
        public void onSwipeRight(float distance) {
            int increment = contentType.equalsIgnoreCase("LIVETV") ? 3000 : (contentDetail != null && contentDetail.isSubContent() ? 250 : 3000);
            if (brightcovePlayer != null && brightcovePlayer.getBaseVideoView().canSeekForward()) {

                // There is no clamp going forward: the seek only happens when the target is before
                // the duration. At 58000 ms of 60000 with a 3000 ms step the target 61000 is past
                // the end, so nothing moves and no position is shown.
                int newPosition = increment + brightcovePlayer.getBaseVideoView().getCurrentPosition();
                if (newPosition < brightcovePlayer.getBaseVideoView().getDuration()) {
                    brightcovePlayer.getBaseVideoView().seekTo(newPosition);
                    brightcovePlayer.getBaseVideoView().getEventEmitter().emit("showMediaControls");
                    int mSec = brightcovePlayer.getBaseVideoView().getCurrentPosition();
                    int second = (mSec / 1000) % 60;
                    long minute = ((mSec / 1000) / 60);
                    long hour = (minute / 60);
                    minute = minute % 60;
                    positionView.showText(String.format("%02d:%02d:%02d", hour, minute, second));
                }
            } else if (amazonPlayer != null) {

                // Same end check for the other fragment; its current position is narrowed to int
                // before the step is added.
                int newPosition = increment + (int) amazonPlayer.getPlayer().getCurrentPosition();
                if (newPosition < amazonPlayer.getPlayer().getDuration()) {
                    amazonPlayer.getPlayer().seekTo(newPosition);
                    amazonPlayer.getPlayerView().showController();
                    int mSec = (int) amazonPlayer.getPlayer().getCurrentPosition();
                    int second = (mSec / 1000) % 60;
                    long minute = ((mSec / 1000) / 60);
                    long hour = (minute / 60);
                    minute = minute % 60;
                    positionView.showText(String.format("%02d:%02d:%02d", hour, minute, second));
                }
            }
        }

        // Touch start and end need no action; only completed swipes act.
        @Override
        public void onTouchStart() {

        }

        @Override
        public void onTouchEnd() {

        }
    };


    /**
     * Reads all launch settings into fields, binds views and the cast button, and requests audio
     * focus. It then starts either casting or a stream load. Content passed in the intent is also
     * played at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks to landscape, following the sensor between the two landscape sides, before the
        // layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the window may extend past the screen's decor areas, so the video can
            // fill the whole display.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        setContentView(R.layout.activity_video);
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        subContentContainer = (RelativeLayout) findViewById(R.id.tvSubContentContainer);
        subContentList = (RecyclerView) findViewById(R.id.rvsubContents);
        showSubContentIcon = (ImageView) findViewById(R.id.ivShowSubContent);
        subTitle = (TextView) findViewById(R.id.tvSubTitle);
        playerActionBar = (RelativeLayout) findViewById(R.id.rlPlayerActionBar);
        alphaEffectView = (ImageView) findViewById(R.id.ivForAlphaEffect);

        // Saved state wins over the intent. onSaveInstanceState copies all intent extras into it,
        // so every key below is found in either source.
        arguments = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;

        // An empty bundle lets the containsKey checks run without null guards; every field then
        // keeps its default.
        if (arguments == null)
            arguments = new Bundle();
        if (arguments.containsKey("ID"))
            contentId = arguments.getString("ID");
        if (arguments.containsKey("RESUME_AT"))
            resumeAt = arguments.getString("RESUME_AT");
        if (arguments.containsKey("NAME"))
            contentName = arguments.getString("NAME");
        if (arguments.containsKey("CONTENT_TYPE"))
            contentType = arguments.getString("CONTENT_TYPE");
        if (arguments.containsKey("SOURCE_DETAIL_ID"))
            sourceDetailId = arguments.getString("SOURCE_DETAIL_ID");
        if (arguments.containsKey("CONTENT_DETAIL"))
            contentDetail = arguments.getParcelable("CONTENT_DETAIL");
        if (arguments.containsKey("SYNOPSIS"))
            synopsis = arguments.getString("SYNOPSIS");
        if (arguments.containsKey("OVERLAY_URL"))
            overlayUrl = arguments.getString("OVERLAY_URL");
        if (arguments.containsKey("GRID_CONTROLLER"))
            gridController = arguments.getParcelable("GRID_CONTROLLER");
        // The launchers put the track to start from; a recreated activity keeps the saved list's position.
        if (savedInstanceState == null && gridController != null && arguments.containsKey("START_FROM_POSITION"))
            gridController.setPosition(arguments.getInt("START_FROM_POSITION"));
        if (arguments.containsKey("HT_CHANNEL_ID"))
            channelId = arguments.getString("HT_CHANNEL_ID");
        // The 0 default matches the field's meaning of not given.
        if (arguments.containsKey("HT_PROGRAM_STARTS_AT"))
            programStartsAt = arguments.getLong("HT_PROGRAM_STARTS_AT", 0);
        if (arguments.containsKey("HT_PROGRAM_ENDS_AT"))
            programEndsAt = arguments.getLong("HT_PROGRAM_ENDS_AT", 0);
        if (arguments.containsKey("CHANNEL_TIMEZONE_OFFSET"))
            channelTimezoneOffset = arguments.getInt("CHANNEL_TIMEZONE_OFFSET", 0);
        if (arguments.containsKey("CHANNEL_IS_TIMESHIFTED"))
            channelIsTimeshifted = arguments.getBoolean("CHANNEL_IS_TIMESHIFTED", false);
        if (arguments.containsKey("EPG_ID"))
            epgId = arguments.getString("EPG_ID");

        volumeView = (VolumeView) findViewById(R.id.vvVolume);
        volumePercentView = (AutoHideTextView) findViewById(R.id.tvVolumePercent);
        positionView = (AutoHideTextView) findViewById(R.id.tvCurrentPosition);

        // Buffering tracking runs from here until onDestroy stops it.
        BufferingTracker.getInstance().start(VideoActivity.this, contentId, contentName, contentType);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (contentName != null) {
            titleView.setText(contentName);
        }


        castButton = (MediaRouteButton) findViewById(R.id.mrCast2);
        CastManager.getInstance(this).attachMediaRouteButton(castButton);

        // Set before the detector exists, but onTouchEvent still needs a player fragment, and none
        // exists until setupPlayer runs.
        playerReady = true;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        gestureDetector = new SwipeGestureHandler(this, gestureListener);

        // Focus is held for the activity's life; releasePlayers gives it up.
        requestAudioFocus();

        // With a cast session already connected the video goes straight to the cast device;
        // otherwise a stream is fetched for local playback.
        if (CastManager.getInstance(this).isConnected2()) {
            startPlayback(contentId, contentType, contentName);
        } else {
            loadContent(contentId, contentType, contentName);
        }

        // Content passed in the intent starts the local player at once, alongside loadContent. A
        // recreated activity waits for loadContent instead. isDestroyed needs API 17.
        if (savedInstanceState == null && contentDetail != null && !isDestroyed()) {
            setupPlayer(contentDetail);
        }
    }

    /**
     * Hands the current content to the cast device, choosing the call by type. Live TV needs a
     * channel id, a start time and a logged-in user, and the activity closes once the cast call is
     * made; if any of these is missing nothing happens. "preview" and "tracks/" are matched
     * case-sensitively and cast from the local player's position. Other types cast the SDK's
     * shared current content, fetching it first when it is null.
     */
    private void startPlayback(String id, String type, String name) {
        if (type.equalsIgnoreCase("LIVETV")) {
            if (channelId != null && programStartsAt != 0) {
                if (HerotalkiesSdk.isLoggedIn()) {
                    CastManager.getInstance(VideoActivity.this).castLiveTv(epgId, name, channelId, channelTimezoneOffset, channelIsTimeshifted, programStartsAt, programEndsAt, "", null);
                    finish();
                }
            }
        } else if (type.equals("preview")) {
            // Position from whichever local player exists, or 0 when none has been created.
            int playbackPosition = getPlaybackPosition();
            CastManager.getInstance(VideoActivity.this).castPreviewWithStart(VideoActivity.this, id, name, synopsis, overlayUrl, playbackPosition, playbackListener);
        } else if (type.equals("tracks/")) {
            int playbackPosition = getPlaybackPosition();
            CastManager.getInstance(VideoActivity.this).castSubContentTrack(VideoActivity.this, id, name, overlayUrl, playbackPosition, playbackListener);
        } else {
            // currentContent is shared through the SDK's data store; loadContentDetail fills it
            // from this activity's contentId.
            if (HerotalkiesSdk.getInstance().dataStore.currentContent == null) {
                loadContentDetail(new Callbacks.ItemDetailCallback() {
                    @Override
                    public void onResult(Film film) {
                        int playbackPosition = getPlaybackPosition();
                        CastManager.getInstance(VideoActivity.this).castItem(VideoActivity.this, HerotalkiesSdk.getInstance().dataStore.currentContent, playbackPosition, playbackListener);
                    }

                    @Override
                    public void onResult(Series series) {

                    }
                });
            } else {
                int playbackPosition = getPlaybackPosition();
                CastManager.getInstance(VideoActivity.this).castItem(VideoActivity.this, HerotalkiesSdk.getInstance().dataStore.currentContent, playbackPosition, playbackListener);
            }
        }
    }

    /**
     * Current position of the local player, checking brightcovePlayer first; 0 when playback never
     * started locally, as when casting began from onCreate.
     */
    private int getPlaybackPosition() {
        int playbackPosition = 0;
        if (brightcovePlayer != null) {
            playbackPosition = brightcovePlayer.getCurrentPosition();
        } else if (amazonPlayer != null) {
            playbackPosition = (int) amazonPlayer.getCurrentPosition();
        }
        return playbackPosition;
    }

    /**
     * Fetches the detail for contentId, stores it as the SDK's shared current content and as this
     * activity's name, then hands it to the callback. A series result is ignored, and an error
     * shows a dialog whose button closes the activity.
     */
    private void loadContentDetail(Callbacks.ItemDetailCallback callback) {
        HerotalkiesSdk.getInstance().requestQueue.add(HerotalkiesSdk.getInstance().dataStore.fetchMovieDetail(contentId, new Callbacks.MovieDetailCallback() {
            @Override
            public void onMovieDetail(Film film) {
                HerotalkiesSdk.getInstance().dataStore.currentContent = film;
                contentName = film.getName();
                if (callback != null) {
                    callback.onResult(film);
                }
            }

            @Override
            public void onMovieDetail(Series series) {

            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                showErrorDialog(error.getDefaultMessage());
            }
        }));
    }

    /**
     * Cast playback events: an error shows a dialog that closes the activity, a pause shows the
     * stop-playing dialog, and a stop finishes the activity and releases its key and audio focus.
     */
    private Callbacks.PlaybackCallback playbackListener = new Callbacks.PlaybackCallback() {
        @Override
        public void onError(String s) {
            showErrorDialog(s);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {
            showPlaybackError();
        }

        @Override
        public void onStop() {
            finish();
            releasePlayers();
        }
    };

    /**
     * A press with the episode grid open only closes the grid; otherwise the key and audio focus
     * are released before the activity closes.
     */
    @Override
    public void onBackPressed() {

        if (subContentContainer.getVisibility() == View.VISIBLE) {
            hideSubContent();
        } else {
            releasePlayers();
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Takes a View so a layout can name it as a click handler; behaves exactly like the back key.
     */
    public void close_activity(View view) {
        onBackPressed();
    }

    /**
     * Stops buffering tracking and releases once more, which covers exits that only call finish,
     * such as the error dialogs.
     */
    @Override
    protected void onDestroy() {
        BufferingTracker.getInstance().stop();
        releasePlayers();
        super.onDestroy();

    }

    /**
     * The home button acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress-log timer for the current content; null when none runs. Each method that starts a
     * new timer stops the old one first.
     */
    private FirstLogTimer keySession;

    /**
     * Each start asks for a key. refreshHitsToken only sends a request when the key in
     * contentDetail.genre is null or empty, which it is after onStop's cancel succeeded, so
     * returning to the activity resumes logging with a fresh key.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshHitsToken(new KeyCallback() {

            @Override
            public void onKeyGenerated(Video2 video) {
                // The new key, label and age rating are copied onto the current content, then any
                // old timer is replaced by a new one.
                contentDetail.genre = video.genre;
                contentDetail.label = video.label;
                contentDetail.ageRating = video.ageRating;
                Logger.debug("New key generated " + contentDetail.genre);
                if (keySession != null) {
                    keySession.stopTimer();
                    keySession = null;
                }
                startKeySession();

            }
        });
    }

    /**
     * Stops logging and cancels the key when the activity leaves the screen; onStart obtains a new
     * key when it comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (keySession != null) {
            keySession.stopTimer();
            keySession = null;
        }
        if (contentDetail != null) {
            cancelKeyRequest(null);
        }
    }

    /**
     * Drops the cast listener and cancels in-flight loads so their results are not delivered while
     * paused. From API 24, when the activity is pausing into picture-in-picture, the player is
     * resumed so the video keeps playing in the small window.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        CastManager.getInstance(VideoActivity.this).setStateListener(null);
        if (pendingRequest != null && !pendingRequest.hasHadResponseDelivered() && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        if (gridController != null) {
            gridController.cancelPending();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInPictureInPictureMode()) {
                if (amazonPlayer != null) {
                    amazonPlayer.resumePlayback();
                } else if (brightcovePlayer != null) {
                    brightcovePlayer.resumePlayback();
                }
            }
        }

    }

    /**
     * While resumed, a cast connection stops local playback and cancels the key, and only then, in
     * the cancel callback, casts. The cancel callback also runs when the cancel request fails, so
     * casting starts either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        CastManager.getInstance(VideoActivity.this).setStateListener(new CastManager.CastStateListener() {
            @Override
            public void onConnectionChanged(boolean connected) {
                if (connected) {
                    if (brightcovePlayer != null) {
                        brightcovePlayer.stopPlayback();
                    } else if (amazonPlayer != null) {
                        amazonPlayer.stopPlayer();
                    }
                    cancelKeyRequest(new Callbacks.EmptyCallback() {
                        @Override
                        public void onComplete() {
                            startPlayback(contentId, contentType, contentName);
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the static position providers on both fragment classes, stops the log timer, cancels
     * the key and gives up audio focus. Focus is abandoned once; the listener is nulled so later
     * calls skip that step. Back, cast stop and onDestroy all call this, so it can run more than
     * once.
     */
    public void releasePlayers() {
        VideoPlayerFragment2.positionProvider = null;
        VideoPlayerFragment.positionProvider = null;
        if (keySession != null) {
            keySession.stopTimer();
        }
        if (contentDetail != null) {
            cancelKeyRequest(null);
        }
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioFocusListener != null) {
            audio.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }
    }

    /**
     * Sends a request that cancels the current key and, on success, blanks it. Nothing is sent
     * when there is no content, genre is null, or the content is sub-content. In those cases the
     * callback is called at once, and on an error it is still called, so work placed inside it
     * (casting, switching episodes) goes ahead.
     */
    private void cancelKeyRequest(final Callbacks.EmptyCallback callback) {

        if (!(contentDetail == null || contentDetail.genre == null || contentDetail.isSubContent())) {
            Request request = HerotalkiesSdk.getInstance().dataStore.stopHeartbeat(contentDetail, new Callbacks.StopHeartbeatCallback() {
                @Override
                public void onHeartbeatStopped() {
                    Logger.debug("Successfully cancelled logs request, unique key is null");
                    if (keySession != null) {
                        keySession.stopTimer();
                    }
                    // Blank rather than null: refreshHitsToken and ensureKeyGenerated treat an
                    // empty key as missing and request a new one.
                    contentDetail.genre = "";
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError error) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Shows the action bar and its dimming overlay together with the player controls. For live TV
     * the player is put in live mode only when no program end is known; otherwise live mode is
     * turned off.
     */
    @Override
    public void onControlsShown() {
        playerActionBar.setVisibility(View.VISIBLE);
        alphaEffectView.setVisibility(View.VISIBLE);
        if (contentType.equalsIgnoreCase("LIVETV")) {
            if (brightcovePlayer != null) {
                if (programEndsAt == 0) {
                    brightcovePlayer.setLiveMode(true);
                } else {
                    brightcovePlayer.setLiveMode(false);
                }
            } else if (amazonPlayer != null) {
                if (programEndsAt == 0) {
                    amazonPlayer.setLiveMode(true);
                } else {
                    amazonPlayer.setLiveMode(false);
                }
            }
        }
    }

    /**
     * Hides the bar and overlay together with the player controls.
     */
    @Override
    public void onControlsHidden() {
        playerActionBar.setVisibility(View.GONE);
        alphaEffectView.setVisibility(View.GONE);
    }

    /**
     * Starts from every intent extra and overlays the current values, so a recreated activity
     * reads the latest name, position, content and track list. Values that are null, empty or zero
     * are skipped, leaving the intent's copy in place. START_FROM_POSITION is copied too, but
     * onCreate ignores it on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (getIntent() != null && getIntent().getExtras() != null)
            outState.putAll(getIntent().getExtras());
        if (contentName != null)
            outState.putString("NAME", contentName);
        if (contentId != null)
            outState.putString("ID", contentId);
        // resumeAt holds the last logged position, so recreation resumes near where playback was.
        if (resumeAt != null)
            outState.putString("RESUME_AT", resumeAt);

        if (contentType != null)
            outState.putString("CONTENT_TYPE", contentType);
        if ((sourceDetailId != null) && !sourceDetailId.equalsIgnoreCase(""))
            outState.putString("SOURCE_DETAIL_ID", sourceDetailId);
        if (contentDetail != null)
            outState.putParcelable("CONTENT_DETAIL", contentDetail);
        if (gridController != null)
            outState.putParcelable("GRID_CONTROLLER", gridController);
        if (channelId != null && !channelId.equalsIgnoreCase(""))
            outState.putString("HT_CHANNEL_ID", channelId);
        if (programStartsAt != 0)
            outState.putLong("HT_PROGRAM_STARTS_AT", programStartsAt);
        if (programEndsAt != 0)
            outState.putLong("HT_PROGRAM_ENDS_AT", programEndsAt);
        if (channelTimezoneOffset != 0)
            outState.putInt("CHANNEL_TIMEZONE_OFFSET", channelTimezoneOffset);
        if (channelIsTimeshifted)
            outState.putBoolean("CHANNEL_IS_TIMESHIFTED", channelIsTimeshifted);
        if (epgId != null && !epgId.equalsIgnoreCase(""))
            outState.putString("EPG_ID", epgId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Immersive sticky fullscreen is set again each time the window regains focus, hiding the
     * status and navigation bars; a swipe from the edge shows them only briefly.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Requests lasting music-stream focus. The listener is kept in a field so releasePlayers can
     * abandon the same listener. Only a permanent loss gives focus up here; transient losses and
     * regaining focus change nothing.
     */
    private void requestAudioFocus() {
        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // We have audio focus now
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // We have lost focus abandon audio focus
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.abandonAudioFocus(audioFocusListener);
                        break;
                    default:
                        break;

                }
            }
        };
        // Request audio focus for playback
        int result = audio.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

        }
    }

    /**
     * Shows the position while the seek bar is dragged, in the same h:m:s form; 59999 ms shows as
     * 00:00:59 because seconds are truncated.
     */
    @Override
    public void onSeekProgress(int progress) {
        int mSec = progress;
        int second = (mSec / 1000) % 60;
        long minute = ((mSec / 1000) / 60);
        long hour = (minute / 60);
        minute = minute % 60;
        positionView.showText(String.format("%02d:%02d:%02d", hour, minute, second));
    }

    /**
     * Entering picture-in-picture resumes the player, here checking amazonPlayer first; leaving it
     * does nothing.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);

        if (isInPictureInPictureMode) {
            if (amazonPlayer != null) {
                amazonPlayer.resumePlayback();
            } else if (brightcovePlayer != null) {
                brightcovePlayer.resumePlayback();
            }
        }

    }

    /**
     * Fetches a stream for local playback and passes the result to setupPlayer. Without a track
     * list the request depends on type: a live program, an episode, or any other content type.
     * With a list the current track loads itself and, for sub-content, its neighbours and further
     * pages are preloaded.
     */
    private void loadContent(String id, String type, String name) {
        progressBar.setVisibility(View.VISIBLE);
        if (gridController == null) {
            if (type.equalsIgnoreCase("LIVETV")) {
                // Live TV needs a channel id, a program start and a logged-in user; without them
                // no request is made.
                if (channelId != null && programStartsAt != 0) {
                    if (HerotalkiesSdk.isLoggedIn()) {
                        Request request = HerotalkiesSdk.getInstance().apiClient.getStreamingUrl(epgId, channelId, channelTimezoneOffset, channelIsTimeshifted, programStartsAt, programEndsAt, new Callbacks.ContentOrErrorCallback() {
                            @Override
                            public void onResult(Video2 video) {
                                progressBar.setVisibility(View.GONE);
                                setupPlayer(video);
                            }

                            @Override
                            public void onError() {
                                // The server answered without a stream; the stop-playing dialog
                                // closes the activity when its button is pressed.
                                showPlaybackError();
                                progressBar.setVisibility(View.GONE);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                // Request errors only show a toast; the activity stays open.
                                Toast.makeText(VideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                        // The SDK may return no request; only a real one is queued.
                        if (request != null) {
                            HerotalkiesSdk.getInstance().requestQueue.add(request);
                        }
                    }
                }
            } else if (type.equalsIgnoreCase("EPISODES")) {
                Request request = HerotalkiesSdk.getInstance().dataStore.fetchVideoUrlForContent(id, sourceDetailId, name, resumeAt, new Callbacks.VideoUrlCallback() {
                    @Override
                    public void onVideo(Video2 video) {
                        progressBar.setVisibility(View.GONE);
                        setupPlayer(video);
                    }

                    @Override
                    public void onVideoUnavailable() {
                        showPlaybackError();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // An exact "Not subscribed" message is replaced by the app's renew-account
                        // text; any other message is shown as given.
                        if (error.getDefaultMessage().equals("Not subscribed")) {
                            Toast.makeText(VideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(VideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                if (request != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                }

            } else {
                // Content types other than live TV and episodes; the type itself is part of the
                // request.
                Request request = HerotalkiesSdk.getInstance().dataStore.fetchVideoContentUrl(id, sourceDetailId, type, name, resumeAt, new Callbacks.VideoUrlCallback() {
                    @Override
                    public void onVideo(Video2 video) {
                        progressBar.setVisibility(View.GONE);
                        Logger.info("First unique key is generated " + video.genre);
                        setupPlayer(video);
                    }

                    @Override
                    public void onVideoUnavailable() {
                        showPlaybackError();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        if (error.getDefaultMessage().equals("Not subscribed")) {
                            Toast.makeText(VideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(VideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
                if (request != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                } else {
                    Logger.debug("Some error here");
                }
            }
        } else {
            // With a track list the current track loads itself from resumeAt; once it plays,
            // sub-content also warms up the tracks beside it.
            gridController.getCurrentTrack().load(resumeAt, new Callbacks.ContentCallback() {
                @Override
                public void onResult(Video2 video) {
                    progressBar.setVisibility(View.GONE);
                    Logger.info("First unique key is generated " + video.genre);
                    setupPlayer(video);
                    if (video.isSubContent()) {
                        preloadAdjacentEpisodes();
                    }
                }

                @Override
                public void onEmpty() {
                    showPlaybackError();
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError error) {
                    if (error.getDefaultMessage().equals("Not subscribed")) {
                        Toast.makeText(VideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(VideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Loads the previous and next tracks with no callbacks, only so they are ready when chosen,
     * then pages in more tracks. The ends are skipped: with 5 tracks at position 4 only track 3
     * loads, and at position 0 only track 1.
     */
    private void preloadAdjacentEpisodes() {
        if (gridController.getPosition() != 0) {
            ContentItem prevItem = gridController.getTracks().get(gridController.getPosition() - 1);
            prevItem.load(resumeAt, null, null);
        }
        if (gridController.getPosition() != (gridController.getTracks().size() - 1)) {
            ContentItem nextItem = gridController.getTracks().get(gridController.getPosition() + 1);
            nextItem.load(resumeAt, null, null);
        }
        loadNextEpisodePage();
    }

    /**
     * Keeps loading pages while the list reports more, starting each next load from the previous
     * success and refreshing the grid each time. A failed page ends the chain.
     */
    private void loadNextEpisodePage() {
        if (gridController.isHasMore()) {
            gridController.load(new TrackList.LoadCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        if (subContentAdapter != null) {
                            subContentAdapter.notifyDataSetChanged();
                        }
                        loadNextEpisodePage();
                    }
                }
            });
        }
    }

    /**
     * Selects a new track: moves the list position, redraws the grid and plays it. For content
     * that holds a key, the key is cancelled first and the track starts in the cancel callback,
     * which also runs when the cancel fails.
     */
    @Override
    public void onItemChanged(final int index) {
        gridController.setPosition(index);
        // Every item is redrawn so both the old and the new current track update.
        subContentAdapter.notifyItemRangeChanged(0, gridController.getTracks().size());
        if (contentDetail == null || contentDetail.isSubContent()) {
            playEpisode(index);
        } else {
            cancelKeyRequest(new Callbacks.EmptyCallback() {
                @Override
                public void onComplete() {
                    playEpisode(index);
                }
            });
        }
    }

    /**
     * Loads a track by index; the request is kept in pendingRequest so onPause can cancel it.
     * Errors show a toast and leave the current video in place.
     */
    private void playEpisode(final int index) {
        pendingRequest = gridController.getTracks().get(index).load(resumeAt, new Callbacks.ContentCallback() {
            @Override
            public void onResult(Video2 video) {
                onEpisodeLoaded(video, index);
            }

            @Override
            public void onEmpty() {
                showPlaybackError();
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                if (error.getDefaultMessage().equals("Not subscribed")) {
                    Toast.makeText(VideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(VideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Updates the titles, makes the loaded video current, swaps it into the player when the
     * activity is resumed, and starts key handling for content that is not sub-content.
     */
    private void onEpisodeLoaded(Video2 video, int index) {
        if (gridController.isSingleMode()) {
            subTitle.setVisibility(View.VISIBLE);
            ContentItem item = gridController.getCurrentTrack();
            // Single mode adds the track number: position 2 of 10 tracks reads as the subtitle
            // followed by " - 3/10".
            subTitle.setText(item.getSubtitle() + " - " + (gridController.getPosition() + 1) + "/" + gridController.getTracks().size());
            titleView.setText(gridController.getTitle());
        } else {
            subTitle.setVisibility(View.VISIBLE);
            titleView.setText(gridController.getCurrentTrack().getTitle());
            subTitle.setText(gridController.getCurrentTrack().getSubtitle());
        }
        contentDetail = video;
        // While paused the player keeps the old video, though the titles and contentDetail still
        // change.
        if (isResumed) {
            if (brightcovePlayer != null) {
                brightcovePlayer.switchVideo(gridController.getTracks().get(index).getContent(), index);
                if (contentType.equalsIgnoreCase("LIVETV")) {
                    // For live TV the track's duration becomes the program end, which later
                    // decides live versus catch-up.
                    programEndsAt = gridController.getTracks().get(index).getDuration();
                }
            } else if (amazonPlayer != null) {
                amazonPlayer.setContent(gridController.getTracks().get(index).getContent(), index);
                if (contentType.equalsIgnoreCase("LIVETV")) {
                    programEndsAt = gridController.getTracks().get(index).getDuration();
                }
            }
        }
        // Sub-content plays without a key or timer.
        if (!video.isSubContent()) {
            prepareContent(video);
        }

    }

    private void prepareContent(Video2 video) {
        // Any running timer is stopped, then a key and timer are set up for the new content.
        if (keySession != null) {
            keySession.stopTimer();
        }
        contentDetail = video;
        // ensureKeyGenerated reaches contentDetail through refreshHitsToken, so it has to be set
        // just above.
        ensureKeyGenerated(contentDetail);
    }

    @Override
    public void onNavigationChanged(boolean showPrevious, boolean showNext) {
    }

    /**
     * While paused the grid is disabled and the current item redrawn; onPlaybackStarted enables it
     * again. The adapter only exists alongside a track list, so gridController is non-null here.
     */
    @Override
    public void onPlaybackPaused() {
        if (subContentAdapter != null) {
            subContentAdapter.setEnabled(false);
            subContentAdapter.notifyItemChanged(gridController.getPosition());
        }
    }

    @Override
    public void onPlaybackStarted() {
        if (subContentAdapter != null) {
            subContentAdapter.setEnabled(true);
            subContentAdapter.notifyItemChanged(gridController.getPosition());
        }
    }


    /**
     * Receives the video returned by a heartbeat; callers copy its genre, label and age rating
     * onto contentDetail.
     */
    public interface KeyCallback {
        void onKeyGenerated(Video2 video);
    }

    public void hideSubContent() {
        subContentContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the action bar and overlay, and shows the episode grid only when the track list has
     * entries and its adapter is built.
     */
    public void showPlayerUi() {
        playerActionBar.setVisibility(View.VISIBLE);
        alphaEffectView.setVisibility(View.VISIBLE);
        if (!(gridController == null || gridController.getTracks().size() <= 0 || subContentAdapter == null)) {
            subContentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-cancellable dialog whose only button closes the activity; not shown once the activity is
     * destroyed.
     */
    private void showErrorDialog(String message) {
        if (!DisplayUtils.isActivityDestroyed(VideoActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
            builder.setMessage(message).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * Makes the video current, then, unless the activity is destroyed, creates the player
     * fragment, builds the episode grid when there is a track list, and starts key handling. The
     * start position comes from resumeAt, read as a double and truncated to int; text that does
     * not parse leaves 0.
     */
    private void setupPlayer(Video2 video) {
        contentDetail = video;
        if (!DisplayUtils.isActivityDestroyed(VideoActivity.this)) {
            double time = 0;
            if (resumeAt != null)
                try {
                    time = Double.valueOf(resumeAt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // The fragment type follows the suffix of BaseApplication.sessionKey. The two types
            // use different fragment managers but the same container and tag, so a repeated call
            // of the same kind replaces the earlier fragment.
            if (BaseApplication.sessionKey.endsWith("amazon")) {
                // Without a track list the track count and position passed are both 0.
                amazonPlayer = VideoPlayerFragment.newInstance(video,
                        (int) time,
                        gridController == null ? 0 : gridController.getTracks().size(),
                        gridController == null ? 0 : gridController.getPosition(), contentType);
                getSupportFragmentManager().beginTransaction().replace(R.id.brightcove_player_fragment, amazonPlayer, "brightcoveVideoFragment").commit();
                amazonPlayer.setListener(this);
            } else {
                brightcovePlayer = VideoPlayerFragment2.newInstance(video,
                        (int) time,
                        gridController == null ? 0 : gridController.getTracks().size(),
                        gridController == null ? 0 : gridController.getPosition(), contentType);
                getFragmentManager().beginTransaction().replace(R.id.brightcove_player_fragment, brightcovePlayer, "brightcoveVideoFragment").commit();
                brightcovePlayer.setListener(this);
            }

            if (gridController != null && gridController.getTracks().size() > 0) {
                // A tap on the current track only closes the grid; another track pauses the
                // player, adjusts its loading or controls state, and goes through onItemChanged.
                TrackAdapter.TrackClickListener clickListener = new TrackAdapter.TrackClickListener() {
                    @Override
                    public void onTrackClick(int position) {
                        hideSubContent();
                        if (position != gridController.getPosition()) {
                            if (brightcovePlayer != null) {
                                brightcovePlayer.setLoadingVisible(true);
                                brightcovePlayer.pausePlayback();
                            } else if (amazonPlayer != null) {
                                amazonPlayer.setControlsEnabled(true);
                                amazonPlayer.pausePlayback();
                            }
                            onItemChanged(position);
                        }
                    }
                };
                if (gridController.isSingleMode()) {
                    subTitle.setVisibility(View.VISIBLE);
                    ContentItem item = gridController.getCurrentTrack();
                    subTitle.setText(item.getSubtitle() + " - " + (gridController.getPosition() + 1) + "/" + gridController.getTracks().size());
                    titleView.setText(gridController.getTitle());
                } else {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(gridController.getCurrentTrack().getSubtitle());
                    titleView.setText(gridController.getCurrentTrack().getTitle());
                }
                // Tracks are shown three per row.
                subContentList.setLayoutManager(new GridLayoutManager(this, 3));
                subContentAdapter = new TrackAdapter(this, gridController, clickListener);
                subContentList.setAdapter(subContentAdapter);


                // Tapping outside a track, on the list or its container, closes the grid.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSubContent();
                    }
                };
                subContentList.setOnClickListener(listener);
                subContentContainer.setOnClickListener(listener);
                // The icon that opens the grid is shown only when there are tracks.
                showSubContentIcon.setVisibility(View.VISIBLE);
            } else {
                showSubContentIcon.setVisibility(View.GONE);
            }
            // Key handling runs last, after contentDetail was set at the top.
            ensureKeyGenerated(video);
        }
    }

    /**
     * Skips sub-content and videos without a content type. Otherwise any running timer is stopped
     * and dropped. Logging then starts at once when the video already has a key, or after
     * refreshHitsToken supplies one. refreshHitsToken works on contentDetail, not on this
     * argument, so callers set contentDetail to the same video first.
     */
    private void ensureKeyGenerated(Video2 video) {
        if (video.isSubContent()) return;
        if (video.contentType != null && !video.contentType.equalsIgnoreCase("")) {
            if (keySession != null) {
                keySession.stopTimer();
                keySession = null;
            }
            if (TextUtils.isEmpty(video.genre)) {
                refreshHitsToken(new KeyCallback() {

                    @Override
                    public void onKeyGenerated(Video2 video) {
                        contentDetail.genre = video.genre;
                        contentDetail.label = video.label;
                        contentDetail.ageRating = video.ageRating;
                        if (keySession != null) {
                            keySession.stopTimer();
                            keySession = null;
                        }
                        startKeySession();

                    }
                });
            } else {
                startKeySession();
            }
        }
    }

    /**
     * Starts a progress-log timer on contentDetail. Each logged update stores the returned
     * position in resumeAt. A failed log shows the stop-playing dialog, and a server error stops
     * the timer and shows a message whose button closes the activity.
     */
    private void startKeySession() {
        keySession = new FirstLogTimer(VideoActivity.this, contentDetail, new Callbacks.LogUpdateCallback() {
            @Override
            public void onLogUpdated(String resumeAt) {
                VideoActivity.this.resumeAt = resumeAt;
            }

            @Override
            public void onLogFailed() {
                showPlaybackError();
            }

            @Override
            public void onLogServerError() {
                keySession.stopTimer();
                showErrorMessage("Aiyayo! Some error happened. Please try again");
            }
        });
        keySession.startTimer();
    }

    /**
     * Stop-playing dialog whose button closes the activity; skipped once the activity is
     * destroyed.
     */
    private void showPlaybackError() {
        if (!DisplayUtils.isActivityDestroyed(VideoActivity.this)) {
            DialogUtils.showStopPlayingDialog(VideoActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /**
     * Message dialog whose button closes the activity; skipped once the activity is destroyed.
     */
    private void showErrorMessage(String message) {
        if (!DisplayUtils.isActivityDestroyed(VideoActivity.this)) {
            DialogUtils.showMessageDialog(VideoActivity.this, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /**
     * Requests a new key when contentDetail's key is null or empty and passes the answer to the
     * callback; content that already has one only gets a log line. Nothing happens without content
     * or for sub-content. Live TV uses the API client, and everything else uses the data store
     * with resumeAt. An empty answer or a failed heartbeat shows the stop-playing dialog, while a
     * request error only shows a toast.
     */
    public void refreshHitsToken(final KeyCallback callback) {
        if (contentDetail == null || contentDetail.isSubContent()) return;
        if (!(contentDetail.genre != null && !contentDetail.genre.equals(""))) {
            if (contentType.equalsIgnoreCase("LIVETV")) {
                // For live TV the current track's duration, when there is one, refreshes
                // programEndsAt before the heartbeat type is chosen.
                if (gridController != null && gridController.getCurrentTrack() != null) {
                    programEndsAt = gridController.getCurrentTrack().getDuration();
                }
                String id;
                String type;
                // No end time means a running channel and the "live" type; with an end time the
                // program is "catch_up".
                if (programEndsAt == 0) {
                    id = channelId;
                    type = "live";
                } else {
                    id = epgId;
                    type = "catch_up";
                }
                Request request = HerotalkiesSdk.getInstance().apiClient.performHeartbeat(type, contentDetail, new Callbacks.ItemCallback() {
                    @Override
                    public void onResult(Video2 video) {
                        if (callback != null) {
                            callback.onKeyGenerated(video);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        showPlaybackError();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(VideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    }
                });

                HerotalkiesSdk.getInstance().requestQueue.add(request);
            } else {
                Request request = HerotalkiesSdk.getInstance().dataStore.performHeartbeat(resumeAt, contentDetail, new Callbacks.HeartbeatCallback() {
                    @Override
                    public void onHeartbeat(Video2 video) {
                        if (callback != null) {
                            callback.onKeyGenerated(video);
                        }
                    }

                    @Override
                    public void onHeartbeatFailed() {
                        showPlaybackError();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(VideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                HerotalkiesSdk.getInstance().requestQueue.add(request);
            }
        }else Logger.debug("Delete unique key before calling refreshHitsApiToken");
    }


    /**
     * Toggles the episode grid. Opening goes through showPlayerUi, which also shows the action bar
     * and only opens the grid when tracks exist.
     */
    public void show_subcontent(View view) {
        if (subContentContainer.getVisibility() == View.VISIBLE) {
            hideSubContent();
        } else {
            showPlayerUi();
        }
    }

    /**
     * Close button of the episode grid.
     */
    public void close_subcontents(View view) {
        hideSubContent();
    }
}
