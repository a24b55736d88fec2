/*
 * Collects buffering statistics for one playback session, reports them as an analytics event and
 * forwards player errors to Crashlytics. A session runs from start, which resets counters and
 * records the start time, to stop, which flushes the totals and resets again. attach subscribes to
 * every event of a video view's emitter and updates buffering count, total buffering time and seek
 * count from them. flush sends the current totals only while a session is tracking. All of this
 * state lives on a shared, lazily created instance.
 */
package com.bravinex.herotalkies.htplayer.logs;

import android.content.Context;

import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BufferingTracker {

    private String videoId;
    private String videoName;
    private Context context;


    private BaseVideoView videoView;

    /**
     * Shared instance created on the first getInstance call; lock guards that creation.
     */
    private static BufferingTracker instance = null;
    private static final Object lock = new Object();
    private int bufferingCount;
    /**
     * Total milliseconds of completed buffering intervals in the current session.
     */
    private double bufferingMillis;
    /**
     * Start time of the open buffering interval, or 0 when none is open.
     */
    private double bufferingStartMillis;
    private double startTime;
    /**
     * Gates both attach and flush; set only by start and cleared only by stop.
     */
    private boolean tracking;

    private int seekCount;

    private String contentType;
    private String videoUrl;

    /**
     * Leaves tracking, startTime, context and videoUrl untouched, so stop must clear tracking
     * itself.
     */
    public void reset() {
        videoView = null;
        bufferingCount = 0;
        bufferingMillis = 0;
        bufferingStartMillis = 0;
        videoId = null;
        videoName = null;
        contentType = null;
        seekCount = 0;
    }


    public static BufferingTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BufferingTracker();
                }
            }
        }
        return instance;
    }

    public BufferingTracker() {
        reset();
    }

    /**
     * attach must follow start, since attach ignores views while not tracking.
     */
    public void start(Context context, String videoId,String videoName,String contentType) {
        reset();
        this.context = context;
        this.videoId = videoId;
        this.videoName = videoName;
        this.contentType = contentType;
        tracking = true;
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Flushing before reset reports the totals before they are cleared.
     */
    public void stop() {
        flush();
        tracking = false;
        reset();
    }

    public void flush() {
        if (tracking) {
            sendBufferingLog();
        }
    }


    private void sendBufferingLog() {
        double aliveTime = Calendar.getInstance().getTimeInMillis() - startTime;
        // A null content type or "tracks/" is reported as sub content; any other value is main
        // content.
        String eventName = ((contentType==null || contentType.equals("tracks/"))
                ? "Buffering Logs Sub Content" : "Buffering Logs Main Content");
        // Without secondaryAnalytics nothing is sent.
        if (HerotalkiesSdk.getInstance().secondaryAnalytics!=null) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("detail", "nBuffer:-" + bufferingCount +" nSeek:-"+seekCount+" "+ videoName);
                // Seconds as text, for example 4500 ms gives "4.5s".
                properties.put("bufferPeriodInMillis", bufferingMillis/1000.0 + "s");
                properties.put("player alive time", aliveTime/1000.0 + "s");
                // 4500 ms of buffering over 60000 ms alive gives 7.5, which rounds to "8%".
                properties.put("buffering percentage", String.format(Locale.ENGLISH, "%d%%",
                        (int)Math.round((bufferingMillis / aliveTime) * 100)));
                HerotalkiesSdk.getInstance().secondaryAnalytics.track(eventName,properties);
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Only error events that carry an "error" property are reported, and that property is cast to
     * Throwable.
     */
    private void handleEvent(Event rawEvent) {
        if (rawEvent.properties!=null) {
            if (rawEvent.properties.containsKey("error")) {
                reportError((Throwable) rawEvent.properties.get("error"));
            }
        }
    }

    /**
     * The keys are set before the exception is logged so they are attached to the report; any
     * exception raised here is caught and printed instead of propagating.
     */
    public void reportError(Throwable throwable){
        try {
            Crashlytics.setString("video_name",videoName);
            Crashlytics.setString("video_contentType",contentType);
            Crashlytics.setString("video_id",videoId);
            if (throwable!=null && throwable instanceof HttpDataSource.InvalidResponseCodeException){
                Crashlytics.setString("video_url",videoUrl);
                Crashlytics.setString("response_code",""+((HttpDataSource.InvalidResponseCodeException)throwable).responseCode);
                Crashlytics.log("url "+videoUrl);
            }
            // Network failures are not reported
            boolean log = true;
            // Only the direct cause is inspected; a throwable without a cause is always logged.
            if (throwable!=null && throwable.getCause()!=null){
                if (throwable.getCause() instanceof IOException){
                    log = false;
                }else if (throwable.getCause() instanceof InterruptedIOException){
                    log = false;
                }else if (throwable.getCause() instanceof SocketTimeoutException){
                    log = false;
                }

            }
            if (log)
                Crashlytics.logException(throwable);

            if (throwable!=null)
                throwable.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    public void attach(BaseVideoView videoView) {
        if (tracking) {
            this.videoView = videoView;

            // Listening on "*" receives every event type; the switch picks out the ones that
            // change the counters.
            this.videoView.getEventEmitter().on("*", new EventListener() {
                @Override
                public void processEvent(Event rawEvent) {
                    if (rawEvent != null)
                        switch (rawEvent.getType()) {
                            case "bufferingStarted":
                                bufferingCount++;
                                // A second bufferingStarted before completion overwrites the
                                // start, so only the later interval is timed.
                                bufferingStartMillis = Calendar.getInstance().getTimeInMillis();
                                break;
                            case "bufferingCompleted":
                                double currentTime = Calendar.getInstance().getTimeInMillis();
                                // A completion with no open interval adds nothing.
                                if (bufferingStartMillis != 0) {
                                    bufferingMillis += (currentTime - bufferingStartMillis);
                                    bufferingStartMillis =0;
                                }
                                break;

                            case "didSeekTo":
                                seekCount++;
                                break;
                            case "error":
                                handleEvent(rawEvent);
                                break;
                            case "didPause":
                            case "didPlay":
                            case "didSetSource":
                            case "didStop":
                            case "sourceNotFound":
                            case "sourceNotPlayable":
                            // The listed types fall through to default and change nothing.
                            default:
                                break;
                        }
                }
            }
            );
        }
    }

    /**
     * Used only when reportError receives an InvalidResponseCodeException.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
