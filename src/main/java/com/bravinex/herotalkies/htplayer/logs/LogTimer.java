/*
 * Sends watch-log heartbeats for playback on a cast device. A repeating timer reads the remote
 * client's stream position, stores it as the current Movie's resume position and, while media is
 * active, sends it through dataStore.updateWatchLog. Each tick moves onto the UI thread with
 * runOnUiThread, so context must be an Activity, or the ClassCastException is caught and the tick
 * does nothing. The timer cancels itself when the cast session disconnects or when failCount
 * passes 6. deleteLogs stops the timer and asks the server to stop the heartbeat.
 */
package com.bravinex.herotalkies.htplayer.logs;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import base.com.bravinex.herotalkies.Callbacks.LogUpdateCallback;
import base.com.bravinex.herotalkies.Callbacks.StopHeartbeatCallback;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Video2;

import common.logging.Logger;

import com.android.volley.Request;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;

import java.util.Timer;
import java.util.TimerTask;

public class LogTimer {

    public Context context;
    private Timer timer = null;
    public final LogUpdateCallback callback;
    public final Video2 logParams;

    /**
     * Raised on each tick where cast media is not playing; reset by a successful update, a request
     * error or inactive media.
     */
    public int failCount = 0;
    public long lastPosition = -1;

    public LogTimer(final Context context, final Video2 logParams,
                     final LogUpdateCallback callback) {
        this.context = context;
        this.logParams = logParams;
        this.callback = callback;
    }

    /**
     * Unlike BaseLogTimer.stopTimer, queued log requests are not cancelled; msg is only logged.
     */
    public void cancelTimer(String msg) {
        if (timer != null) {
            timer.cancel();
            timer = null;
            Logger.debug("******************* Timer cancelled (" + msg + ")***********");
        }
    }


    public Movie getPlayer() {
        return  HerotalkiesSdk.getInstance().dataStore.currentContent;
    }

    public void startTimer() {


        // With an empty genre no timer starts, and a timer already running is left as it is.
        if (logParams.genre == null || logParams.genre.equals("")) {
            Logger.debug("Cannot start log unique key not avaialble");
            return;
        }
        lastPosition =-1;
        Logger.debug("******************* Starting Timer at interval "
                + logParams.getAgeRating() * 1000 + " ***********");
        if (getPlayer() != null) {
            Logger.debug("Started timer for movie " + getPlayer().getName());
        }
        // Cancelling first means a restart replaces the earlier Timer instead of running alongside
        // it.
        cancelTimer("Restarting timer");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    System.out.println("2");
                    System.out.println("3");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Losing the cast connection ends the heartbeat for good; startTimer
                            // must be called again.
                            if (CastManager.getInstance(context).isConnected2()) {
                                // With no remote client the tick does nothing and the timer keeps
                                // running.
                                if (CastManager.getInstance(context).getRemoteMediaClient2() != null) {
                                    // The stream position in milliseconds becomes seconds, so
                                    // 125900 becomes 125.
                                    long position = (CastManager.getInstance(context).getRemoteMediaClient2().getApproximateStreamPosition()/1000);


                                    Movie movie = getPlayer();
                                    if (movie != null) {
                                        movie.setResumePosition("" + position);
                                    }
                                    // When the media state cannot be read, the logs are still sent
                                    boolean isStop = false;
                                    try{
                                        isStop = CastManager.getInstance(context).isMediaActive() == false;
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                        isStop = false;
                                    }

                                    // Inactive media sends no log and resets the counter instead.
                                    if (isStop) {
                                        failCount =0;
                                    }
                                    else {
                                        sendLogs("" + position);
                                    }

                                    // When the playing state cannot be read, it is not counted as a failure
                                    boolean isTrue = false;
                                    try{
                                        isTrue = !CastManager.getInstance(context).isPlaying();
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                        isTrue = false;
                                    }
                                    // With nothing resetting failCount between ticks, the seventh
                                    // non-playing tick in a row cancels the timer. An
                                    // inactive-media tick resets it to 0 first, so such ticks
                                    // alone never reach the limit.
                                    if (isTrue) {
                                        failCount++;
                                        if (failCount > 6) {
                                            Logger.debug("******************* Stopped Log request ***********");
                                            cancelTimer("greater than 6 loop");

                                        }
                                    }

                                }
                            } else {
                                LogTimer.this.cancelTimer("Cast is not connected");
                            }
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }, 0, logParams.getAgeRating() * 1000);
    }


    private boolean sendLogs(String position) {

        if (position == null)
            return false;
        // Missing data skips the send but returns true and counts nothing, unlike BaseLogTimer.
        if (TextUtils.isEmpty(HerotalkiesSdk.getCurrentUser().userToken)||
                TextUtils.isEmpty(logParams.genre) ||
                TextUtils.isEmpty(logParams.extraUrl) ||
                TextUtils.isEmpty(logParams.label) ) {

            return true;
        }
        // Only the newest position stays in flight.
        HerotalkiesSdk.getInstance().requestQueue.cancelAll("performLogsUpdate");
        Logger.debug("performLogsUpdate request " + position);

        Request request = HerotalkiesSdk.getInstance().dataStore.updateWatchLog(logParams,position,
                new LogUpdateCallback() {
                    @Override
                    public void onLogUpdated(String resume_at) {
                        Logger.debug("onSuccess resume_at:" + resume_at);
                        failCount =0;
                        if (callback != null)
                            callback.onLogUpdated(resume_at);
                    }
                    @Override
                    public void onLogFailed() {
                        Logger.debug("playingOnAnoterDevice");
                        if (callback != null)
                        callback.onLogFailed();
                    }
                    @Override
                    public void onLogServerError() {
                        Logger.debug("on500ErrorFromServer");

                        if (callback != null)
                        callback.onLogServerError();
                    }
                }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // A request error also resets failCount, so failed requests never add toward the
                // limit.
                failCount =0;
                Logger.error(error);
            }
        });
        if (request != null) {
            request.setTag("performLogsUpdate");
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
        return true;
    }

    /**
     * Cancels the timer first, so no heartbeat follows the delete. stopCallback is called on every
     * path, including request errors, so callers always get onHeartbeatStopped.
     */
    public void deleteLogs(final StopHeartbeatCallback stopCallback) {
        cancelTimer("Delete logs");

        // With no params or genre there is nothing to stop on the server, so the callback fires at
        // once.
        if (logParams == null || logParams.genre == null) {
            if (stopCallback!=null)
                stopCallback.onHeartbeatStopped();
            return;
        }if(logParams.isSubContent()){
            if (stopCallback!=null)
                stopCallback.onHeartbeatStopped();
            return;
        }
        Request request =HerotalkiesSdk.getInstance().dataStore.stopHeartbeat(logParams,new StopHeartbeatCallback() {

            @Override
            public void onHeartbeatStopped() {
                // Clearing genre makes a later startTimer refuse to start until genre is set
                // again.
                logParams.genre ="";
                Logger.debug("Successfully cancelled logs request, unique key is null");

                if (stopCallback!=null)
                stopCallback.onHeartbeatStopped();
            }
        },new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {

                if (stopCallback!=null)
                    stopCallback.onHeartbeatStopped();
            }
        });
        // Queued without a tag, so cancelAll("performLogsUpdate") in sendLogs leaves it in place.
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

}
