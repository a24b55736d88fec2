/*
 * Starts and tracks Google Cast playback for the app's movies, recordings, sub-content tracks,
 * previews and live TV channels. Each public cast entry point fetches a playable URL through the
 * Herotalkies SDK's request queue, turns the resulting Video2 into a MediaInfo via buildMediaInfo,
 * and hands it to loadRemoteMedia, which loads it on the current cast session and opens
 * ExpandedControlsActivity on the first status update. A single static LogTimer in currentPlayer
 * is shared by every path: movie and recording casts replace it with a fresh timer, while other
 * content types only cancel it. Session events flow through CastSessionListener into the optional
 * CastStateListener.
 */
package com.bravinex.herotalkies.htplayer.CastFunctions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Video2;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import common.logging.Logger;

import com.android.volley.Request;
import com.brightcove.player.media.DeliveryType;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.htplayer.logs.LogTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Process-wide singleton obtained through getInstance; its cast state lives partly in instance
 * fields and partly in static fields, so every caller sees the same timer and context.
 */
public class CastManager {

    /**
     * Stays null when CastContext.getSharedInstance fails in the constructor; every method that
     * checks it then quietly does nothing.
     */
    private CastContext castContext;
    private static CastManager instance;
    /**
     * Shared across all cast paths: movie and recording casts wait for deleteLogs on it before
     * fetching, and every successful load or session end cancels and clears it.
     */
    public static LogTimer currentPlayer = null;

    /**
     * Notified with false when a cast session ends and true when one starts; resume and suspend
     * events do not reach it.
     */
    private CastStateListener stateListener = null;

    /**
     * Replaced on every getInstance call, so it holds the context most recently passed in, not
     * necessarily the one used to build the singleton.
     */
    private static Context appContext;

    /**
     * Callback through which UI code learns that a cast session started (true) or ended (false).
     */
    public interface CastStateListener {
        void onConnectionChanged(boolean castConnected);
    }

    /**
     * Any failure obtaining the shared CastContext is printed and swallowed, leaving castContext
     * null instead of failing construction.
     */
    private CastManager(Context context) {
        try {
            castContext = CastContext.getSharedInstance(context.getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first call creates the instance and later calls reuse it, but every call overwrites the
     * static appContext, so later loads and dialogs use the latest context passed here.
     */
    public static CastManager getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new CastManager(context);
        }
        return instance;
    }


    /**
     * Needs getInstance to have been called so appContext is set; any failure, including a null
     * context, is printed and the button is left unconfigured.
     */
    public void attachMediaRouteButton(MediaRouteButton mediaRouteButton) {

        try{
            CastButtonFactory.setUpMediaRouteButton(appContext.getApplicationContext(),
                    mediaRouteButton);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * One listener instance is shared by setStateListener and registerSessionListener, so adding
     * and removing always refer to the same object.
     */
    SessionManagerListener<CastSession> sessionListener = new CastSessionListener();

    /**
     * True only when a CastContext exists and its current cast session is present and connected;
     * each link is null-checked before use.
     */
    public boolean isConnected2() {
        return castContext != null
                && castContext.getSessionManager().getCurrentCastSession() != null
                && castContext.getSessionManager().getCurrentCastSession().isConnected();
    }

    /**
     * Reorders its arguments for loadRemoteMedia, which takes position before autoPlay, and always
     * uses the shared appContext.
     */
    public void castMedia(MediaInfo info, boolean autoPlay, int startPosition) {
        loadRemoteMedia(appContext, info, startPosition, autoPlay);
    }

    /**
     * A non-null listener is stored and the session listener registered; null unregisters the
     * session listener but leaves the previously stored stateListener in the field.
     */
    public void setStateListener(CastStateListener stateListener) {
        if (castContext != null) {
            if(stateListener!=null){
                this.stateListener = stateListener;
                castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            }else{
                castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
            }
        }
    }

    /**
     * Registers the shared session listener without changing stateListener, so events still reach
     * whichever listener was last stored.
     */
    public void registerSessionListener() {
        if (castContext != null) {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        }
    }

    /**
     * Forwards the key event to CastContext so volume keys can control the receiver; without a
     * CastContext the event is ignored.
     */
    public void dispatchVolumeKeyEvent(KeyEvent event) {
        if (castContext != null) {
            castContext.onDispatchVolumeKeyEventBeforeJellyBean(event);
        }
    }

    /**
     * Passes start position 0, which makes fetchAndCastItem fall back to the movie's saved resume
     * point.
     */
    public void castContent(Context context, Movie movie, Callbacks.PlaybackCallback callback) {
        castItem(context, movie, 0, callback);
    }

    /**
     * When a timer is active, the fetch runs only after deleteLogs reports back through
     * onHeartbeatStopped, so the old timer's logs are finished before a new cast begins.
     */
    public void castRecording(final Context context, final EpisodeItem episodeItem, final int startPosition, final Callbacks.PlaybackCallback callback) {
        if (CastManager.currentPlayer != null) {
            currentPlayer.deleteLogs(new Callbacks.StopHeartbeatCallback() {

                @Override
                public void onHeartbeatStopped() {
                    CastManager.currentPlayer = null;
                    fetchAndCastRecording(context, episodeItem, startPosition, callback);
                }
            });
        } else {
            fetchAndCastRecording(context, episodeItem, startPosition, callback);
        }

    }

    /**
     * Only premium, logged-in users get a request; a logged-in non-premium user gets no request
     * and no callback at all.
     */
    private void fetchAndCastRecording(Context context, EpisodeItem episodeItem, int startPosition, final Callbacks.PlaybackCallback callback) {
        if (HerotalkiesSdk.isLoggedIn()) {
            if (HerotalkiesSdk.isPremium()) {

                // Negative positions are clamped to 0; unlike movies, recordings have no resume
                // fallback, so 0 means start from the beginning.
                if (startPosition <= 0) {
                    startPosition = 0;
                }

                // The id is turned into a string by concatenation, and the same startPosition is
                // sent to the server and later used by createCastCallback as the load position.
                Request request = HerotalkiesSdk.getInstance().dataStore.fetchVideoUrlForContent(episodeItem.getId() + "", episodeItem.getSourceId(), episodeItem.getTitle(), startPosition + "", createCastCallback(episodeItem.getTitle(), episodeItem.getSubtitle(), episodeItem.getImageUrl(), startPosition, callback), new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        if (callback != null) {
                            callback.onError(error.getDefaultMessage());
                        }
                    }
                });

                // A null request means the data store could not build one, so the caller is told
                // through onError instead of waiting.
                if (request != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                } else {
                    if (callback != null) {
                        callback.onError("Oops! something went wrong");
                    }
                    Logger.debug("Some error here");
                }
            }
        } else {
            // The caller's onError runs first, then a RuntimeException is thrown out of this
            // method to whoever started the cast.
            if (callback != null) {
                callback.onError("Oops! something went wrong");
            }
            throw new RuntimeException("Code should not come here");
        }

    }

    /**
     * Builds the URL callback shared by movie and recording casts; on success it loads the media,
     * then replaces currentPlayer with a fresh LogTimer for the new video and starts it.
     */
    private Callbacks.VideoUrlCallback createCastCallback(String title, String subTitle, String image, final int startPosition, Callbacks.PlaybackCallback callback) {
        final Callbacks.PlaybackCallback listener = callback;
        return new Callbacks.VideoUrlCallback() {
            @Override
            public void onVideo(Video2 video2) {
                // Clears the data store's pending request now that its result has arrived.
                HerotalkiesSdk.getInstance().dataStore.pendingRequest = null;
                Logger.info("First unique key is generated " + video2.genre);
                // Title, subtitle and image come from the caller's item, while the content_id and
                // content_type keys come from the server's Video2.
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
                // The same 930 by 523 image is added twice, so the metadata carries two identical
                // image entries.
                WebImage image1 = new WebImage(Uri.parse(image), 930, 523);
                movieMetadata.addImage(image1);
                movieMetadata.addImage(image1);

                // Custom metadata keys readable by the receiver: content_id holds video2.title and
                // content_type holds video2.contentType.
                movieMetadata.putString("content_id", video2.title);
                movieMetadata.putString("content_type", video2.contentType);

                List<MediaTrack> mediaTracks = new ArrayList<>();

                // An English subtitle track with id 1 is attached only for main content; otherwise
                // the track list stays empty and setMediaTracks is skipped.
                if (video2.isMainContent()) {
                    mediaTracks.add(new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                            .setName("English Subtitle")
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(video2.subtitleVttUrl)
                            .setLanguage("en-US")
                            .build());
                }

                MediaInfo.Builder mediaInfoBuilder = buildMediaInfo(video2, movieMetadata);
                if (mediaTracks.size() > 0)
                    mediaInfoBuilder.setMediaTracks(mediaTracks);

                // onStart and onStop bracket only the load call; load returns before the receiver
                // responds, so onStop fires right after the request is issued, not when playback
                // ends.
                if (callback != null) {
                    callback.onStart();
                }
                loadRemoteMedia(appContext, mediaInfoBuilder.build(), startPosition, true);
                if (callback != null) {
                    callback.onStop();
                }

                // Any timer still running is cancelled before the new one replaces it, so only one
                // LogTimer is ever held in currentPlayer.
                if (currentPlayer != null) {
                    currentPlayer.cancelTimer("Starting new Movie");
                    currentPlayer = null;
                }

                // The new timer uses appContext and the fetched Video2; of its three callbacks
                // only onLogFailed acts.
                currentPlayer = new LogTimer(appContext, video2, new Callbacks.LogUpdateCallback() {
                    @Override
                    public void onLogUpdated(String msg) {

                    }

                    @Override
                    public void onLogFailed() {
                        // On log failure the cast session is ended with stopCasting true and the
                        // stop-playing dialog is shown on appContext.
                        try {
                            CastContext.getSharedInstance(appContext.getApplicationContext()).getSessionManager().endCurrentSession(true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        DialogUtils.showStopPlayingDialog(appContext, null);
                    }

                    @Override
                    public void onLogServerError() {

                    }
                });
                // Started after the load request, so the timer runs even if the receiver later
                // rejects the media.
                currentPlayer.startTimer();

            }

            @Override
            public void onVideoUnavailable() {
                // Ends the whole cast session and reports onPause to the caller; no dialog is
                // shown on this path.
                try {
                    CastContext.getSharedInstance(appContext.getApplicationContext()).getSessionManager().endCurrentSession(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (listener != null) {
                    listener.onPause();
                }
            }
        };
    }

    /**
     * Uses video2.chromecastPmd as content id, the MP4 delivery type as content type and a
     * buffered stream; it returns the builder so callers can add tracks before build.
     */
    public MediaInfo.Builder buildMediaInfo(Video2 video2, MediaMetadata movieMetadata) {
        return new MediaInfo.Builder(video2.chromecastPmd)
                .setContentType(DeliveryType.MP4.toString()).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(movieMetadata);
    }

    /**
     * Same sequencing as castRecording: an active timer must finish deleteLogs before the movie
     * URL is fetched.
     */
    public void castItem(final Context context, final Movie movie, final int startPosition, final Callbacks.PlaybackCallback callback) {
        if (CastManager.currentPlayer != null) {
            currentPlayer.deleteLogs(new Callbacks.StopHeartbeatCallback() {

                @Override
                public void onHeartbeatStopped() {
                    CastManager.currentPlayer = null;
                    fetchAndCastItem(context, movie, startPosition, callback);
                }
            });
        } else {
            fetchAndCastItem(context, movie, startPosition, callback);
        }
    }

    /**
     * Logged-in users who are premium or have bought the movie get a request; logged-in users with
     * neither get no request and no callback.
     */
    private void fetchAndCastItem(final Context context, Movie movie, int startPosition, final Callbacks.PlaybackCallback callback) {
        if (HerotalkiesSdk.isLoggedIn()) {
            if (HerotalkiesSdk.isPremium() || movie.isPurchased()) {

                // A start of 0 or less falls back to the saved resume point in milliseconds; for
                // example, 90 resume seconds gives a start of 90000.
                if (startPosition <= 0) {
                    startPosition = movie.getResumeSeconds() * 1000;
                }

                // The server receives the movie's own resume position, while the computed
                // startPosition goes only into the cast callback as the load position.
                Request request = HerotalkiesSdk.getInstance().dataStore.fetchVideoContentUrl(movie.getObjectId(), movie.getSourceDetailId(), "",
                        movie.getName(), movie.getResumePosition(), createCastCallback(movie.getName(), movie.getSynopsis(), movie.getThumbnailUrl(), startPosition, callback), new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                if (callback != null) {
                                    callback.onError(error.getDefaultMessage());
                                }
                            }
                        });
                if (request != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                } else {
                    if (callback != null) {
                        callback.onError("Oops! something went wrong");
                    }
                    Logger.debug("Some error here");
                }
            }
        } else {
            if (callback != null) {
                callback.onError("Oops! something went wrong");
            }
            throw new RuntimeException("Code should not come here");
        }
    }

    /**
     * Casts a sub-content track from the beginning by passing position 0.
     */
    public void castSubContent(final Context context, String id, final String title, final String imageUrl,
                               final Callbacks.PlaybackCallback callback) {
        castSubContentTrack(context, id, title, imageUrl, 0, callback);
    }

    /**
     * Unlike the movie path, this neither waits for deleteLogs nor starts a new LogTimer; a
     * running timer is only cancelled once the URL arrives.
     */
    public void castSubContentTrack(final Context context, String id, final String title, final String imageUrl, int pos,
                                    final Callbacks.PlaybackCallback callback) {

        // Both values hold the same clamped position; for example, pos -5 gives 0 and pos 12000
        // stays 12000.
        final int startPosition = pos > 0 ? pos : 0;
        final int startPosition2 = pos > 0 ? pos : 0;

        // The third argument tracks/ steers the data store to track content, and the position is
        // sent as a string.
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchVideoContentUrl(id, "", "tracks/", title, "" + startPosition2,
                new Callbacks.VideoUrlCallback() {
                    @Override
                    public void onVideo(Video2 video2) {

                        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                        if (title != null) {
                            movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                        }
                        // An image is attached only when the URL starts with http; otherwise the
                        // metadata carries no image.
                        if (imageUrl != null && imageUrl.startsWith("http")) {
                            WebImage image = new WebImage(Uri.parse(imageUrl), 930, 523);
                            movieMetadata.addImage(image);
                            movieMetadata.addImage(image);
                        }
                        movieMetadata.putString("content_id", video2.title);
                        movieMetadata.putString("content_type", video2.contentType);

                        MediaInfo.Builder mediaInfoBuilder = buildMediaInfo(video2, movieMetadata);
                        if (callback != null) {
                            callback.onStart();
                        }
                        // The old timer is stopped and cleared with no replacement, so sub-content
                        // playback runs without a LogTimer.
                        if (currentPlayer != null) {
                            currentPlayer.cancelTimer("Starting Sub content");
                            currentPlayer = null;
                        }
                        loadRemoteMedia(context, mediaInfoBuilder.build(), startPosition, true);
                        if (callback != null) {
                            callback.onStop();
                        }

                    }

                    // Shows the stop-playing dialog and reports onPause, but leaves the cast
                    // session connected.
                    @Override
                    public void onVideoUnavailable() {
                        DialogUtils.showStopPlayingDialog(context, null);

                        if (callback != null) {
                            callback.onPause();
                        }
                    }
                },
                new ErrorListener() {
                    // Errors are shown to the user as a long Toast and also passed to the caller's
                    // onError.
                    @Override
                    public void onError(HerotalkiesError error) {

                        Toast.makeText(context, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        if (callback != null) {
                            callback.onError(error.getDefaultMessage());
                        }

                    }
                });

        if (request != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else {
            if (callback != null) {
                callback.onError("Oops! something went wrong");
            }
            Logger.debug("Some error here");
        }


    }

    /**
     * The quoted 'Z' is matched as a literal character. The text is read as UTC in the device's
     * default locale. Throws ParseException when the text does not match
     * the pattern.
     */
    public long parseTimestamp(String time) throws ParseException {
        // The quoted T and Z are literal, so the text must have exactly this shape, with seconds
        // and no fractional part.
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        // Setting UTC makes the result independent of the device's time zone.
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = inputFormat.parse(time);
        // Returns milliseconds since the epoch, the same unit as Calendar.getTimeInMillis used by
        // the live casting methods.
        return date.getTime();
    }

    /**
     * Casts the channel from now with no end time, using the channel id as both content id and
     * channel key and the overlay as the image.
     */
    public void castScheduled(Channel channel, Callbacks.PlaybackCallback playbackCallback) {
        castLiveTvSimple(channel.getId(), channel.getName(), channel.getId(),
                channel.getTimezoneOffset(), channel.isTimeshifted(), Calendar.getInstance().getTimeInMillis(),
                channel.getOverlay(), playbackCallback);
    }

    /**
     * A programme counts as live when its end time is now or later; live programmes cast from the
     * current time with end 0, past ones cast their stored start-to-end window.
     */
    public void castTimed(Programme programme, Callbacks.PlaybackCallback playbackCallback) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long endAt = 0;
        boolean isLive = true;
        try {
            // If the end time cannot be parsed, endAt stays 0 and isLive stays true, so the
            // programme is cast as live from now.
            endAt = parseTimestamp(programme.getEndAt());
            isLive = endAt >= currentTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The start passed is the current time, and end 0 marks an open-ended live request.
        if (isLive) {
            castLiveTv(programme.getId(), programme.getTitle(), programme.getChannel().getId(),
                    programme.getChannel().getTimezoneOffset(), programme.getChannel().isTimeshifted(),
                    currentTime, 0, programme.getImage(), playbackCallback);
        } else {
            // If the start time fails to parse, startAt stays 0 and castLiveTv returns at its
            // guard, so nothing is cast and no callback fires.
            long startAt = 0;
            try {
                startAt = parseTimestamp(programme.getStartAt());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            castLiveTv(programme.getId(), programme.getTitle(), programme.getChannel().getId(),
                    programme.getChannel().getTimezoneOffset(), programme.getChannel().isTimeshifted(),
                    startAt, endAt, programme.getImage(), playbackCallback);
        }
    }

    /**
     * Fetches a stream for a channel window through the API client rather than the data store,
     * then loads it at position 0 with autoplay.
     */
    public void castLiveTv(String contentId, final String title, String channelKey, int channelOffset,
                           boolean isTimeShifted, long start, final long end, final String imageUrl,
                           final Callbacks.PlaybackCallback callback) {

        // A missing channel key, a start of 0 or a logged-out user ends the call silently, with no
        // callback.
        if (channelKey == null || start == 0 || !HerotalkiesSdk.isLoggedIn())
            return;

        Request request = HerotalkiesSdk.getInstance().apiClient.getStreamingUrl(contentId, channelKey,
                channelOffset, isTimeShifted, start, end, new Callbacks.ContentOrErrorCallback() {
            @Override
            public void onResult(Video2 video2) {
                // Live content is tagged as a TV show, unlike the movie type used for on-demand
                // casts, and carries no custom content keys.
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
                if (title != null) {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                }

                if (imageUrl != null && imageUrl.startsWith("http")) {
                    WebImage image = new WebImage(Uri.parse(imageUrl), 930, 523);
                    movieMetadata.addImage(image);
                    movieMetadata.addImage(image);
                }

                if (end == 0) {
                }

                MediaInfo.Builder mediaInfoBuilder = buildMediaInfo(video2, movieMetadata);
                if (callback != null) {
                    callback.onStart();
                }
                if (currentPlayer != null) {
                    currentPlayer.cancelTimer("Starting Live TV");
                    currentPlayer = null;
                }
                // Always position 0, because the time window is already chosen by the start and
                // end sent to the server.
                loadRemoteMedia(appContext, mediaInfoBuilder.build(), 0, true);

                if (callback != null) {
                    callback.onStop();
                }
            }

            // A failed streaming lookup shows the stop-playing dialog and reports onPause; the
            // session stays connected.
            @Override
            public void onError() {
                DialogUtils.showStopPlayingDialog(appContext, null);

                if (callback != null) {
                    callback.onPause();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                Toast.makeText(appContext, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onError(error.getDefaultMessage());
                }
            }
        });

        // The request is queued without a null check, unlike the on-demand paths.
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Same flow as castLiveTv with end fixed at 0, so it always asks for an open-ended stream from
     * start.
     */
    public void castLiveTvSimple(String contentId, final String title, String channelKey, int channelOffset,
                                 boolean isTimeShifted, long start, final String imageUrl,
                                 final Callbacks.PlaybackCallback callback) {

        if (channelKey == null || start == 0 || !HerotalkiesSdk.isLoggedIn()) {
            return;
        }

        Request request;
        // 0L for the end tells getStreamingUrl there is no end bound.
        request = HerotalkiesSdk.getInstance().apiClient.getStreamingUrl(contentId, channelKey,
                channelOffset, isTimeShifted, start, 0L, new Callbacks.ContentOrErrorCallback() {
            @Override
            public void onResult(Video2 video2) {
                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
                if (title != null) {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                }

                if (imageUrl != null && imageUrl.startsWith("http")) {
                    WebImage image = new WebImage(Uri.parse(imageUrl), 930, 523);
                    movieMetadata.addImage(image);
                    movieMetadata.addImage(image);
                }

                MediaInfo.Builder mediaInfoBuilder = buildMediaInfo(video2, movieMetadata);
                if (callback != null) {
                    callback.onStart();
                }
                if (currentPlayer != null) {
                    currentPlayer.cancelTimer("Starting Live TV");
                    currentPlayer = null;
                }
                loadRemoteMedia(appContext, mediaInfoBuilder.build(), 0, true);
                if (callback != null) {
                    callback.onStop();
                }
            }

            @Override
            public void onError() {
                DialogUtils.showStopPlayingDialog(appContext, null);
                if (callback != null) {
                    callback.onPause();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                Toast.makeText(appContext, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onError(error.getDefaultMessage());
                }
            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Casts a preview from the beginning by passing position 0.
     */
    public void castPreview(final Context context, String id, final String title, final String subTitle, final String imageUrl,
                            final Callbacks.PlaybackCallback callback) {
        castPreviewWithStart(context, id, title, subTitle, imageUrl, 0, callback);
    }

    /**
     * Casts the movie's preview clip, not the full content, using its object id, name, synopsis
     * and thumbnail.
     */
    public void castDefaultItem(final Context context, Movie mMovie,
                                final Callbacks.PlaybackCallback mCallback) {
        castPreview(context, mMovie.getObjectId(), mMovie.getName(), mMovie.getSynopsis(), mMovie.getThumbnailUrl(), mCallback);
    }

    /**
     * Fetches a preview URL, which needs no login or purchase check here, and loads it with the
     * given context at the clamped position.
     */
    public void castPreviewWithStart(final Context context, String id, final String title, final String subTitle,
                                     final String imageUrl, int pos, final Callbacks.PlaybackCallback callback) {
        final int startPosition = pos > 0 ? pos : 0;

        // Only the id and title go to the server; the start position is applied solely when
        // loading on the receiver.
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchPreviewVideoUrl(id, title, new Callbacks.VideoUrlCallback() {
            @Override
            public void onVideo(Video2 video2) {

                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                if (title != null) {
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
                }
                if (subTitle != null) {
                    movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
                }
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    WebImage image = new WebImage(Uri.parse(imageUrl), 930, 523);
                    movieMetadata.addImage(image);
                    movieMetadata.addImage(image);
                }
                movieMetadata.putString("content_id", video2.title);
                movieMetadata.putString("content_type", video2.contentType);

                MediaInfo.Builder mediaInfoBuilder = buildMediaInfo(video2, movieMetadata);
                if (callback != null) {
                    callback.onStart();
                }
                // Starting a preview stops any running LogTimer and starts none, so previews are
                // not timed.
                if (currentPlayer != null) {
                    currentPlayer.cancelTimer("Starting Preview content");
                    currentPlayer = null;
                }
                loadRemoteMedia(context, mediaInfoBuilder.build(), startPosition, true);
                if (callback != null) {
                    callback.onStop();
                }

            }

            @Override
            public void onVideoUnavailable() {
                DialogUtils.showStopPlayingDialog(context, null);

                if (callback != null) {
                    callback.onPause();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {

                Toast.makeText(context, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onError(error.getDefaultMessage());
                }

            }
        });

        // A null request is reported to the caller as a generic error and logged.
        if (request != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else {
            if (callback != null) {
                callback.onError("Oops! something went wrong");
            }
            Logger.debug("Some error here");
        }
    }

    /**
     * Without a CastContext or a current cast session, nothing loads and no callback fires. If
     * the session has no RemoteMediaClient, nothing loads and no callback fires.
     * position is in milliseconds.
     */
    private void loadRemoteMedia(final Context context, MediaInfo mediaInfo, int position, boolean autoPlay) {

        // Each guard returns early, so callers' onStart and onStop still fire even when nothing is
        // loaded.
        if (castContext == null) {
            return;
        }
        final CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        if (castSession == null) {
            return;
        }
        final RemoteMediaClient remoteClient = castSession.getRemoteMediaClient();
        if (remoteClient != null) {
            // The listener is attached before load so it catches the status update that load
            // itself triggers.
            remoteClient.addListener(new RemoteMediaClient.Listener() {
                @Override
                public void onPreloadStatusUpdated() {
                    Logger.debug("on preload status updated");
                }

                @Override
                public void onSendingRemoteMediaRequest() {
                    Logger.debug("on sendine remote request");
                }

                @Override
                public void onAdBreakStatusUpdated() {
                    Logger.debug("on ad break stat");
                }

                @Override
                public void onMetadataUpdated() {
                    Logger.debug("onRemoteMediaPlayerMetadataUpdated");
                    try {
                        if (remoteClient.getMediaInfo() != null) {
                            MediaMetadata mm = remoteClient.getMediaInfo().getMetadata();
                            if (mm != null) {
                                Logger.debug("Playing content Name " + mm.getString(MediaMetadata.KEY_TITLE));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onQueueStatusUpdated() {
                    Logger.debug("on queue status updated");
                }

                @Override
                public void onStatusUpdated() {
                    Logger.debug("onRemoteMediaPlayerStatusUpdated");
                    // The first status update opens the expanded controls screen, so the given
                    // context must be able to start an activity.
                    Intent intent = new Intent(context, ExpandedControlsActivity.class);
                    // Start activity
                    context.startActivity(intent);
                    // Removing itself after the first status update makes the listener one-shot,
                    // so later updates do not reopen the screen.
                    remoteClient.removeListener(this);
                }
            });
            // Sends the media to the receiver; autoPlay decides whether playback begins at once,
            // and position is in milliseconds.
            remoteClient.load(mediaInfo, autoPlay, position);
        }
    }

    /**
     * Assumes a CastContext and a current session exist; each link in the chain is dereferenced
     * without checks.
     */
    public RemoteMediaClient getRemoteMediaClient2() {
        return castContext.getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient();
    }

    /**
     * True while the receiver is paused, buffering or playing; idle or unknown states give false.
     */
    public boolean isMediaActive() {
        return isPaused() || isPlaying();
    }

    /**
     * Requires a connected session whose remote client already has a media status, as nothing in
     * the chain is null-checked.
     */
    public boolean isPaused() {
        return castContext.getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient().getMediaStatus().getPlayerState() ==
                MediaStatus.PLAYER_STATE_PAUSED;
    }

    /**
     * Buffering counts as playing; the session chain is walked again for each comparison, with the
     * same preconditions as isPaused.
     */
    public boolean isPlaying() {
        return castContext.getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient().getMediaStatus().getPlayerState() ==
                MediaStatus.PLAYER_STATE_BUFFERING || castContext.getSessionManager()
                .getCurrentCastSession()
                .getRemoteMediaClient().getMediaStatus().getPlayerState() ==
                MediaStatus.PLAYER_STATE_PLAYING;
    }

    /**
     * Declared with the raw interface type but registered for CastSession.class, so each callback
     * casts its Session argument to CastSession.
     */
    private class CastSessionListener implements SessionManagerListener {


        @Override
        public void onSessionEnded(Session session, int error) {
            handleSessionEnded((CastSession) session, error);
        }

        @Override
        public void onSessionEnding(Session session) {
            handleSessionEnding((CastSession) session);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            handleSessionResumeFailed((CastSession) session, error);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            handleSessionResumed((CastSession) session, wasSuspended);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            handleSessionResuming((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            handleSessionStartFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            handleSessionStarted((CastSession) session, sessionId);
        }

        @Override
        public void onSessionStarting(Session session) {
            handleSessionStarting((CastSession) session);
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            handleSessionSuspended((CastSession) session, reason);
        }

        /**
         * The session comparison has an empty body, so any ended session stops the timer and tells
         * stateListener that casting is off.
         */
        public void handleSessionEnded(CastSession session, int error) {
            Logger.debug("session end");
            if (session == castContext.getSessionManager().getCurrentCastSession()) {

            }

            // Cancelling and clearing here means a later movie cast will not wait on deleteLogs
            // for a session that has already gone.
            if (CastManager.currentPlayer != null) {
                currentPlayer.cancelTimer("Cast disconnected");
                currentPlayer = null;
            }

            if (stateListener != null) {
                stateListener.onConnectionChanged(false);
            }
        }

        /**
         * Resuming does not notify stateListener, so UI state changes only on start and end
         * events.
         */
        public void handleSessionResumed(CastSession session, boolean wasSuspended) {
            Logger.debug("session resume");
        }

        /**
         * Only a newly started session reports true; failed starts and resumes leave stateListener
         * untouched.
         */
        public void handleSessionStarted(CastSession session, String sessionId) {
            Logger.debug("session start");
            if (stateListener != null) {
                stateListener.onConnectionChanged(true);
            }
        }

        public void handleSessionStarting(CastSession session) {
            Logger.debug("session starting");
        }

        /**
         * Start failures are ignored, so stateListener hears nothing and no error is logged.
         */
        public void handleSessionStartFailed(CastSession session, int error) {

        }

        public void handleSessionEnding(CastSession session) {
            Logger.debug("session ending");
        }

        public void handleSessionResuming(CastSession session, String sessionId) {
            Logger.debug("session resuming");
        }

        public void handleSessionResumeFailed(CastSession session, int error) {

        }

        public void handleSessionSuspended(CastSession session, int reason) {
            Logger.debug("session suspended");
        }
    }
}
