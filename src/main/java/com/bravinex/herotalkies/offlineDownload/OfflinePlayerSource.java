/*
 * Menu entry that plays a downloaded item from local storage, allowed only when the logged-in
 * user's id matches the record's user id. The constructor looks up the local file and stored
 * record, checks ownership, and fills description, icon, title and start index; for movies it also
 * starts a progress tracker. prepare writes the stored original bytes over the start of the file
 * and marks the key unencrypted. play stops the tracker, writes the mask bytes back and marks it
 * encrypted, and release only stops the tracker.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.facebook.FacebookSdk;
import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.component.BaseMenuItem;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.download.OfflineFile;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class OfflinePlayerSource extends BaseMenuItem {
    private Activity activity;
    private String contentId;
    private MediaRecord content;

    public OfflinePlayerSource(Activity activity, String contentId) {
        super(activity);
        selected = false;
        this.activity = activity;
        this.contentId = contentId;
        DownloadItem download = OfflineDownloads.findByExtraData(activity, contentId);
        // subtitle holds the local file path, not a caption text; prepare and play reuse it to
        // locate the file.
        subtitle = download.getLocalFilename();
        Log.e("HLSurl",subtitle);
        content = DownloadRepository.findDownload(contentId);

        // Without a login, or when the user ids differ, a toast is shown, the activity finishes
        // and selected stays false.
        if(HerotalkiesSdk.isLoggedIn() && content.getUserId().equals(HerotalkiesSdk.getCurrentUser().userId)) {
            String path = null;
            // Only a finished download whose local file exists gets a path. In all other cases the
            // description is null.
            if(download.isComplete()) {
                File f = new File(subtitle);
                if (f.exists())
                    path = f.toURI().toString();
            }
            description = path;
            icon = content.getPosterUrl();
            if (download.getMediaType().equals("video/mp4"))
                title = "mp4";
            title = "mp4";

            int lastPosition = 0;
            // Only records in the "Movies" category get a tracker and resume from the stored last
            // position; other content starts at index 0.
            if(content.getCategory() != null && content.getCategory().equals("Movies")) {
                offlineHelper = new DownloadProgressTracker(activity, content);
                offlineHelper.startTracking();
                if(content.getLastPosition() != null)
                    lastPosition = content.getLastPosition();
            }
            super.index = lastPosition;

            selected = true;
        }
        else {
            Toast.makeText(activity, "You cannot play this content! It was not downloaded with this account", Toast.LENGTH_LONG).show();
            activity.finish();
            selected = false;
        }
    }

    @Override
    public void prepare() {
        if(subtitle != null) {
            // Overwrites the file from offset 0 with the stored original bytes, then records the
            // unencrypted state in the offline Realm inside a transaction; if the write throws,
            // the exception is logged and the flag is left unchanged.
            OfflineFile encryptionKey = DownloadRepository.findEncryptionKey(contentId);
            if(encryptionKey != null && encryptionKey.getOriginalBytes() != null) {
                File file = new File(subtitle);
                try {
                    writeBytes(file, 0, encryptionKey.getOriginalBytes());
                    Realm realm = HeroTalkiesApplication.getOfflineRealm();
                    realm.beginTransaction();
                    encryptionKey.setEncrypted(false);
                    realm.commitTransaction();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void play() {
        // Tracking stops before the mask bytes are written back.
        if(offlineHelper != null)
            offlineHelper.stopTracking();
        if(subtitle != null) {
            OfflineFile encryptionKey = DownloadRepository.findEncryptionKey(contentId);
            if (encryptionKey != null && encryptionKey.getMaskBytes() != null) {
                File file = new File(subtitle);
                try {
                    writeBytes(file, 0, encryptionKey.getMaskBytes());
                    Realm realm = HeroTalkiesApplication.getOfflineRealm();
                    realm.beginTransaction();
                    encryptionKey.setEncrypted(true);
                    realm.commitTransaction();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void release() {
        if(offlineHelper != null)
            offlineHelper.stopTracking();
    }

    private DownloadProgressTracker offlineHelper = null;

    /**
     * Opening in "rw" mode replaces only the value.length bytes starting at position and keeps the
     * rest of the file; the finally block closes it even when seek or write throws.
     */
    private void writeBytes(File inputFile, int position, byte[] value) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(inputFile, "rw");
        try {
            raf.seek(position);
            raf.write(value);
        } finally {
            raf.close();
        }
    }
}
