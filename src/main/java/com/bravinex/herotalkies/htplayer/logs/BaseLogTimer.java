/*
 * Periodically reports the playback position of the current content to the watch-log endpoint,
 * with subclasses choosing where the position comes from. startTimer schedules a repeating task
 * that reads the position in seconds, stores it as the current Movie's resume position and calls
 * sendLogs. sendLogs builds a request with dataStore.updateWatchLog and passes its outcomes on to
 * the callback. Every request carries the tag "performLogsUpdate", so each new send and stopTimer
 * cancel any still-pending one. failCount is raised by missing user token or params and reset by a
 * successful update.
 */
package com.bravinex.herotalkies.htplayer.logs;

import android.content.Context;
import android.text.TextUtils;

import base.com.bravinex.herotalkies.Callbacks.LogUpdateCallback;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Video2;

import common.logging.Logger;

import com.android.volley.Request;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseLogTimer {

    public Context context;
    /**
     * Null whenever no timer is running; startTimer and stopTimer keep it that way.
     */
    private Timer timer = null;
    public final LogUpdateCallback callback;
    public final Video2 logParams;

    /**
     * Counts sends skipped for missing data since the last successful update; the timer stops when
     * it reaches 8.
     */
    public int failCount = 0;

    public BaseLogTimer(final Context context, final Video2 logParams,
            final LogUpdateCallback callback) {
        this.context = context;
        this.logParams = logParams;
        this.callback = callback;
    }

    /**
     * Cancels queued log requests as well as the timer; with no running timer it does nothing, so
     * repeated calls are harmless.
     */
    public void stopTimer() {
        if (timer != null) {
            HerotalkiesSdk.getInstance().requestQueue.cancelAll("performLogsUpdate");
            timer.cancel();
            timer = null;
            Logger.debug("******************* Timer cancelled ***********");
        }
    }

    public Movie getPlayer() {
        return  HerotalkiesSdk.getInstance().dataStore.currentContent;
    }

    public void startTimer() {
        Logger.debug("******************* Starting Timer at interval "
                + logParams.getAgeRating() * 1000 + " ***********");
        // Stopping first means a second startTimer replaces the earlier Timer instead of running
        // alongside it.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Position stays 0 when no provider is available; otherwise the provider value is
                // divided by 1000, so 65432 becomes 65.
                long position =0;
                if(getPositionProvider()!=null) {
                    position = getPositionProvider().getPosition() / 1000;
                }

                // TV content is logged at any position without updating the resume position
                if ("tv".equalsIgnoreCase(logParams.extraUrl)) {
                    sendLogs(""+position);
                } else if (position > 0) {
                    Movie movie = getPlayer();
                    if (movie != null)
                        movie.setResumePosition(""+position);
                    sendLogs(""+position);
                }
            }
        }, 0, logParams.getAgeRating()*1000);
    }

    /**
     * Called on the timer thread on every tick and may return null, in which case position 0 is
     * used.
     */
    public abstract PositionProvider getPositionProvider();

    private boolean sendLogs(String position) {

        // All four values must be non-empty; otherwise the send is skipped and counted, and the
        // eighth skip since the last success stops the timer.
        if (TextUtils.isEmpty(HerotalkiesSdk.getCurrentUser().userToken) ||
                TextUtils.isEmpty(logParams.genre) ||
                TextUtils.isEmpty(logParams.extraUrl) ||
                TextUtils.isEmpty(logParams.label) ) {
            failCount++;
            if (failCount == 8) {
                stopTimer();
            }
            return false;
        }
        // Only the newest position stays in flight; an older unanswered request is dropped.
        HerotalkiesSdk.getInstance().requestQueue.cancelAll("performLogsUpdate");
        Logger.debug("performLogsUpdate request " + position);

        // updateWatchLog may return null, in which case nothing is queued.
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
                        if (callback != null)
                        callback.onLogServerError();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // Request errors are only logged: failCount is unchanged and the callback
                        // is not told.
                        Logger.error(error);
                    }
                });
        if (request != null) {
            request.setTag("performLogsUpdate");
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
        return true;
    }


}
