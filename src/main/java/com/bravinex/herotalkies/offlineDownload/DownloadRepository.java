/*
 * Stores offline-download metadata. insertDownload adds one MediaRecord per download id,
 * removeDownload flags that record deleted and drops its OfflineFile rows, and markInProgress
 * raises the subtitle status once a subtitle file is saved. The two find methods return the first
 * matching row of their store, or null. insertDownload, removeDownload and markInProgress open and
 * close their own default Realm instance.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.content.Context;
import android.text.TextUtils;

import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.download.OfflineFile;

import common.logging.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Calendar;

import base.com.bravinex.herotalkies.HerotalkiesSdk;

/**
 * Static helpers over two stores: MediaRecord rows in the Realm from Realm.getDefaultInstance(), and OfflineFile
 * rows (original header bytes and mask) in HeroTalkiesApplication.getOfflineRealm().
 */
public class DownloadRepository {

    public static void initialize(Context context) {
    }

    /**
     * Inserts only when no MediaRecord has this download_id, so a repeat call with the same id is
     * logged and ignored. The download id is stored both as the row id and as download_id, which
     * lets markInProgress look rows up by "id". The timestamp is taken once, before the
     * transaction.
     */
    public static void insertDownload(final String downloadId,
                                      final long batchId,
                                      final String title,
                                      final String imageUrl,
                                      final String posterUrl,
                                      final String category,
                                      final String type,
                                      final String sourceId,
                                      final String contentId,
                                      final boolean ccEnabled,
                                      final String subtitleUrl,
                                      final String subtitleFileName,
                                      final String quality,
                                      final String genre,
                                      final float rating,
                                      final String releaseDate,
                                      final int sequence,
                                      final String duration,
                                      final String format) {
        Realm appRealm = Realm.getDefaultInstance();
        final long timestamp = Calendar.getInstance().getTimeInMillis();


        RealmResults<MediaRecord> mediaRecordRealmResults = appRealm.where(MediaRecord.class)
                .equalTo("download_id", downloadId)
                .findAll();

        if (mediaRecordRealmResults.isEmpty()) {
            Logger.debug("The timestamp is " + timestamp);

            appRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    MediaRecord mediaRecord = new MediaRecord();
                    mediaRecord.setId(downloadId);
                    mediaRecord.setDownloadId(downloadId);
                    mediaRecord.setBatchId(batchId);
                    mediaRecord.setTitle(title);
                    mediaRecord.setImageUrl(imageUrl);
                    mediaRecord.setPosterUrl(posterUrl);
                    mediaRecord.setCategory(category);
                    mediaRecord.setType(type);
                    mediaRecord.setContentId(contentId);
                    mediaRecord.setQuality(quality);
                    mediaRecord.setTimestamp(timestamp);
                    mediaRecord.setGenre(genre);
                    mediaRecord.setRating(rating);
                    mediaRecord.setReleaseDate(releaseDate);
                    mediaRecord.setSequence(sequence);
                    mediaRecord.setDuration(duration);
                    mediaRecord.setFormat(format);

                    // A new record starts not deleted, not completed and with subtitle status 0;
                    // markInProgress later moves the subtitle status to 1.
                    mediaRecord.setCcEnabled(ccEnabled);
                    mediaRecord.setSubtitleUrl(subtitleUrl);
                    mediaRecord.setSubtitleFileName(subtitleFileName);
                    mediaRecord.setDeleted(false);

                    mediaRecord.setUserId(HerotalkiesSdk.getCurrentUser().userId);
                    mediaRecord.setSubtitleDownloadStatus(0);

                    realm.copyToRealm(mediaRecord);
                }
            });
        } else {
            Logger.debug("This movie is already inserted , dont insert again");
        }
        // executeTransaction is synchronous, so the Realm is closed only after the insert has
        // committed; the duplicate path reaches here too.
        appRealm.close();
    }

    /**
     * Works on two Realms. The MediaRecord stays in the default Realm and is only flagged deleted,
     * while every OfflineFile with this download_id, holding the saved header bytes and mask, is
     * removed from the offline Realm. When nothing matches, both transactions commit without
     * changes.
     */
    public static void removeDownload(final String id) {
        Realm appRealm = Realm.getDefaultInstance();

        appRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<MediaRecord> results = realm.where(MediaRecord.class).equalTo("download_id", id).findAll();
                if (results.size() > 0) {
                    // Only the first match is flagged; insertDownload never adds a second row for
                    // a download_id that already exists.
                    results.get(0).setDeleted(true);
                }
            }
        });
        appRealm.close();

        // The offline Realm comes from the application and is not closed here, unlike the default
        // instance above.
        Realm offlineRealm = HeroTalkiesApplication.getOfflineRealm();
        offlineRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<OfflineFile> results = realm.where(OfflineFile.class).equalTo("download_id", id).findAll();
                if (results.size() > 0) {
                    results.deleteAllFromRealm();
                }
            }
        });
    }

    /**
     * Runs as an asynchronous transaction on a background thread, so the status may still be 0
     * when this method returns. It matches on "id", not "download_id"; rows from insertDownload
     * hold the same value in both. DownloadService passes MediaRecord.getId() here after a
     * subtitle download succeeds.
     */
    public static void markInProgress(final String id) {
        Realm appRealm = Realm.getDefaultInstance();
        appRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<MediaRecord> mediaRecords = realm.where(MediaRecord.class)
                        .equalTo("id", id)
                        .findAll();

                if (mediaRecords.size() > 0) {
                    MediaRecord mediaRecord = mediaRecords.get(0);
                    mediaRecord.setSubtitleDownloadStatus(1);
                }
            }
        });
        appRealm.close();
    }

    /**
     * Deletes only the subtitle file, found by its name in the app's files directory, which is
     * where DownloadService writes it. Both the record and the video file are left in place, and
     * nothing happens when the name is null or empty.
     */
    public static void deleteDownloadFile(Context context, MediaRecord mediaRecord) {
        if (!TextUtils.isEmpty(mediaRecord.getSubtitleFileName())) {
            File fileToDelete = new File(context.getFilesDir(), mediaRecord.getSubtitleFileName());
            if (fileToDelete.exists()) {
                if (fileToDelete.delete()) {
                    Logger.debug("deleted " + mediaRecord.getSubtitleFileName());
                }
            } else {
                Logger.debug("file does not exist");
            }
        }
    }

    /**
     * Returns the first MediaRecord with this download_id, or null; rows flagged deleted are
     * returned too. The Realm is left open because a managed row can only be read while its Realm
     * is open, and only on this thread.
     */
    public static MediaRecord findDownload(String id) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MediaRecord> results = realm.where(MediaRecord.class)
                .equalTo("download_id", id)
                .findAll();

        return results.size() > 0 ? results.get(0) : null;
    }

    /**
     * The same lookup in the offline Realm. It returns the OfflineFile with a download's original
     * header bytes and mask, or null when none has been stored or removeDownload has dropped it.
     */
    public static OfflineFile findEncryptionKey(String id) {
        Realm realm = HeroTalkiesApplication.getOfflineRealm();
        RealmResults<OfflineFile> results = realm.where(OfflineFile.class)
                .equalTo("download_id", id)
                .findAll();

        return results.size() > 0 ? results.get(0) : null;
    }
}
