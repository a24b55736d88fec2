/*
 * Coordinates channel sync, program fetches and old-program cleanup, and keeps a record of what
 * was synced in a JSON file under the app's files directory. The constructor loads that file into
 * a SyncState, falling back to an empty object when the file is missing or not valid JSON. Only
 * one ChannelSyncer runs at a time, and channel sync is skipped when the cache is under an hour
 * old and user, country and app version still match. Program fetches are skipped for a range
 * fetched within the last hour or already in flight. Successful results update SyncState and are
 * written back through saveState.
 */
package com.bravinex.herotalkies.epg.sync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import base.com.bravinex.herotalkies.HerotalkiesSdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager implements ProgramSyncer.ProgramSyncListener, ChannelSyncer.ChannelSyncListener {

    private static final String logTag = SyncManager.class.getSimpleName();

    private final Context context;

    private SyncState syncState;

    private ChannelSyncer channelSync = null;

    private ArrayList<ProgramSyncer> programFetches = new ArrayList<ProgramSyncer>();

    public SyncManager(Context context) {
        this.context = context;

        // readFile returns null when the file does not exist or cannot be read, and that leads to
        // an empty state.
        String dataStr = readFile(getSyncStateFile());

        JSONObject json = null;

        if (dataStr != null) {
            try {
                json = new JSONObject(dataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json == null) {
            json = new JSONObject();
        }

        syncState = new SyncState(json);
    }

    private File getSyncStateFile() {
        File dashDir = getDashboardDir();
        return new File(dashDir, "sync_dashboard.json");
    }

    /**
     * Creates the Dashboard folder on demand so writeFile can open the state file inside it.
     */
    protected File getDashboardDir() {
        File dashboardDir = new File(context.getFilesDir(), "Dashboard");
        if (!dashboardDir.exists()) {
            dashboardDir.mkdirs();
        }

        return dashboardDir;
    }

    /**
     * A changed user, country or app version empties the program timeline so every range is
     * fetched again; the channel sync then runs regardless of the last cache time.
     */
    public void onAppStart() {
        if (needsChannelSync()) {
            syncState.clearTimeline();
            saveState();
        }
        syncChannels(true);
        cleanOldPrograms();
    }

    public void onLiveTvButtonClicked() {
        syncChannels(false);
        cleanOldPrograms();
    }

    /**
     * Syncs when forced, when no cache time is stored, when the identity check fails, or when more
     * than an hour has passed; a cache 61 minutes old triggers it and one 59 minutes old does not.
     * Either listener callback clears channelSync.
     */
    private void syncChannels(boolean ignoreTime) {
        long lastCachedTime = syncState.getLastChannelCachedTime();
        if (ignoreTime
                || lastCachedTime == 0
                || needsChannelSync()
                || SyncState.oneHourMillis < (System.currentTimeMillis() - lastCachedTime)) {
            if (channelSync == null) {
                channelSync = new ChannelSyncer(context, this);
                channelSync.startSync();
            } else {
                Log.e(logTag, "Already running channel sync. Not doing it again.");
            }
        } else {
            Log.e(logTag, "Channel list was recently synced");
        }
    }

    /**
     * True while a channel sync or any program fetch is in flight; cleanup tasks are not counted.
     */
    public boolean isSyncing() {
        return channelSync != null || programFetches.size() > 0;
    }

    /**
     * A range is fetched only when SyncState has no fresh record of it and no ProgramSyncer with
     * the exact same start and end is running; ranges that only overlap count as different.
     */
    public void syncPrograms(long startTime, long endTime) {
        if (syncState.needsProgramFetch(startTime, endTime)) {
            if (!hasPendingFetch(startTime, endTime)) {
                ProgramSyncer programSync = new ProgramSyncer(context, this);
                programFetches.add(programSync);
                programSync.fetchRange(startTime, endTime);
            } else {
                Log.e(logTag, "skipping program fetch for time " + startTime + " end " + endTime + " in progress");
            }
        } else {
            Log.e(logTag, "skipping program fetch for time " + startTime + " end " + endTime);
        }
    }

    private boolean hasPendingFetch(long startTime, long endTime) {
        boolean result = false;
        for (ProgramSyncer fetch : programFetches) {
            if (fetch.startMillis == startTime
                    && fetch.endMillis == endTime) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Each call creates its own ProgramCleaner and starts its cleanup immediately.
     */
    private void cleanOldPrograms() {
        ProgramCleaner programCleaner = new ProgramCleaner(context);
        programCleaner.cleanOldPrograms();
    }

    private void saveState() {
        String stateStr = syncState.getState().toString();
        File syncStateFile = getSyncStateFile();
        writeFile(syncStateFile, stateStr);
    }

    /**
     * Compares the logged-in user id, country id and installed versionCode with the stored values.
     * When logged in, sync is skipped only if all three match. When logged out, it is skipped only
     * if nothing is stored, as after a logged-out save. Any other mix returns true, for example
     * logged in with a stored user but a new versionCode.
     */
    public boolean needsChannelSync() {
        String lastLoginUserId = syncState.getLastLoginUserId();
        String lastCountryId = syncState.getLastCountryId();
        String versionNo = syncState.getLastVersionNumber();
        PackageInfo pInfo = null;

        String userId = null;
        if (HerotalkiesSdk.isLoggedIn()) {
            userId = HerotalkiesSdk.getCurrentUser().userId;
        }


        String countryId = null;
        if (HerotalkiesSdk.isLoggedIn()) {
            countryId = HerotalkiesSdk.getCurrentUser().countryId;
        }

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionCode = "" + pInfo.versionCode;

        boolean needsSync = true;
        if (userId != null && countryId != null) {
            if (userId.equals(lastLoginUserId)
                    && countryId.equals(lastCountryId)
                    && versionNo != null && versionNo.equals(versionCode)) {
                needsSync = false;
            }
        } else if (lastLoginUserId == null && lastCountryId == null && versionNo == null) {
            needsSync = false;
        }

        return needsSync;
    }

    @Override
    public void onChannelsSaved() {
        // Clearing the field lets a later syncChannels start a new ChannelSyncer; onSyncAborted,
        // which follows, clears it again.
        channelSync = null;
        long currentTime = System.currentTimeMillis();
        syncState.setLastChannelCachedTime(currentTime);
        // Stores the identity that needsChannelSync compares against next time; when logged out,
        // nulls are stored, and that check reads them as a matching logged-out state.
        if (HerotalkiesSdk.isLoggedIn()) {
            syncState.setLastLoginUserId(HerotalkiesSdk.getCurrentUser().userId);
            syncState.setLastCountryId((HerotalkiesSdk.getCurrentUser().countryId));

            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String versionCode = "" + pInfo.versionCode;
            syncState.setLastVersionNumber(versionCode);
        } else {
            syncState.setLastLoginUserId(null);
            syncState.setLastCountryId(null);
            syncState.setLastVersionNumber(null);
        }
        saveState();
    }

    @Override
    public void onSyncAborted() {
        channelSync = null;
    }

    @Override
    public void onFetchCompleted(ProgramSyncer fetch) {
        // Records the exact range with the completion time so needsProgramFetch skips it for the
        // next hour, then saves the file.
        programFetches.remove(fetch);
        long currentTime = System.currentTimeMillis();
        syncState.recordFetch(fetch.startMillis, fetch.endMillis, currentTime);
        saveState();
    }

    @Override
    public void onFetchFailed(ProgramSyncer fetch) {
        // Also called after a completed fetch, when the fetch is already gone from the list.
        programFetches.remove(fetch);
    }

    /**
     * Line breaks are dropped when lines are joined; the JSON that saveState writes has none to
     * lose.
     */
    private String readFile(File srcFile) {
        String result = null;
        if (srcFile.exists()) {
            try {
                StringBuilder content = new StringBuilder();
                FileInputStream fis = new FileInputStream(srcFile);
                InputStreamReader in = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(in);

                String strLine = bufferedReader.readLine();

                while (strLine != null) {
                    content.append(strLine);
                    strLine = bufferedReader.readLine();
                }

                in.close();
                result = content.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Overwrites the whole file; failures are only printed, so the state on disk can lag behind
     * the state in memory.
     */
    private void writeFile(File srcFile, String content) {
        try {
            FileOutputStream f = new FileOutputStream(srcFile);
            try {
                f.write(content.getBytes());
            } finally {
                f.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
