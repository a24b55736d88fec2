/*
 * Full-screen playback screen that reads content, playlist and live-channel parameters from its
 * launch extras or a later intent, then builds a player for a Video2. When no parcelled Video2 is
 * supplied it fetches one first. setupPlayer places one of two player fragments in the same
 * container, then prepareContent makes sure contentDetail.genre is filled by a heartbeat request
 * before starting a SecondLogTimer, whose cue-point updates are written back into resumeAt.
 * Playlist moves arrive from the fragment through onItemChanged, which sends a stop request before
 * loading the next track and applying it. contentDetail, gridController, requestHandler and
 * pendingRequest are shared by all these steps, and releaseResources tears them down on back, home
 * and destroy.
 */
package com.bravinex.herotalkies.htplayer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.model.Video2;

import com.android.volley.Request;
import com.google.android.exoplayer2.util.AmazonQuirks;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.bravinex.herotalkies.component.BaseApplication;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.htplayer.R;
import com.bravinex.herotalkies.htplayer.logs.BufferingTracker;
import com.bravinex.herotalkies.htplayer.logs.SecondLogTimer;
import com.bravinex.herotalkies.htplayer.player.TvVideoFragment;
import com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment;
import com.wang.avi.AVLoadingIndicatorView;
import common.logging.Logger;

/**
 * Serves as the key listener and as the listener for both fragment types; wherever both fragment
 * fields are checked, videoFragment is tested first and player1Fragment is the fallback.
 */
public class TVVideoActivity extends BaseActivity2 implements View.OnKeyListener, VideoPlayerFragment.PlayerListener, TvVideoFragment.Listener {
    AVLoadingIndicatorView progressBar;
    LinearLayout subContentContainer;
    RelativeLayout playerActionBar;

    TextView titleView;
    TextView subTitleView;
    TextView videoCountView;

    String contentId;
    String contentName;
    String resumeAt;
    String contentType;
    /**
     * Read only from the CHANNEL_IS_TIMESHIFTED extra and passed to the live streaming-URL
     * request.
     */
    boolean channelIsTimeshifted;
    private String channelId;

    private VideoPlayerFragment videoFragment;

    private TvVideoFragment player1Fragment;
    /**
     * The running log timer, or null; prepareContent and startSessionRefresh rely on it being
     * stopped before a replacement is created.
     */
    private SecondLogTimer requestHandler;
    private String sourceDetailId;
    private String epgId;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * The content being played. A non-empty genre on it is what prepareContent and
     * requestUniqueKey treat as a key already held; cancelUniqueKeyRequest resets it to "".
     */
    Video2 contentDetail = null;
    /**
     * Playlist state; null for single content. It selects the fetch path in fetchContentUrl, feeds
     * the titles and counter, and sizes the player's track count.
     */
    public TrackList gridController = null;
    /**
     * Zero means the extra was absent. For LIVETV, a programEndsAt of 0 selects live mode and the
     * "live" heartbeat, and any other value selects catch-up.
     */
    private long programStartsAt = 0L;
    private long programEndsAt = 0L;
    int timezoneOffset = 0;
    /**
     * The fetch request in flight, kept so releaseResources can cancel it; every callback except
     * the playlist onEmpty sets it back to null.
     */
    private Request pendingRequest = null;
    /**
     * The launch extras (BaseActivity's extras), replaced by each new intent.
     */
    private Bundle args;

    /**
     * Reads all extras into fields, shows the title, starts buffering tracking, then either plays
     * the parcelled content at once or fetches it, and finally requests audio focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above, lets the window layout extend past the system bar areas for
            // edge-to-edge video.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_tvvideo);
        // args starts as the extras held by BaseActivity2; every read below goes through it, and
        // onNewIntent replaces it.
        args = extras;
        // Keeps the display awake for the whole life of this window, not only while a frame is
        // playing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
        this.subContentContainer = (LinearLayout) findViewById(R.id.tvSubContentContainer);
        this.playerActionBar = (RelativeLayout) findViewById(R.id.rlPlayerActionBar);

        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.subTitleView = (TextView) findViewById(R.id.tvSubTitle);
        this.videoCountView = (TextView) findViewById(R.id.tvVideoCount);

        // Stays hidden until fetchContentUrl shows it while a request is running.
        this.progressBar.setVisibility(View.GONE);

        // Each key is read only when present, so a missing key leaves the field at its declared
        // default.
        if (args.containsKey("ID")) {
            contentId = args.getString("ID");
        }
        if (args.containsKey("RESUME_AT")) {
            resumeAt = args.getString("RESUME_AT");
        }
        if (args.containsKey("NAME")) {
            contentName = args.getString("NAME");
        }
        if (args.containsKey("CONTENT_TYPE")) {
            contentType = args.getString("CONTENT_TYPE");
        }
        if (args.containsKey("SOURCE_DETAIL_ID")) {
            sourceDetailId = args.getString("SOURCE_DETAIL_ID");
        }
        if (args.containsKey("CONTENT_DETAIL")) {
            contentDetail = args.getParcelable("CONTENT_DETAIL");
        }
        if (args.containsKey("GRID_CONTROLLER")) {
            gridController = args.getParcelable("GRID_CONTROLLER");
        }
        // The launchers put the track to start from; a recreated activity keeps the saved list's position.
        if (savedInstanceState == null && gridController != null && args.containsKey("START_FROM_POSITION")) {
            gridController.setPosition(args.getInt("START_FROM_POSITION"));
        }

        //optional channel parameters
        if (args.containsKey("HT_CHANNEL_ID")) {
            channelId = args.getString("HT_CHANNEL_ID");
        }
        if (args.containsKey("HT_PROGRAM_STARTS_AT")) {
            programStartsAt = args.getLong("HT_PROGRAM_STARTS_AT", 0);
        }
        if (args.containsKey("HT_PROGRAM_ENDS_AT")) {
            programEndsAt = args.getLong("HT_PROGRAM_ENDS_AT", 0);
        }
        if (args.containsKey("CHANNEL_TIMEZONE_OFFSET")) {
            timezoneOffset = args.getInt("CHANNEL_TIMEZONE_OFFSET", 0);
        }
        if (args.containsKey("CHANNEL_IS_TIMESHIFTED")) {
            channelIsTimeshifted = args.getBoolean("CHANNEL_IS_TIMESHIFTED", false);
        }
        if (args.containsKey("EPG_ID")) {
            epgId = args.getString("EPG_ID");
        }

        // Gives setupPlayer's Double.valueOf a parseable value and the heartbeats a start point;
        // an absent or empty RESUME_AT becomes "0".
        if (resumeAt == null || resumeAt.equals("")) {
            resumeAt = "0";
        }

        // With a list present, refreshTitles below sets the title again from the current track.
        String title = contentName;
        if (gridController != null) {
            if (gridController.isSingleMode()) {
                title = gridController.getTitle();
            } else {
                title = gridController.getCurrentTrack().getTitle();
            }
        }
        this.titleView.setText(title);
        refreshTitles();

        // One tracking session per content; onNewIntent starts it again and onDestroy stops it.
        BufferingTracker.getInstance().start(this, contentId, contentName, contentType);

        // A parcelled Video2 skips the network; otherwise the spinner shows until the fetch
        // callback calls setupPlayer.
        if (contentDetail != null) {
            setupPlayer(contentDetail);
        } else {
            fetchContentUrl(contentId, contentType, contentName);
        }

        requestAudioFocus();
    }

    /**
     * Fills the title, subtitle and a one-based counter from the list. For example, position 2 in
     * a five-track list shows "3 / 5". It does nothing without a list.
     */
    private void refreshTitles() {
        if ( this.gridController != null) {
            this.subTitleView.setVisibility(View.VISIBLE);
            this.videoCountView.setVisibility(View.VISIBLE);

            ContentItem item = this.gridController.getCurrentTrack();
            this.titleView.setText(item.getTitle());
            this.subTitleView.setText(item.getSubtitle());
            this.videoCountView.setText((this.gridController.getPosition() + 1) + " / " + this.gridController.getTracks().size());
        }
    }

    /**
     * Entering picture-in-picture asks the active fragment to keep playing inside the small
     * window.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            if (videoFragment != null) {
                videoFragment.resumePlayback();
            } else if (player1Fragment != null) {
                player1Fragment.resumePlayback();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The system pauses the activity when it enters picture-in-picture on API 24 and above. In
        // that mode playback is resumed before videoFragment's pauseIfNeeded is consulted.
        if (Build.VERSION.SDK_INT >= 24) {
            if (isInPictureInPictureMode()) {
                if (videoFragment != null) {
                    videoFragment.resumePlayback();
                } else if (player1Fragment != null) {
                    player1Fragment.resumePlayback();
                }
            }
        }

        if (videoFragment != null) {
            videoFragment.pauseIfNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoFragment != null) {
            videoFragment.resumeIfNeeded();
        }
    }

    /**
     * Called by a fragment; below API 24 the request is ignored.
     */
    @Override
    public void requestPictureInPicture() {
        if (Build.VERSION.SDK_INT >= 24) {
            enterPictureInPictureMode();
        }
    }

    /**
     * Repeats onCreate's parsing for a new launch into this instance. Keys missing from the new
     * extras keep the earlier values; for example, channel fields from a live launch stay set for
     * a later movie. setupPlayer then replaces the fragment in the container.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extra = intent.getExtras();
        // Without extras an empty Bundle is used, so each containsKey check below is false and
        // every field keeps its value.
        args = extra != null ? extra : new Bundle();
        if (args.containsKey("ID")) {
            contentId = extra.getString("ID");
        }
        if (args.containsKey("RESUME_AT")) {
            resumeAt = extra.getString("RESUME_AT");
        }
        if (args.containsKey("NAME")) {
            contentName = extra.getString("NAME");
        }
        if (args.containsKey("CONTENT_TYPE")) {
            contentType = extra.getString("CONTENT_TYPE");
        }
        if (args.containsKey("SOURCE_DETAIL_ID")) {
            sourceDetailId = args.getString("SOURCE_DETAIL_ID");
        }
        if (args.containsKey("CONTENT_DETAIL")) {
            contentDetail = args.getParcelable("CONTENT_DETAIL");
        }
        if (args.containsKey("GRID_CONTROLLER")) {
            gridController = args.getParcelable("GRID_CONTROLLER");
        }
        // Unlike onCreate, the start position is always applied, because there is no saved state
        // to respect here.
        if (gridController != null && args.containsKey("START_FROM_POSITION")) {
            gridController.setPosition(args.getInt("START_FROM_POSITION"));
        }

        //optional channel parameters
        if (args.containsKey("HT_CHANNEL_ID")) {
            channelId = args.getString("HT_CHANNEL_ID");
        }
        if (args.containsKey("HT_PROGRAM_STARTS_AT")) {
            programStartsAt = args.getLong("HT_PROGRAM_STARTS_AT", 0);
        }
        if (args.containsKey("HT_PROGRAM_ENDS_AT")) {
            programEndsAt = args.getLong("HT_PROGRAM_ENDS_AT", 0);
        }
        if (args.containsKey("CHANNEL_TIMEZONE_OFFSET")) {
            timezoneOffset = args.getInt("CHANNEL_TIMEZONE_OFFSET", 0);
        }
        if (args.containsKey("CHANNEL_IS_TIMESHIFTED")) {
            channelIsTimeshifted = args.getBoolean("CHANNEL_IS_TIMESHIFTED", false);
        }
        if (args.containsKey("EPG_ID")) {
            epgId = args.getString("EPG_ID");
        }

        if (resumeAt == null || resumeAt.equals("")) {
            resumeAt = "0";
        }

        String title = contentName;
        if (gridController != null) {
            if (gridController.isSingleMode()) {
                title = gridController.getTitle();
            } else {
                title = gridController.getCurrentTrack().getTitle();
            }
        }
        this.titleView.setText(title);

        refreshTitles();

        BufferingTracker.getInstance().start(this, contentId, contentName, contentType);

        if (contentDetail != null) {
            setupPlayer(contentDetail);
        } else {
            fetchContentUrl(contentId, contentType, contentName);
        }
        // requestAudioFocus first drops the earlier listener, so repeated intents keep a single
        // focus registration.
        requestAudioFocus();
    }

    /**
     * Every key first brings up the player controls and then goes through normal dispatch. The
     * active fragment sees the key only when nothing else consumed it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        if (videoFragment != null) {
            if (videoFragment.player != null) {
                // The controls are shown only once the player object exists.
                videoFragment.showControls();
            }
            consumed = super.dispatchKeyEvent(event);
            // The || short-circuits, so handleMediaKey runs only for keys that super did not
            // handle.
            consumed = consumed ||
                    videoFragment.handleMediaKey(event);
        } else if (player1Fragment != null) {
            player1Fragment.showMediaControls();
            consumed = super.dispatchKeyEvent(event);
            // The key is forwarded to the base video view only when a videoView has been created.
            consumed = consumed ||
                    (player1Fragment.videoView != null && player1Fragment.getBaseVideoView().dispatchKeyEvent(
                            event));
        } else {

            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    /**
     * Replaces any earlier focus listener with a new one and asks for permanent focus on the music
     * stream. Transient losses, including duckable ones, change nothing, while a permanent loss
     * gives the request up.
     */
    private void requestAudioFocus() {
        AudioManager am = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        if (audioFocusListener != null) {
            am.abandonAudioFocus(audioFocusListener);
        }
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Permanent loss: give up the focus request
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audioManager.abandonAudioFocus(audioFocusListener);
                        break;
                }
            }
        };
        // AUDIOFOCUS_GAIN asks for long-term focus rather than a transient grant.
        int requestCode = am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (requestCode == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

        }
    }

    /**
     * Writes the same keys that onCreate reads. Null, empty, zero and false values are skipped,
     * and those match the defaults onCreate falls back to when a key is missing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (contentName != null) {
            outState.putString("NAME", contentName);
        }
        if (contentId != null) {
            outState.putString("ID", contentId);
        }
        // resumeAt holds the latest cue point from the log timer, so the saved value follows
        // playback progress.
        if (resumeAt != null) {
            outState.putString("RESUME_AT", resumeAt);
        }
        if (contentType != null) {
            outState.putString("CONTENT_TYPE", contentType);
        }
        if (sourceDetailId != null && !sourceDetailId.equalsIgnoreCase("")) {
            outState.putString("SOURCE_DETAIL_ID", sourceDetailId);
        }
        if (contentDetail != null) {
            outState.putParcelable("CONTENT_DETAIL", contentDetail);
        }
        if (gridController != null) {
            outState.putParcelable("GRID_CONTROLLER", gridController);
        }
        if (channelId != null && !channelId.equalsIgnoreCase("")) {
            outState.putString("HT_CHANNEL_ID", channelId);
        }
        if (programStartsAt != 0) {
            outState.putLong("HT_PROGRAM_STARTS_AT", programStartsAt);
        }
        if (programEndsAt != 0) {
            outState.putLong("HT_PROGRAM_ENDS_AT", programEndsAt);
        }
        if (timezoneOffset != 0) {
            outState.putInt("CHANNEL_TIMEZONE_OFFSET", timezoneOffset);
        }
        if (channelIsTimeshifted) {
            outState.putBoolean("CHANNEL_IS_TIMESHIFTED", channelIsTimeshifted);
        }
        if (epgId != null && !epgId.equalsIgnoreCase("")) {
            outState.putString("EPG_ID", epgId);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the action bar together with the player controls and reapplies live mode, since
     * programEndsAt may have changed since the last time.
     */
    @Override
    public void onControlsShown() {
        this.playerActionBar.setVisibility(View.VISIBLE);
        updateLiveControls();
    }

    /**
     * Applies only to LIVETV, and it needs contentType to be non-null. A programEndsAt of 0 means
     * live, so the fragment gets live mode; any program end means catch-up, and live mode is
     * switched off.
     */
    public void updateLiveControls() {
        if (contentType.equalsIgnoreCase("LIVETV")) {
            if (videoFragment != null) {
                if ( programEndsAt == 0) {
                    videoFragment.setLiveMode(true);
                } else {
                    videoFragment.setLiveMode(false);
                }
            } else {
                // Reached when videoFragment is null, so player1Fragment must exist at this point.
                if (programEndsAt == 0) {
                    player1Fragment.setLiveMode(true);
                } else {
                    player1Fragment.setLiveMode(false);
                }
            }
        }
    }

    @Override
    public void onControlsHidden() {
        this.playerActionBar.setVisibility(View.GONE);
    }

    /**
     * The fragment reports the new index. The position is stored before anything else so that
     * titles and thumbnails follow it. Full content first gets a confirmed stop or an error, then
     * plays; sub-content plays at once.
     */
    @Override
    public void onItemChanged(final int index) {
        gridController.setPosition(index);

        if (contentDetail != null && !contentDetail.isSubContent()) {
            cancelUniqueKeyRequest(new Callbacks.StopHeartbeatCallback() {
                @Override
                public void onHeartbeatStopped() {
                    playPlaylistItem(index);
                }
            });
        } else {
            playPlaylistItem(index);
        }
    }

    /**
     * Loads the track at index, passing the current resumeAt. The result is applied only if the
     * screen is still alive; an empty result shows the stop-playing dialog, and an error shows a
     * toast.
     */
    private void playPlaylistItem(final int index) {
        ContentItem item = gridController.getTracks().get(index);
        item.load(resumeAt, new Callbacks.ContentCallback() {
            @Override
            public void onResult(Video2 content) {
                if (!showErrorAndExitIfNeeded()) {
                    applyContent(content, index);
                }
            }

            @Override
            public void onEmpty() {
                showStopPlayingDialog();
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // Only the exact default message "Not subscribed" is swapped for the renew-account
                // text.
                if (error.getDefaultMessage().equals("Not subscribed")) {
                    Toast.makeText(TVVideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Updates titles, stores the new content and hands it to the active fragment. For LIVETV the
     * track's duration becomes programEndsAt, so a duration of 0 gives live mode and anything else
     * gives catch-up.
     */
    private void applyContent(Video2 content, int index) {
        refreshTitles();
        if (contentType.equalsIgnoreCase("LIVETV")) {
            programEndsAt = gridController.getTracks().get(index).getDuration();
        }
        contentDetail = content;

        if (videoFragment != null) {
            videoFragment.setContent(content, index);
        } else {
            // When videoFragment is null, player1Fragment is taken to exist.
            player1Fragment.loadContent(content, index);
        }
        updateLiveControls();

        // Only full content gets a key and a log timer; sub-content skips both.
        if (!content.isSubContent()) {
            prepareStream(content);
        }
    }

    /**
     * While a logger is running, this stops it before calling prepareContent.
     */
    private void prepareStream(Video2 stream) {
        if (requestHandler != null) {
            requestHandler.stopTimer();
        }
        prepareContent(stream);
    }

    @Override
    public void onSubcontentAvailable() {

    }

    /**
     * Builds the neighbour thumbnails from the positions one below and one above the current one.
     * Without a neighbour, the image and title stay "". For example, at position 0 with hasNext,
     * only index 1 is read. hasPrevious and hasNext must agree with the list bounds, or the index
     * goes out of range.
     */
    @Override
    public void onNavigationChanged(boolean hasPrevious, boolean hasNext) {
        String previousImage = "";
        String previousTitle = "";
        if (hasPrevious) {
            previousImage = gridController.getTracks().get(gridController.getPosition() - 1).path;
            previousTitle = gridController.getTracks().get(gridController.getPosition() - 1).getItemName();
        }

        String nextImage = "";
        String nextTitle = "";
        if (hasNext) {
            nextImage = gridController.getTracks().get(gridController.getPosition() + 1).path;
            nextTitle = gridController.getTracks().get(gridController.getPosition() + 1).getItemName();
        }

        if (videoFragment != null) {
            videoFragment.updateThumbnails(previousImage, previousTitle, nextImage, nextTitle);
        } else if (player1Fragment != null) {
            player1Fragment.updateThumbnails(previousImage, previousTitle, nextImage, nextTitle);
        }
    }

    /**
     * Called by onBackPressed while the sub-content container is visible.
     */
    public void pausePlayback() {
        if (videoFragment != null) {
            videoFragment.resumePlayback();
        } else if (player1Fragment != null) {
            player1Fragment.resumePlayback();
        }
    }

    /**
     * Preloads the neighbouring tracks with null callbacks, so their results are not handled here,
     * and then pages in the rest of the list. For example, at position 0 of 3 only index 1 is
     * loaded.
     */
    private void fetchOtherPlaylistContents() {
        Logger.debug("fetchOtherPlayListContents");
        if (gridController.getPosition() != 0) {
            ContentItem previousItem = gridController.getTracks().get(gridController.getPosition() - 1);
            previousItem.load(resumeAt, null, null);
        }
        // The last index, size - 1, has no next track to preload.
        if (gridController.getPosition() != gridController.getTracks().size() - 1) {
            ContentItem nextItem = gridController.getTracks().get(gridController.getPosition() + 1);
            nextItem.load(resumeAt, null, null);

        }

        loadNextPages();
    }

    /**
     * Each successful page load starts the next one until isHasMore is false or a load fails. The
     * calls chain through callbacks rather than nested stack frames.
     */
    private void loadNextPages() {
        Logger.debug("loadNextPages");
        if (gridController.isHasMore()) {
            gridController.load(new TrackList.LoadCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        loadNextPages();
                    }
                }
            });
        }
    }

    /**
     * While the sub-content container is showing, back stays on this screen; otherwise resources
     * are released and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (subContentContainer.getVisibility() == View.VISIBLE) {
            pausePlayback();
        } else {
            releaseResources();
            finish();
            super.onBackPressed();
        }
    }

    /**
     * releaseResources may already have run from back or home. Its steps are guarded, and
     * audioFocusListener is nulled, so a second pass does not abandon focus again.
     */
    @Override
    protected void onDestroy() {
        BufferingTracker.getInstance().stop();
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up action releases and finishes before the default handling runs.
            case android.R.id.home:
                releaseResources();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The immersive flags are applied each time focus returns, so the system bars are hidden again
     * after a dialog or another window has taken focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            int uiOptions = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Asks for a key on every start. After onStop's stop request has cleared genre, this issues a
     * new key and restarts the log timer. requestUniqueKey does nothing while contentDetail is
     * null or genre is already set.
     */
    @Override
    protected void onStart() {
        super.onStart();

        requestUniqueKey(new UniqueKeyCallback() {
            @Override
            public void onUniqueKeyReceived(Video2 response) {
                contentDetail.genre = response.genre;
                contentDetail.label = response.label;
                contentDetail.ageRating = response.ageRating;

                Logger.info("New key generated " + contentDetail.genre);
                if (requestHandler != null) {
                    requestHandler.stopTimer();
                    requestHandler = null;
                }
                startSessionRefresh();
            }
        });

    }

    /**
     * Stops the log timer and sends a stop request with no follow-up, so a later onStart has to
     * obtain a new key.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (requestHandler != null) {
            requestHandler.stopTimer();
            requestHandler = null;
        }
        if (contentDetail != null) {
            cancelUniqueKeyRequest(null);
        }
    }

    /**
     * Can run more than once, from back, home and onDestroy. Each step checks its own state first,
     * and the audio listener is cleared so it is abandoned only once.
     */
    public void releaseResources() {
        //clear listeners
        TvVideoFragment.playbackPositionSource = null;
        VideoPlayerFragment.positionProvider = null;

        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (requestHandler != null) {
            requestHandler.stopTimer();
        }
        if (contentDetail != null) {
            cancelUniqueKeyRequest(null);
        }

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }
    }

    // region Controller

    public interface UniqueKeyCallback {
        /**
         * Receives the heartbeat response; callers copy its genre, label and ageRating into
         * contentDetail before starting the log timer.
         */
        void onUniqueKeyReceived(Video2 response);
    }

    /**
     * Sent only for full content that holds a key. The callback runs after the server confirms
     * the stop. When no request is sent, the callback is called at once. When the request fails,
     * the error is shown and the callback still runs.
     */
    private void cancelUniqueKeyRequest(final Callbacks.StopHeartbeatCallback callback) {
        if (this.contentDetail != null && this.contentDetail.genre != null && !this.contentDetail.isSubContent()) {
            Request request = HerotalkiesSdk.getInstance().dataStore.stopHeartbeat(this.contentDetail,
                    new Callbacks.StopHeartbeatCallback() {
                        @Override
                        public void onHeartbeatStopped() {
                            if (requestHandler != null) {
                                requestHandler.stopTimer();
                            }
                            // The empty genre marks that no key is held. TextUtils.isEmpty in
                            // prepareContent and the equals("") check in requestUniqueKey both
                            // then ask for a new one.
                            contentDetail.genre = "";
                            Logger
                                    .info("Successfully cancelled logs request, unique key is null");

                            if (callback != null) {
                                callback.onHeartbeatStopped();
                            }
                        }

                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            // With a null callback, as from onStop and releaseResources, a failed
                            // stop produces no toast.
                            if (callback != null) {
                                Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                callback.onHeartbeatStopped();
                            }
                        }
                    });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else if (callback != null) {
            callback.onHeartbeatStopped();
        }
    }

    /**
     * Picks one of four request paths. Without a list, it uses the live streaming URL for LIVETV,
     * the episode URL for EPISODES, or the generic content URL for any other type. With a list, it
     * loads the current track. Every success hides the spinner and calls setupPlayer.
     */
    private void fetchContentUrl(String contentId, String contentType, String contentName) {
        this.progressBar.setVisibility(View.VISIBLE);
        if (this.gridController == null) {
            if (contentType.equalsIgnoreCase("LIVETV")) {
                // A live request needs a channel id, a non-zero program start and a logged-in
                // user; otherwise no request is made.
                if (this.channelId != null && this.programStartsAt != 0 && HerotalkiesSdk.isLoggedIn()) {

                    pendingRequest = HerotalkiesSdk.getInstance().apiClient.getStreamingUrl(this.epgId, this.channelId, this.timezoneOffset,
                            this.channelIsTimeshifted, this.programStartsAt, this.programEndsAt,
                            new Callbacks.ContentOrErrorCallback() {
                                @Override
                                public void onResult(Video2 response) {
                                    pendingRequest = null;
                                    progressBar.setVisibility(View.GONE);
                                    setupPlayer(response);
                                }

                                @Override
                                public void onError() {
                                    pendingRequest = null;
                                    showStopPlayingDialog();
                                    progressBar.setVisibility(View.GONE);
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(HerotalkiesError error) {
                                    pendingRequest = null;
                                    if (error.getDefaultMessage().equals("Not subscribed")) {
                                        Toast.makeText(TVVideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                    // Only a non-null request is queued.
                    if (pendingRequest != null) {
                        HerotalkiesSdk.getInstance().requestQueue.add(pendingRequest);
                    }
                }
            } else if (contentType.equalsIgnoreCase("EPISODES")) {
                pendingRequest = HerotalkiesSdk.getInstance().dataStore.fetchVideoUrlForContent(contentId,
                        this.sourceDetailId,
                        contentName,
                        this.resumeAt,
                        new Callbacks.VideoUrlCallback() {
                            @Override
                            public void onVideo(Video2 response) {
                                pendingRequest = null;
                                progressBar.setVisibility(View.GONE);
                                setupPlayer(response);
                            }

                            @Override
                            public void onVideoUnavailable() {
                                pendingRequest = null;
                                showStopPlayingDialog();
                                progressBar.setVisibility(View.GONE);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                pendingRequest = null;
                                if (error.getDefaultMessage().equals("Not subscribed")) {
                                    Toast.makeText(TVVideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                }else {
                                    Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                if (pendingRequest != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(pendingRequest);
                }
            } else {
                pendingRequest = HerotalkiesSdk.getInstance().dataStore.fetchVideoContentUrl(contentId,
                        this.sourceDetailId,
                        contentType,
                        contentName,
                        this.resumeAt,
                        new Callbacks.VideoUrlCallback() {
                            @Override
                            public void onVideo(Video2 response) {
                                pendingRequest = null;
                                progressBar.setVisibility(View.GONE);
                                Logger.debug("First unique key is generated " + response.genre);
                                setupPlayer(response);
                            }

                            @Override
                            public void onVideoUnavailable() {
                                pendingRequest = null;
                                showStopPlayingDialog();
                                progressBar.setVisibility(View.GONE);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                pendingRequest = null;
                                if (error.getDefaultMessage().equals("Not subscribed")) {
                                    Toast.makeText(TVVideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                }else {
                                    Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                );
                if (pendingRequest != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(pendingRequest);
                } else {
                    Logger.info("Some error here");
                }
            }
        } else {
            ContentItem item = this.gridController.getCurrentTrack();
            pendingRequest = item.load(this.resumeAt, new Callbacks.ContentCallback() {
                @Override
                public void onResult(Video2 response) {
                    pendingRequest = null;
                    progressBar.setVisibility(View.GONE);
                    Logger.debug("First unique key is generated " + response.genre);

                    setupPlayer(response);

                    // For sub-content lists, the neighbouring tracks and remaining pages are
                    // fetched ahead of time.
                    if (response.isSubContent()) {
                        fetchOtherPlaylistContents();
                    }
                }

                @Override
                public void onEmpty() {
                    showStopPlayingDialog();
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError error) {
                    pendingRequest = null;
                    if (error.getDefaultMessage().equals("Not subscribed")) {
                        Toast.makeText(TVVideoActivity.this, getResources().getString(R.string.renewAccount), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }else {
                        Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    // endregion

    // region VideoPlayerController

    private void setupPlayer(Video2 content) {
        // Stores the content, then parses resumeAt as a double and truncates it to whole units for
        // the fragment. For example, "125.7" becomes 125; text that cannot be parsed leaves 0.
        this.contentDetail = content;
        double resumePos = 0;
        if (resumeAt != null) {
            try {
                resumePos = Double.valueOf(resumeAt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With the default "player1" preference, isPlayer2Preferred is false and
        // isPlayer1Preferred is true, so VideoPlayerFragment is used. An explicit "player2" always
        // gives TvVideoFragment. Any other stored value uses VideoPlayerFragment only when the
        // session-key substring checks, an SDK below 19 or the AmazonQuirks check match.
        if (!isPlayer2Preferred() && (isPlayer1Preferred() || BaseApplication.sessionKey.contains("dolby") || BaseApplication.sessionKey.endsWith("amazon") || Build.VERSION.SDK_INT < 19 || AmazonQuirks.isFireTVGen1Family())) {
            videoFragment =
                    VideoPlayerFragment.newInstance(
                            content,
                            (int) resumePos,
                            (this.gridController == null) ? 0 : this.gridController.getTracks().size(),
                            (this.gridController == null) ? 0 : this.gridController.getPosition(),
                            this.contentType
                    );

            // Uses the support fragment manager, while TvVideoFragment below uses the framework
            // one. Both replace the same container under the tag "videoFragment", and commit is
            // asynchronous, so the listener is set before the fragment attaches.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.brightcove_player_fragment, videoFragment,
                            "videoFragment").commit();
            this.videoFragment.setListener(this);
        } else {
            player1Fragment = TvVideoFragment.newInstance(
                    content,
                    (int) resumePos,
                    (this.gridController == null) ? 0 : this.gridController.getTracks().size(),
                    (this.gridController == null) ? 0 : this.gridController.getPosition(),
                    this.contentType
            );
            getFragmentManager().beginTransaction()
                    .replace(R.id.brightcove_player_fragment, player1Fragment, "videoFragment")
                    .commit();
            player1Fragment.setListener(this);
        }

        if (this.gridController != null && this.gridController.getTracks().size() > 0) {

        }

        // The key and log timer are set up after the fragment is placed.
        prepareContent(content);
    }

    public boolean isPlayer2Preferred() {
        return getPreferredPlayer().equalsIgnoreCase("player2");
    }

    public boolean isPlayer1Preferred() {
        return getPreferredPlayer().equalsIgnoreCase("player1");
    }

    public String getPreferredPlayer() {
        // The preference key is read as "prefered_player", with "player1" returned when nothing is
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("prefered_player", "player1");
    }

    /**
     * Applies only to full content. Any running timer is stopped and dropped first. When genre is
     * already non-empty the timer starts at once; otherwise a heartbeat supplies genre, label and
     * ageRating before the timer starts.
     */
    private void prepareContent(Video2 content) {
        this.contentDetail = content;
        if (!contentDetail.isSubContent()) {
            if (requestHandler != null) {
                requestHandler.stopTimer();
                requestHandler = null;
            }
            if (!TextUtils.isEmpty(contentDetail.genre)) {
                startSessionRefresh();
            } else {
                requestUniqueKey(new UniqueKeyCallback() {
                    @Override
                    public void onUniqueKeyReceived(Video2 response) {
                        contentDetail.genre = response.genre;
                        contentDetail.label = response.label;
                        contentDetail.ageRating = response.ageRating;

                        if (requestHandler != null) {
                            requestHandler.stopTimer();
                            requestHandler = null;
                        }
                        startSessionRefresh();
                    }
                });
            }
        }
    }

    /**
     * Creates and starts a timer bound to the current contentDetail, so callers must stop any
     * earlier one first. Cue-point updates overwrite resumeAt, and later saves, playlist loads and
     * heartbeats use that value. A failed log shows the stop-playing dialog, and a server error
     * stops the timer and finishes the activity after the message.
     */
    private void startSessionRefresh() {
        requestHandler = new SecondLogTimer(this,
                contentDetail,
                new Callbacks.LogUpdateCallback() {
                    @Override
                    public void onLogUpdated(String playerCuePoint) {
                        resumeAt = playerCuePoint;
                    }

                    @Override
                    public void onLogFailed() {
                        showStopPlayingDialog();
                    }

                    @Override
                    public void onLogServerError() {
                        requestHandler.stopTimer();
                        showErrorAndExit("Aiyayo! Some error happened. Please try again");
                    }
                }
        );
        requestHandler.startTimer();
    }

    /**
     * True when this screen can no longer take a loaded item because it is finishing or gone; the
     * user has left, so no message is needed.
     */
    private boolean showErrorAndExitIfNeeded() {
        return isFinishing() || DisplayUtils.isActivityDestroyed(this);
    }

    /**
     * The dialog is skipped once the activity is destroyed; pressing its button finishes the
     * screen.
     */
    private void showErrorAndExit(String message) {
        if (!DisplayUtils.isActivityDestroyed(this)) {
            DialogUtils.showMessageDialog(this,
                    message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Nothing is sent for null or sub-content. With genre already set, it only logs, and the
     * callback does not run. LIVETV sends the "live" or "catch_up" heartbeat; other types send a
     * heartbeat carrying resumeAt. Errors only show a toast, so the callback never runs for them.
     */
    public void requestUniqueKey(final UniqueKeyCallback callback) {
        if (contentDetail != null && !contentDetail.isSubContent()) {
            if (contentDetail.genre != null && !contentDetail.genre.equals("")) {
                Logger
                        .info("Delete unique key before calling refreshHitsApiToken");
            } else {
                if (contentType.equalsIgnoreCase("LIVETV")) {
                    if (gridController != null && gridController.getCurrentTrack() != null) {
                        // programEndsAt is refreshed from the current track's duration, so a
                        // playlist item decides between live and catch-up.
                        programEndsAt = gridController.getCurrentTrack().getDuration();
                    }
                    String recordId = (programEndsAt == 0) ? channelId : epgId;
                    // For example, a programEndsAt of 0 sends "live", and any other value sends
                    // "catch_up".
                    String recordType = (programEndsAt == 0) ? "live" : "catch_up";

                    Request request = HerotalkiesSdk.getInstance().apiClient.performHeartbeat(
                            recordType,
                            this.contentDetail,
                            new Callbacks.ItemCallback() {
                                @Override
                                public void onResult(Video2 response) {
                                    if (callback != null) {
                                        callback.onUniqueKeyReceived(response);
                                    }
                                }

                                @Override
                                public void onEmpty() {
                                    showStopPlayingDialog();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(HerotalkiesError error) {
                                    Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                } else {
                    Request request = HerotalkiesSdk.getInstance().dataStore.performHeartbeat(
                            this.resumeAt,
                            this.contentDetail,
                            new Callbacks.HeartbeatCallback() {
                                @Override
                                public void onHeartbeat(Video2 response) {
                                    if (callback != null) {
                                        callback.onUniqueKeyReceived(response);
                                    }
                                }

                                @Override
                                public void onHeartbeatFailed() {
                                    showStopPlayingDialog();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(HerotalkiesError error) {
                                    Toast.makeText(TVVideoActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                    HerotalkiesSdk.getInstance().requestQueue.add(
                            request);
                }
            }
        }
    }

    // endregion

    private void showStopPlayingDialog() {
        // The dialog cannot be cancelled, so OK is the only way out and it finishes the activity.
        // It is shown for empty fetch results, unavailable video, failed heartbeats and failed
        // logs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Stop Playing in Other Devices to continue!!!").setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only the release of D-pad up is handled here; it calls onSubcontentAvailable and consumes
     * the key. Every other key returns false, so default handling still sees it.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    onSubcontentAvailable();
                    return true;
            }
        }
        return false;
    }
}
