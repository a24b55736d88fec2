/*
 * Started service that manages offline downloads and their subtitles. onStartCommand dispatches on
 * the action: it pauses a batch, fetches pending subtitle files, reprocesses incomplete or
 * refreshed downloads, or asks the server whether the device is still active. Reprocessing runs
 * EncryptTask, which overwrites the first 1024 bytes of a video/mp4 file with a random mask and
 * saves the original bytes and the mask in the offline Realm. activeTasks and the two subtitle
 * fields carry state between onStartCommand and the task callbacks.
 */
package com.bravinex.herotalkies.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import common.logging.Logger;

import com.android.volley.Request;
import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.download.OfflineFile;
import com.bravinex.herotalkies.offlineDownload.DownloadRepository;
import com.bravinex.herotalkies.offlineDownload.OfflineDownloads;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class DownloadService extends Service {

    public static String ACTION_DELETE_ITEM_QUEUE = "delete_m_item_queue";
    public static String ACTION_DOWNLOAD_SUBTITLE = "download_subtitle";
    public static String ACTION_FLUSH_DOWNLOADS = "flush_downloads";
    public static String ACTION_REFRESH_ITEM_STATUS = "refresh_download_status_for_item";
    public static String ACTION_REFRESH_BATCH_STATUS = "refresh_download_status_for_batch";
    public static String ACTION_REFRESH_SERVER_STATUS = "refresh_download_status_on_server";
    /**
     * Stays true from the start of a subtitle scan until every task it started has finished, so a
     * new scan request in the meantime starts nothing.
     */
    private boolean subtitleTaskRunning = false;
    /**
     * Number of subtitle tasks from the current scan that have not yet reached onPostExecute.
     */
    private int pendingSubtitleCount = 0;
    /**
     * Keyed by the item's extra data, which is the download id it was found by, so a request for a
     * download whose task is running is ignored.
     */
    private HashMap<String, EncryptTask> activeTasks = new HashMap<>();

    public DownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * With START_STICKY the system can recreate a killed service and start it with a null intent,
     * which is why the intent and its action are checked first. Unknown actions are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getAction() != null) {


            if (intent.getAction().equals(ACTION_DELETE_ITEM_QUEUE)) {
                if (intent.hasExtra("batch_id")) {
                    // batch_id is read only when the extra is present, so the default 0 is not
                    // used.
                    long batchId = intent.getLongExtra("batch_id", 0);
                    HeroTalkiesApplication.getDownloadManager(this).pauseBatch(batchId);
                }
            } else if (intent.getAction().equals(ACTION_DOWNLOAD_SUBTITLE)) {
                downloadSubtitles();
            } else if (intent.getAction().equals(ACTION_FLUSH_DOWNLOADS)) {
                processDeleteQueue();
            } else if (intent.getAction().equals(ACTION_REFRESH_ITEM_STATUS)) {
                if (intent.hasExtra("download_id")) {
                    // deleteDownload acts only on a completed item: it clears the completed mark,
                    // runs EncryptTask again and then flushes.
                    deleteDownload(intent.getStringExtra("download_id"));
                }
            } else if (intent.getAction().equals(ACTION_REFRESH_BATCH_STATUS)) {
                // -1 stands for a missing batch_id. The batch is mapped to its download item, and
                // the item's extra data is then used as the download id.
                long batchId = intent.getLongExtra("batch_id", -1);
                if (batchId != -1) {
                    DownloadItem item = OfflineDownloads.findByBatchId(this, batchId);
                    if (item != null) {
                        deleteDownload(item.getExtraData());
                    } else {
                        Logger.debug("Item with batchId not avaialable " + batchId);
                    }
                }
            } else if (intent.getAction().equals(ACTION_REFRESH_SERVER_STATUS)) {
                refreshStatus();
            }
        }
        return START_STICKY;
    }

    /**
     * Each id OfflineDownloads reports as incomplete has its completed mark cleared and its
     * EncryptTask started. flushOfflineDownloads then runs once, even for an empty list; because
     * the tasks run asynchronously, the flush can happen before any of them finishes.
     */
    private void processDeleteQueue() {

        ArrayList<String> ids = OfflineDownloads.getIncompleteDownloadIds(this);
        if (ids.size() > 0) {
            for (String downloadId : ids) {
                OfflineDownloads.cancelCompletedMark(this, downloadId);
                startDownload(downloadId);
            }
        }


        OfflineDownloads.flushOfflineDownloads(this);

    }

    /**
     * Skipped when no user is logged in. If the server reports the device active, pending
     * downloads and subtitles are processed; if not, all downloads and their stored data are
     * removed. A network error is only logged.
     */
    private void refreshStatus() {
        if (HerotalkiesSdk.isLoggedIn()) {
            Request req = HerotalkiesSdk.getInstance().dataStore.checkDeviceActive(this, new Callbacks.ActiveStatusCallback() {
                @Override
                public void onActiveStatus(boolean success) {
                    if (success) {
                        processDeleteQueue();
                        downloadSubtitles();
                    } else {
                        cancelAllDownloads();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError e) {
                    Logger.debug("Download refresh failed, try again later");
                }
            });

            HerotalkiesSdk.getInstance().requestQueue.add(req);
        }
    }

    /**
     * Removes every batch from the download manager, then deletes all MediaRecord rows and all
     * OfflineFile rows, with no filter by user. Each transaction is opened only when rows exist.
     */
    private void cancelAllDownloads() {
        ArrayList<DownloadItem> downloadItems = OfflineDownloads.listDownloads(this);
        for (int count = 0; count < downloadItems.size(); count++) {
            DownloadItem item = downloadItems.get(count);
            HeroTalkiesApplication.getDownloadManager(DownloadService.this).removeDownloads(item.getBatchId());
        }

        //remove all downloaded items
        Realm appRealm = Realm.getDefaultInstance();
        RealmResults<MediaRecord> mediaRecordOfflineFileRealmResults = appRealm
                .where(MediaRecord.class).findAll();
        if (mediaRecordOfflineFileRealmResults.size() > 0) {
            appRealm.beginTransaction();
            mediaRecordOfflineFileRealmResults.deleteAllFromRealm();
            appRealm.commitTransaction();
        }
        appRealm.close();

        Realm realm = HeroTalkiesApplication.getOfflineRealm();
        RealmResults<OfflineFile> results = realm
                .where(OfflineFile.class).findAll();
        if (results.size() > 0) {
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * An item that is not found or not yet complete is left unchanged.
     */
    private void deleteDownload(String downloadId) {
        DownloadItem item = OfflineDownloads.findByExtraData(this, downloadId);

        if (item != null) {
            if (item.isComplete()) {
                OfflineDownloads.cancelCompletedMark(this, downloadId);
                startDownload(downloadId);
                OfflineDownloads.flushOfflineDownloads(this);
            }
        }

    }

    /**
     * Uses the stored OfflineFile for this download if one exists. Otherwise it creates a new
     * unmanaged one whose id and download_id are both the download id, and EncryptTask copies it
     * into the offline Realm later.
     */
    private void startDownload(String downloadId) {
        DownloadItem item = OfflineDownloads.findByExtraData(this, downloadId);

        OfflineFile offlineFile = DownloadRepository.findEncryptionKey(downloadId);
        if (offlineFile == null) {
            offlineFile = new OfflineFile();
            offlineFile.setDownloadId(downloadId);
            offlineFile.setId(downloadId);
        }

        // Only video/mp4 items are processed. A new task is started unless the recorded one is
        // RUNNING, and SERIAL_EXECUTOR runs EncryptTasks one after another.
        if (item != null && item.getMediaType().equals("video/mp4")) {
            if (!activeTasks.containsKey(item.getExtraData()) || activeTasks.get(item.getExtraData()).getStatus() != AsyncTask.Status.RUNNING) {
                activeTasks.put(item.getExtraData(), new EncryptTask(this, item, offlineFile));
                activeTasks.get(item.getExtraData()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }
    }

    /**
     * Overwrites data.length bytes from offset without truncating the file, so its length and
     * remaining contents stay the same; the file is closed even when the write fails.
     */
    private void writeBytes(File file, int offset, byte[] data) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            raf.seek(offset);
            raf.write(data);
        } finally {
            raf.close();
        }

    }

    /**
     * Draws each character from 36 ASCII characters (the digits and lowercase letters). This makes
     * randomString(1024).getBytes() exactly 1024 bytes, the same size EncryptTask reads from the
     * file head.
     */
    private String randomString(final int length) {
        Random random = new Random();
        String alphabet = "0123456789qwertyuiopasdfghjklzxcvbnm";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    /**
     * The buffer always has byteCount bytes. A single read may fill fewer, for example when the
     * file is shorter than offset plus byteCount, and the unfilled tail stays zero.
     */
    private byte[] readBytes(File file, int offset, int byteCount) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        byte[] buffer = new byte[byteCount];
        try {
            raf.seek(offset);
            raf.read(buffer);
        } finally {
            raf.close();
        }

        return buffer;
    }

    /**
     * Selects records with subtitle status 0 and CC enabled, and starts one task for each record
     * with a non-empty subtitle URL. The id, URL and file name are passed as plain strings because
     * this Realm is closed while the tasks are still queued or running. If no task starts, the
     * flag is cleared at once.
     */
    private void downloadSubtitles() {
        if (!subtitleTaskRunning) {
            subtitleTaskRunning = true;
            pendingSubtitleCount = 0;

            Realm appRealm = Realm.getDefaultInstance();
            RealmResults<MediaRecord> records = appRealm
                    .where(MediaRecord.class)
                    .equalTo("SubtitleDownloadStatus", Integer.valueOf(0))
                    .findAll()
                    .where()
                    .equalTo("Cc", Boolean.TRUE)
                    .findAll();

            if (records.size() > 0) {
                for (int counter = 0; counter < records.size(); counter++) {
                    MediaRecord mediaRecord = records.get(counter);
                    if (mediaRecord.getSubtitleDownloadStatus() == 0 && !TextUtils.isEmpty(mediaRecord.getSubtitleUrl())) {
                        AsyncTask<Void, Void, Boolean> subtitleTask = createSubtitleTask(mediaRecord.getId(), mediaRecord.getSubtitleUrl(), mediaRecord.getSubtitleFileName());
                        pendingSubtitleCount++;
                        // execute() runs these tasks one after another on AsyncTask's shared
                        // serial executor.
                        subtitleTask.execute();
                    }
                }
            } else {
                Logger.debug("Nothing to download for cc");
            }
            appRealm.close();
            if (pendingSubtitleCount > 0) {
                Logger.debug("Found " + pendingSubtitleCount + " subtitle to download");
            } else {
                subtitleTaskRunning = false;
            }
        }
    }

    /**
     * Called from every subtitle task's onPostExecute, whether it succeeded or not. Example: three
     * tasks count 3 down to 0, and only the third call clears the flag so a later scan can run.
     */
    private void onSubtitleFinished() {
        pendingSubtitleCount--;
        if (pendingSubtitleCount <= 0) {
            subtitleTaskRunning = false;
        }
    }

    /**
     * The returned task downloads url and writes it line by line to fileName in the app's files
     * directory. contentId is the MediaRecord id later passed to markInProgress.
     */
    private AsyncTask<Void, Void, Boolean> createSubtitleTask(final String contentId, final String url, final String fileName) {
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    final File file = new File(getApplicationContext().getFilesDir(), fileName);
                    URL realUrl = new URI(url).toURL();
                    Logger.info("issuing GET request: " + realUrl.toString());
                    // Opening the writer creates or empties the file before the connection is
                    // made, so a failed request leaves an empty or partial file while the status
                    // stays 0 for the next scan.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));

                    HttpURLConnection urlConnection = null;
                    InputStream in = null;
                    try {
                        urlConnection = (HttpURLConnection) realUrl.openConnection();
                        in = urlConnection.getInputStream();

                        BufferedReader steamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        String inputLine;
                        while ((inputLine = steamReader.readLine()) != null) {
                            bufferedWriter.write(inputLine);
                            // readLine strips the line endings and newLine writes the platform
                            // separator, so each saved line ends in "\n" on Android.
                            bufferedWriter.newLine();
                        }

                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } finally {
                            bufferedWriter.close();
                        }
                    }
                    Logger.info("subtitle File downloaded");
                    return true;

                } catch (FileNotFoundException exp) {
                    exp.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any exception, including a malformed URI, ends here with false.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only a successful download raises the subtitle status; onSubtitleFinished runs
                // either way, so failed tasks are counted down too.
                if (result == true) {
                    DownloadRepository.markInProgress(contentId);
                }
                onSubtitleFinished();
            }
        };

    }

    /**
     * Masks the head of one downloaded file. On a first run it reads the first 1024 bytes, writes
     * the 1024-byte mask over them and, back on the main thread, saves both arrays and the
     * encrypted flag in the OfflineFile. Example: for a new download, bytes 0 to 1023 are saved as
     * the original bytes and then replaced in the file by a random mask.
     */
    private class EncryptTask extends AsyncTask<Void, Void, Void> {
        private final File file;
        private final OfflineFile key;
        private final Context context;
        private Exception error = null;
        /**
         * Set only when the local file exists at construction time; otherwise doInBackground does
         * nothing and nothing is saved.
         */
        private boolean hasExistingFile = false;
        private boolean encrypted = false;
        private boolean succeeded = false;
        private DownloadItem item;
        private byte[] keyBytes;
        private byte[] ivBytes;

        public EncryptTask(@NonNull Context context, @NonNull DownloadItem item, @NonNull OfflineFile offlineFile) {
            this.context = context;
            this.item = item;
            this.key = offlineFile;
            String localFile = item.getLocalFilename();
            file = new File(localFile);
            // A mask is generated only when the OfflineFile is not encrypted and has no mask yet,
            // so a later run reuses the stored mask. keyBytes is null for a new OfflineFile and
            // holds the saved original bytes otherwise.
            if (file.exists()) {
                if (!key.isEncrypted() && key.getMaskBytes() == null) {


                    key.setMaskBytes(randomString(1024).getBytes());
                }

                keyBytes = key.getOriginalBytes();
                ivBytes = key.getMaskBytes();
                hasExistingFile = true;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (hasExistingFile) {
                    // The head is read only when no original bytes are saved yet. After masking,
                    // the head holds the mask, so reading it again would store the mask in place
                    // of the originals.
                    if (keyBytes == null) {
                        keyBytes = readBytes(file, 0, 1024);
                    }
                    writeBytes(file, 0, ivBytes);
                    encrypted = true;

                    succeeded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The Realm write happens on the main thread in onPostExecute, and only after masking
            // succeeded.
            if (succeeded) {
                Realm offlineRealm = HeroTalkiesApplication.getOfflineRealm();
                offlineRealm.beginTransaction();
                key.setOriginalBytes(keyBytes);
                key.setMaskBytes(ivBytes);
                key.setEncrypted(encrypted);
                offlineRealm.copyToRealm(key);
                offlineRealm.commitTransaction();
            }

            if (item != null) {
                // Removing its own entry lets a later startDownload for the same download start a
                // new task.
                activeTasks.remove(item.getExtraData());
            }

            if (error != null) {
                Logger.error(error, "Encryption");
            }
        }
    }
}
