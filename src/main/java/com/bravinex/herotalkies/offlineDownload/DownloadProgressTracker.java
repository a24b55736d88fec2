/*
 * Records how far one MediaRecord has been watched. startTracking opens a Realm and starts a Timer
 * that reads the position of the player view in PlayerHolder every six seconds. Each reading, in
 * whole seconds, goes to a Handler, which writes it to the record inside a Realm transaction.
 * stopTracking cancels the timer, drops queued messages and closes the Realm, and startTracking
 * reopens it.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brightcove.player.view.BaseVideoView;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.htplayer.player.PlayerHolder;

import common.logging.Logger;

import io.realm.Realm;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadProgressTracker {
    public Context context;
    private Realm realm;
    private final MediaRecord item;
    private Timer timer = null;
    /**
     * With no Looper argument the handler binds to the thread that builds the tracker, which must
     * have a Looper; the Realm opened in the constructor belongs to that thread too, so
     * handleMessage writes on the thread that owns it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                Integer currentPosition = (Integer) msg.obj;
                // The write is skipped when the position equals the saved one, so a paused video
                // causes no transaction on every tick.
                if (item != null && realm != null &&
                        (item.getLastPosition() == null || !currentPosition.equals(item.getLastPosition()))) {
                    realm.beginTransaction();
                    item.setLastPosition(currentPosition);
                    realm.commitTransaction();
                }
            }

        }
    };

    public DownloadProgressTracker(Context context, MediaRecord item) {
        this.context = context;
        this.item = item;
        realm = Realm.getDefaultInstance();
    }

    public void stopTracking() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            Logger.debug("******************* Timer cancelled ***********");
        }
        handler.removeMessages(4);
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    private BaseVideoView currentVideoView() {

        return PlayerHolder.videoView;
    }

    public void startTracking() {

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // The first tick runs at once (delay 0), then every 6000 ms on the Timer's own thread;
        // that is why the position is handed to the handler instead of being written to Realm
        // here.
        timer = new Timer();
        //Time interval in milliseconds in which the task is to be executed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (currentVideoView() != null) {

                    Integer intCurrentPosition = currentVideoView().getCurrentPosition() / 1000;
                    Integer durationInSeconds = currentVideoView().getDuration() / 1000;
                    long delayInSeconds = (long) durationInSeconds - intCurrentPosition;

                    // Example: a 120000 ms video at 116500 ms gives 116 and 120 seconds, a gap of
                    // 4, which is under 6, so 0 is stored instead of 116.
                    if (delayInSeconds < 6) {
                        // some buffer at end!
                        intCurrentPosition = 0;
                    }

                    handler.obtainMessage(4, intCurrentPosition).sendToTarget();
                }
            }

        }, 0, 6 * 1000);
    }

}
