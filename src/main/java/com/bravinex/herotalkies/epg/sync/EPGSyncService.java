/*
 * Runs as a started service that turns three intent actions into calls on a lazily created
 * SyncManager, and also returns itself through a local binder so bound clients can call isSyncing.
 * The app-start and Live TV button actions trigger channel sync and cleanup. The timeline action
 * reads the start_time and end_time extras and asks for programs in that range. Every path returns
 * START_STICKY.
 */
package com.bravinex.herotalkies.epg.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class EPGSyncService extends Service {

    private static final String logTag = EPGSyncService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();

    private SyncManager syncManager;

    public class LocalBinder extends Binder {
        public EPGSyncService getService() {
            return EPGSyncService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            //service has been redelivered
            Log.e(logTag, "Redelivered intent");
            // The system delivers a null intent when it restarts a sticky service; there is
            // nothing to sync, so the service only stays sticky.
            return Service.START_STICKY;
        }
        String action = intent.getAction();
        if (action == null) {
            Log.e(logTag, "Should not have been here");
        } else if ("com.bravinex.herotalkies.livetv.ACTION_SYNC_ON_APP_START".equals(action)) {
            getSyncManager().onAppStart();
        } else if ("com.bravinex.herotalkies.livetv.ACTION_SYNC_ON_LIVETV_BUTTON_CLICKED".equals(action)) {
            getSyncManager().onLiveTvButtonClicked();
        } else if ("com.bravinex.herotalkies.livetv.ACTION_SYNC_TIMELINE_FOR_TIME_PERIOD".equals(action)) {
            long startTime = intent.getLongExtra("start_time", 0);
            long endTime = intent.getLongExtra("end_time", 0);

            // Missing extras default to 0, which is rejected here, so a caller must supply both
            // times.
            if (startTime == 0 || endTime == 0) {
                Log.e(logTag, "Invalid start and end time received");
            } else {
                getSyncManager().syncPrograms(startTime, endTime);
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Created on first use and kept for the service's lifetime, so the loaded sync state and fetch
     * tracking are shared by all actions and by bound callers.
     */
    public SyncManager getSyncManager() {
        if (syncManager == null) {
            syncManager = new SyncManager(EPGSyncService.this);
        }
        return syncManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isSyncing() {
        return getSyncManager().isSyncing();
    }
}
