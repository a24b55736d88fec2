/*
 * Manages offline video downloads by driving the shared download manager, keeping a record per
 * download in the local repository and Realm, storing download preferences, and reporting download
 * status to the server. Starting a download runs as a chain of callbacks. First any stored record
 * for the content is removed and the server is asked for download options. Then a resolution is
 * picked (by dialog when several exist), the request is enqueued with the content id as its extra
 * data, and a record is inserted. Finally a "Downloading" status is sent. Later lookups, deletes
 * and pauses find the download again through that extra data or its batch id, while
 * flushOfflineDownloads and onSyncItemDone share two static fields to report finished and deleted
 * records back to the server one flush at a time.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Download2;
import base.com.bravinex.herotalkies.model.Movie;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.Query;
import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;

import common.logging.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class OfflineDownloads {
    /**
     * Fallback media directory, fixed when the class loads, returned by getMediaPath when building
     * the package-based path throws.
     */
    public static final String EXTERNAL_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/Android/data/com.akamai.anaina/files/";
    /**
     * Decimal units: one MB is 1,000,000 bytes and one GB is 1,000,000,000 bytes, which still fits
     * in an int (the limit is 2,147,483,647). Sizes divided by these are truncated, so 2,499,999
     * bytes reads as 2 MB.
     */
    public static int BYTES_PER_MB = 1000 * 1000;
    public static int BYTES_PER_GB = BYTES_PER_MB * 1000;

    //List all the current downloads
    public static ArrayList<DownloadItem> listDownloads(Context mContext) {
        // Each cursor row becomes one DownloadItem, in the order the liveness sort gives. A null
        // cursor yields an empty list rather than null, and the finally block closes the cursor
        // even if building an item throws.
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(mContext);
        Query query = new Query();
        query.orderByLiveness();
        Cursor cursor = dm.query(query);
        ArrayList<DownloadItem> downloads = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    DownloadItem di = new DownloadItem(cursor);
                    downloads.add(di);
                }
            } finally {
                cursor.close();
            }
        }
        return downloads;
    }

    /* Forces the download manager to start its pending downloads */
    public static void startDownloads(Context mContext) {
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(mContext);
        dm.forceStart();
    }


    /**
     * The enqueue methods below set the extra data to the content's unique id, so that id is the
     * key here. Only the first matching row is used, and null comes back when there is no match or
     * the query gives no cursor.
     */
    public static DownloadItem findByExtraData(Context mContext, String requestKey) {
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(mContext);
        Query q = new Query().setFilterByExtraData(requestKey);
        DownloadItem downloadItem = null;
        Cursor cursor = dm.query(q);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadItem = new DownloadItem(cursor);
            }
            cursor.close();
        }
        return downloadItem;
    }

    //Remove and cancel specific downloads
    public static void deleteDownload(Context mContext, String requestKey) {
        // The manager entry is removed only if one is found, but the repository record is removed
        // in every case, so a key with no live download still clears its stored record.
        DownloadItem localDataItem = findByExtraData(mContext, requestKey);
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(mContext);
        if (localDataItem != null) {
            dm.removeDownloads(localDataItem.getId());
        }
        DownloadRepository.removeDownload(requestKey);
    }

    /**
     * Same shape as findByExtraData but filtered by batch id; the first row or null is returned.
     */
    public static DownloadItem findByBatchId(Context mContext, long batchId) {
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(mContext);
        Query q = new Query().setFilterByBatchId(batchId);
        DownloadItem downloadItem = null;
        Cursor cursor = dm.query(q);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                downloadItem = new DownloadItem(cursor);
            }
            cursor.close();
        }
        return downloadItem;
    }

    /**
     * Saves the minimum battery level for prefetching, makes the application's running battery
     * checker reload its preferences when one exists, and then force-starts pending downloads so
     * the change takes effect without waiting.
     */
    public static void setPrefetchBatteryLevel(Activity activity, int battery)
    {
        SharedPreferences.Editor editor = getPreferences(activity).edit();
        editor.putInt("i_prefetch_battery_level", battery);
        editor.apply();
        /* Reload the battery preferences of the running checker */
        HeroTalkiesApplication.BatteryDownloadChecker downloadChecker = ((HeroTalkiesApplication)activity.getApplication()).downloadChecker;
        if (downloadChecker != null) {
            downloadChecker.loadBatteryPreferences(activity);
        }
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(activity);
        dm.forceStart();
    }

    /**
     * Defaults to 20 when no level has been saved.
     */
    public static int getPrefetchBatteryLevel(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getInt("i_prefetch_battery_level", 20);
    }

    /**
     * An empty stored value means no path was chosen, and the path is then built under the primary
     * external storage from the package name, ending in "/files/". If anything in that throws, the
     * fixed fallback path is returned instead.
     */
    public static String getMediaPath(Context context) {
        String mediaPath = EXTERNAL_DOWNLOAD_PATH;
        try {
            SharedPreferences pref = getPreferences(context);
            // The default is "", so a missing key and a cleared key (setMediaPath stores "" for
            // null or empty input) both lead to the package path below.
            mediaPath = pref.getString("media_path", "");
            if (mediaPath.isEmpty()) {
                String packageName = context.getPackageName();
                mediaPath = Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/files/";
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaPath = EXTERNAL_DOWNLOAD_PATH;
        }
        return mediaPath;
    }

    /**
     * Every preference getter and setter in this class goes through here, so they all share one
     * store. That store is the default shared preferences when their "prefsCopyFailedOnUpgrade"
     * flag is true, and a separate private preferences file otherwise. Changing this choice moves
     * all stored download settings at once.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultPrefs.getBoolean("prefsCopyFailedOnUpgrade", false)) {
            return defaultPrefs;
        } else {
            return context.getSharedPreferences("com.akamai.android.sdk.PCDPreferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * Same sequence as setPrefetchBatteryLevel, for the charging-only flag: save, reload the
     * checker if present, then force-start.
     */
    public static void setChargingOnly(Activity activity, boolean chargingOnly) {
        SharedPreferences.Editor editor = getPreferences(activity).edit();
        editor.putBoolean("prefetch_battery_charging", chargingOnly);
        editor.apply();
        /* Reload the battery preferences of the running checker */
        HeroTalkiesApplication.BatteryDownloadChecker downloadChecker = ((HeroTalkiesApplication)activity.getApplication()).downloadChecker;
        if (downloadChecker != null) {
            downloadChecker.loadBatteryPreferences(activity);
        }
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(activity);
        dm.forceStart();
    }

    /**
     * False when the flag has never been saved.
     */
    public static boolean isChargingOnly(Context context) {
        SharedPreferences pref = getPreferences(context);
        return pref.getBoolean("prefetch_battery_charging", false);
    }

    /**
     * Maps a UI index to a stored string code: 0 stores "4", 1 stores "1", 2 stores "2", 3 stores
     * "5" and 4 stores "6". Any other index writes nothing, so the previous value stays. New
     * requests read the code through getNetworkType, while pushing it to downloads already queued
     * is left to applyNetworkPreference.
     */
    public static void setNetworkPreference(Context context, int type)
    {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        switch (type) {
            case 0:
                editor.putString("network_preference", "4");
                break;
            case 1:
                editor.putString("network_preference", "1");
                break;
            case 2:
                editor.putString("network_preference", "2");
                break;
            case 3:
                editor.putString("network_preference", "5");
                break;
            case 4:
                editor.putString("network_preference", "6");
                break;
        }
        editor.apply();
    }

    /**
     * Collapses the stored code to one of two values: "4" gives 4 and every other code gives 6.
     * Traced through setNetworkPreference, index 0 yields 4 and indexes 1 to 4 all yield 6; with
     * nothing stored, the default "1" also yields 6. The result goes straight into
     * setAllowedNetworkTypes and setNetworkPreferenceForAllDownloads.
     */
    public static int getNetworkType(Context context) {
        SharedPreferences pref = getPreferences(context);
        String networkType = pref.getString("network_preference", "1");
        if (networkType.equals("4")) {
            return 4;
        } else {
            return 6;
        }
    }


    /**
     * A null or empty path stores "", which makes getMediaPath fall back to the package path. A
     * non-empty path is written only when it differs from the current effective path. So passing
     * the package path while nothing is stored leaves the key empty, and both cases resolve to the
     * same directory.
     */
    public static void setMediaPath(Context context, String path) {
        SharedPreferences.Editor prefs = getPreferences(context).edit();
        if (path != null && !path.isEmpty()) {
            String currentPath = getMediaPath(context);
            if (!currentPath.equals(path)) {
                prefs.putString("media_path", path);
                prefs.apply();
            }
        } else {
            prefs.putString("media_path", "");
            prefs.apply();
        }
    }

    /**
     * Looks for a removable volume other than the primary external storage. When siteFolder is
     * true the path includes the package files folder; when false it is the volume root. Null
     * means none was found.
     */
    public static String getSdCardPath(Context context, boolean siteFolder) {
        File dir = Environment.getExternalStorageDirectory();
        String packageFolder = "/Android/data/" + context.getPackageName() + "/files";
        String appFolder = dir.getAbsolutePath() + packageFolder;
        String sdoPath = null;
        // getExternalFilesDirs only exists from KitKat on, so older systems read volumes from the
        // mount table, drop the primary storage root and take the first remaining entry. HashSet
        // order is unspecified, so with several removable volumes the one picked is not fixed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            HashSet<String> external_volumes_paths = getMountedVolumePaths();
            external_volumes_paths.remove(dir.getAbsolutePath());
            if (!external_volumes_paths.isEmpty()) {
                sdoPath = external_volumes_paths.iterator().next();
                if (siteFolder) {
                    sdoPath += packageFolder;
                }
            }
        }
        else {
            // getExternalFilesDirs gives this app's files directory on each volume, with null
            // entries for volumes not currently available, hence the null check. The primary one
            // is skipped by comparing it against appFolder.
            File[] filesDirList = context.getExternalFilesDirs(null);
            for (File file : filesDirList) {
                if (file != null && !file.equals(new File(appFolder))) {
                    String path;
                    if (siteFolder) {
                        path = file.getAbsolutePath();
                    } else {
                        // Removing the package folder turns a path such as
                        // "/storage/card/Android/data/pkg/files" into the volume root
                        // "/storage/card".
                        path = file.getAbsolutePath().replace(packageFolder, "");
                    }
                    if (!path.endsWith("/")) {
                        return path + "/";
                    }
                }
            }
        }
        return sdoPath;
    }

    /**
     * Runs the shell "mount" command and scans its text output for writable removable volumes. Any
     * failure is printed and leaves the output empty, which yields an empty set rather than an
     * exception.
     */
    private static HashSet<String> getMountedVolumePaths() {
        HashSet<String> paths = new HashSet<>();
        String result = "";
        try {
            // Error output is merged into the standard stream, so the single stream read below
            // holds everything the command printed.
            Process mount = new ProcessBuilder()
                    .command("mount")
                    .redirectErrorStream(true)
                    .start();
            mount.waitFor();
            InputStream is = mount.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    result = result + new String(buffer, 0, read);
                }
            }
            finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String[] lines = result.split("\n");
        for (String aline : lines) {
            // Lines mentioning "asec" in any letter case are skipped.
            if (!aline.toLowerCase(Locale.US).contains("asec")) {
                // A line is kept only if it contains "vold", then one of the listed filesystem
                // names, then "rw", in that order and ignoring case.
                if (aline.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                    // Example: "/dev/block/vold/179:1 /mnt/extsd vfat rw 0 0" passes. Its tokens
                    // starting with "/" are the device and "/mnt/extsd", and the device is dropped
                    // because it contains vold, so "/mnt/extsd" is added. Repeats across lines
                    // collapse in the set.
                    String[] parts = aline.split(" ");
                    for (String part : parts) {
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                paths.add(part);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Flags the record so flushOfflineDownloads skips reporting it as cached. The key is resolved
     * through the repository first, and nothing happens when no record exists. Inside the
     * transaction the record is found again by its download_id, and the Realm instance is closed
     * after the synchronous transaction returns.
     */
    public static void cancelCompletedMark(Context context, String requestKey) {
        final MediaRecord record = DownloadRepository.findDownload(requestKey);
        if (record == null) {
            return;
        }
        final String downloadId = record.getDownloadId();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MediaRecord mediaRecord = realm.where(MediaRecord.class).equalTo("download_id", downloadId).findFirst();
                if (mediaRecord != null) {
                    mediaRecord.setCompletedMarkCancelled(true);
                }
            }
        });
        realm.close();
    }


    /**
     * Builds and enqueues the request for the chosen option. The file is saved in the media path
     * as "ht" plus the content's unique id, and the unique id becomes the extra data that
     * findByExtraData searches later. Allowed networks come from the stored preference.
     */
    private static void enqueueMainContent(final Context context, final Movie movie, final Download2 download2, final Callbacks.StatusCallback callback) {
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(context);
        com.novoda.downloadmanager.lib.Request request =
                new com.novoda.downloadmanager.lib.Request(URI.create(download2.url))
                        .setTitle(movie.getName())
                        .setDescription(movie.getSynopsis())
                        .setBigPictureUrl(movie.getOverlayUrl())
                        .setAllowedNetworkTypes(OfflineDownloads.getNetworkType(context))
                        .setDestination(OfflineDownloads.getMediaPath(context), "ht" + movie.getUniqueId())
                        .setNotificationVisibility(1)
                        .setExtraData(movie.getUniqueId())
                        .alwaysAttemptResume();
        // The id returned by enqueue is stored with the record below, linking the repository entry
        // to the manager's download.
        final long downloadId = dm.enqueue(request);
        String captionUrl = "";
        String captionFileName = "";
        if (download2.captionUrl != null) {
            captionUrl = download2.captionUrl;
        }
        if (!TextUtils.isEmpty(captionUrl)) {
            try
            {
                // The caption file name comes from the URL's hash code, so the same URL always
                // gives the same name; a hash of -12345 gives "file-12345.vtt". With no caption
                // URL, both caption fields stay empty strings.
                int fileNameHash = captionUrl.hashCode();
                captionFileName = "file" + fileNameHash + ".vtt";
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The record is inserted only after enqueue has returned, labelled "Main Content" and
        // carrying the chosen option's resolution and format.
        DownloadRepository.insertDownload(movie.getUniqueId(), downloadId, movie.getName(), movie.getThumbnailUrl(), movie.getOverlayUrl(),
                movie.getType(), "Main Content", movie.getSourceDetailId(), movie.getObjectId(), movie.getCc(), captionUrl, captionFileName, download2.resolution,
                movie.getGenres(), movie.getRatingAsFloat(), movie.getReleasedDate(), movie.getWeightage(), movie.getDuration(), download2.format);
        DownloadRepository.initialize(context);
        // The download service action is sent only when a caption URL exists.
        if (!TextUtils.isEmpty(captionUrl)) {
            IntentHelper.startDownloadServiceAction(context);
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * With several options, free space is first checked against the first option's size alone; if
     * that is too big, the caller gets an error and no dialog appears. For example, 800 MB free
     * against a 1200 MB first option ends here. A single option is enqueued at once with no space
     * check.
     */
    private static void chooseResolution(final Context context, final Movie movie, ArrayList<Download2> download2List, final Callbacks.StatusCallback callback) {
        if (download2List.size() > 1) {
            StorageStats storageStats = new StorageStats(context);
            long availableSize = storageStats.getAvailableMegabytes();
            Download2 download2 = download2List.get(0);
            long downloadSize = getResolutionMegabytes(download2);
            if (downloadSize > availableSize) {
                callback.onError("Insufficient Space: You cannot download this content as your device is low on storage");
                return;
            }
            showResolutionDialog(context, availableSize, movie, download2List, callback);
        } else {
            Download2 download2 = download2List.get(0);
            enqueueMainContent(context, movie, download2, callback);
        }
    }

    /**
     * Each option is listed as "<resolution> - <size> MB", so 850,400,000 bytes at 720p shows as
     * "720p - 850 MB", and the first item is preselected. The chosen option's space is checked
     * again in the selection handler, because only the first option was checked before.
     */
    public static void showResolutionDialog(final Context context, final long availableSize, final Movie movie, final ArrayList<Download2> download2List, final Callbacks.StatusCallback callback) {
        ArrayList<String> options = new ArrayList<>();
        for (int i = 0; i < download2List.size(); i++) {
            Download2 download2 = download2List.get(i);
            String resolution = download2.resolution;
            int size = (int) (download2.getSize() / OfflineDownloads.BYTES_PER_MB);
            options.add(resolution + " - " + size + " MB");
        }
        new MaterialDialog.Builder(context)
                .title("Available Space : " + availableSize + " MB")
                .items(options)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Download2 download2 = download2List.get(which);
                        long resolutionSize = getResolutionMegabytes(download2);
                        // The comparison is strict, so a 1500 MB option with exactly 1500 MB free
                        // is refused.
                        if (resolutionSize < availableSize) {
                            enqueueMainContent(context, movie, download2, callback);
                        } else {
                            callback.onError("Insufficient Space: You cannot download this resolution as your device is low on storage");
                        }
                        return true;
                    }
                })
                .positiveText("Start Download")
                .negativeText("Cancel")
                .show();
    }



    /**
     * Integer division truncates, so 1,999,999 bytes gives 1 MB. Together with the strict
     * comparison above, an option is accepted only when its truncated size is below the free
     * megabytes.
     */
    private static long getResolutionMegabytes(Download2 download2) {
        return (long) download2.getSize() / OfflineDownloads.BYTES_PER_MB;
    }


    /**
     * Deletes the stored record whose download_id equals contentId, then always reports success.
     * It never calls onError, and the download manager entry is left alone.
     */
    private static void checkAndRemoveExisting(Context context, final String contentId, final Callbacks.StatusCallback callback) {
        // The record is looked up through the repository first; when there is none, no transaction
        // is opened.
        MediaRecord mediaRecord = DownloadRepository.findDownload(contentId);
        if (mediaRecord == null) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        // Realm changes must run inside a transaction, so the record is fetched again there before
        // deletion. The instance is closed once the synchronous transaction returns.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MediaRecord mediaRecord = realm.where(MediaRecord.class).equalTo("download_id", contentId).findFirst();
                if (mediaRecord != null) {
                    mediaRecord.deleteFromRealm();
                }
            }
        });
        realm.close();
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Resume the batch of a download
     */
    public static void resumeBatch2(Context context, DownloadItem downloadItem) {
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(context);
        dm.resumeBatch(downloadItem.getBatchId());
    }

    /**
     * Pause all downloads for a batch
     */
    public static void pauseBatch2(Context context, DownloadItem downloadItem) {
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(context);
        dm.pauseBatch(downloadItem.getBatchId());
    }

    /**
     * Does the same as resumeBatch2: every download in the item's batch is resumed.
     */
    public static void resumeBatchAgain(Context mContext, DownloadItem localDataItem) {
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(mContext);
        dm.resumeBatch(localDataItem.getBatchId());
    }

    /**
     * The caller's callback completes only after the "Downloading" status request succeeds. An
     * error from any step, whether removal, fetch, space check or status report, reaches it as
     * onError with the message passed through. A null callback is allowed.
     */
    public static void startDownload(final Context context, final Movie movie, final Callbacks.StatusCallback callback) {
        checkAndRemoveExisting(context, movie.getUniqueId(), new Callbacks.StatusCallback() {
            @Override
            public void onComplete() {
                fetchAndEnqueue(context, movie, new Callbacks.StatusCallback() {
                    @Override
                    public void onComplete() {
                        // The record inserted during enqueue is read back so its quality value
                        // goes with the status; null is sent when the record is missing.
                        MediaRecord mediaRecord = DownloadRepository.findDownload(movie.getUniqueId());
                        String networkId = null;
                        if (mediaRecord != null) {
                            networkId = mediaRecord.getQuality();
                        }
                        Request request = HerotalkiesSdk.getInstance().dataStore.updateDownloadStats(context, movie.getUniqueId(), "Downloading", networkId, new Callbacks.DownloadStatsCallback() {
                            @Override
                            public void onStatsUpdated() {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }

                            @Override
                            public void onStatsError(String message) {
                                if (callback != null) {
                                    callback.onError(message);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                if (callback != null) {
                                    callback.onError(error.getDefaultMessage());
                                }
                            }
                        });
                        // The status request is only built above; it runs once added to the shared
                        // request queue.
                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                    }

                    @Override
                    public void onError(String message) {
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Failures from the server reply and network errors both reach the callback as onError with
     * a message.
     */
    private static void fetchAndEnqueue(final Context context, final Movie movie, final Callbacks.StatusCallback callback) {
        // Asks the server for the download options of the movie's object id. The list goes to
        // chooseResolution, which passes the same callback on to enqueueMainContent.
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchDownloads(context, movie.getObjectId(), new Callbacks.DownloadsCallback() {
            @Override
            public void onDownloads(ArrayList<Download2> download2List) {
                chooseResolution(context, movie, download2List, callback);
            }

            @Override
            public void onDownloadError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                if (callback != null) {
                    callback.onError(error.getDefaultMessage());
                }
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Same chain as startDownload, for sub content described by id, title and image rather than by
     * a Movie. Options come from fetchTrackDownloads, and no resolution choice or space check is
     * made.
     */
    public static void startDownloadWithUrl(final Context context, final String contentId, final String parentId, final String title, final String imageUrl, final String description, final String duration, final Callbacks.StatusCallback callback) {
        checkAndRemoveExisting(context, contentId, new Callbacks.StatusCallback() {
            @Override
            public void onComplete() {
                queueSubContent(context, contentId, parentId, title, imageUrl, description, duration, new Callbacks.StatusCallback() {
                    @Override
                    public void onComplete() {
                        MediaRecord mediaRecord = DownloadRepository.findDownload(contentId);
                        String networkId = null;
                        if (mediaRecord != null) {
                            networkId = mediaRecord.getQuality();
                        }
                        Request request = HerotalkiesSdk.getInstance().dataStore.updateDownloadStats(context, contentId, "Downloading", networkId, new Callbacks.DownloadStatsCallback() {
                            @Override
                            public void onStatsUpdated() {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }

                            @Override
                            public void onStatsError(String message) {
                                if (callback != null) {
                                    callback.onError(message);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                if (callback != null) {
                                    callback.onError(error.getDefaultMessage());
                                }
                            }
                        });
                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                    }

                    @Override
                    public void onError(String message) {
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    private static void queueSubContent(final Context context, final String contentId, final String parentId, final String title, final String imageUrl, final String description, final String duration, final Callbacks.StatusCallback callback) {
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchTrackDownloads(context, contentId, new Callbacks.DownloadsCallback() {
            @Override
            public void onDownloads(ArrayList<Download2> download2List) {
                // Only the first returned option is used, however many the server sends.
                Download2 download2 = download2List.get(0);
                DownloadManager dm = HeroTalkiesApplication.getDownloadManager(context);
                com.novoda.downloadmanager.lib.Request request =
                        new com.novoda.downloadmanager.lib.Request(URI.create(download2.url))
                                .setTitle(title)
                                .setDescription(description)
                                .setAllowedNetworkTypes(OfflineDownloads.getNetworkType(context))
                                .setDestination(OfflineDownloads.getMediaPath(context), "ht" + contentId)
                                .setNotificationVisibility(1)
                                .setExtraData(contentId)
                                .alwaysAttemptResume();
                // The big picture is set only when an image URL was given.
                if (imageUrl != null) {
                    request.setBigPictureUrl(imageUrl);
                }
                // As with main content, the file is named "ht" plus the content id and the extra
                // data is the content id, so deleteDownload and findByExtraData work the same for
                // both kinds.
                final long downloadId = dm.enqueue(request);

                // Sub content has no overlay, captions, rating, release date or weightage, so fixed
                // empty values are stored; its parent id stands in the category.
                DownloadRepository.insertDownload(contentId, downloadId, title, imageUrl, null, parentId, "Sub Content", contentId,
                        contentId, false, null, null, download2.resolution, description, 0f, "0", 0, duration, download2.format);
                DownloadRepository.initialize(context);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onDownloadError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                if (callback != null) {
                    callback.onError(error.getDefaultMessage());
                }
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Shared by flushOfflineDownloads and onSyncItemDone: the flag blocks a new flush while
     * replies are outstanding, and the count holds how many replies are still expected.
     */
    private static boolean flushInProgress = false;
    private static int pendingSyncCount = 0;

    /**
     * Reports local changes to the server in one pass. Completed downloads not yet reported are
     * sent as "Cached", and records marked for deletion are sent as "Deleted" or "Canceled". A
     * call made while an earlier flush still awaits replies only logs and returns.
     */
    public static void flushOfflineDownloads(final Context context) {
        Logger.log("Starting to Flush offline downloads");
        if (!flushInProgress) {
            flushInProgress = true;
            ArrayList<Request> requestList = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            // The second query narrows the completed records to those not yet reported, so records
            // marked in an earlier flush are left out.
            RealmResults<MediaRecord> completedRecords = realm.where(MediaRecord.class).equalTo("downloadCompleted", true).findAll().where().equalTo("downloadCompletedMarkedInServer", false).findAll();
            if (completedRecords.size() > 0) {
                for (int i = 0; i < completedRecords.size(); i++) {
                    final MediaRecord record = completedRecords.get(i);
                    // Records queued for deletion are reported by the second loop instead, and
                    // records whose completed mark was cancelled are never reported as cached.
                    if (record.isMarkedDelete() || record.isCompletedMarkCancelled()) {
                        //Skipping this item
                    } else {
                        Logger.log("Marking segment completed for " + record.getId());
                        // Both a stats success and a stats error mark the record as reported, so
                        // it is not sent again. Only a failure through the ErrorListener leaves it
                        // unmarked, and the next flush selects it again.
                        Request request = HerotalkiesSdk.getInstance().dataStore.updateDownloadStats(context, record.getDownloadId(), "Cached", record.getQuality(),
                                new Callbacks.DownloadStatsCallback() {
                                    @Override
                                    public void onStatsUpdated() {
                                        Logger.log("Segment completed marked completed for id " + record.getId());
                                        final String recordId = record.getDownloadId();
                                        Realm appRealm = Realm.getDefaultInstance();
                                        // The change runs on a background thread, where a Realm
                                        // object from this thread cannot be used, so the record is
                                        // found again by download_id inside the transaction.
                                        appRealm.executeTransactionAsync(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                MediaRecord activeRecord = realm.where(MediaRecord.class).equalTo("download_id", recordId).findFirst();
                                                if (activeRecord != null) {
                                                    activeRecord.setDownloadCompletedMarkedInServer(true);
                                                }
                                            }
                                        });
                                        appRealm.close();
                                        onSyncItemDone();
                                    }

                                    @Override
                                    public void onStatsError(String message) {
                                        Logger.log("Segment completed marked completed for id " + record.getId());
                                        final String recordId = record.getDownloadId();
                                        Realm appRealm = Realm.getDefaultInstance();
                                        appRealm.executeTransactionAsync(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm) {
                                                MediaRecord activeRecord = realm.where(MediaRecord.class).equalTo("download_id", recordId).findFirst();
                                                if (activeRecord != null) {
                                                    activeRecord.setDownloadCompletedMarkedInServer(true);
                                                }
                                            }
                                        });
                                        appRealm.close();
                                        onSyncItemDone();
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onError(HerotalkiesError error) {
                                        onSyncItemDone();
                                    }
                                });
                        requestList.add(request);
                    }
                }
            }
            // Records marked for deletion are selected whether or not they were reported as
            // cached.
            RealmResults<MediaRecord> cancelledRecords = realm.where(MediaRecord.class).equalTo("markedDelete", true).findAll();
            if (cancelledRecords.size() > 0) {
                for (int i = 0; i < cancelledRecords.size(); i++) {
                    final MediaRecord record = cancelledRecords.get(i);
                    String downloadStatus = "Deleted";
                    // A record whose download finished is reported as "Deleted", and one that
                    // never finished as "Canceled".
                    if (!record.isDownloadCompleted()) {
                        downloadStatus = "Canceled";
                    }
                    Logger.log("Deleting item for id " + record.getId());
                    Request request = HerotalkiesSdk.getInstance().dataStore.updateDownloadStats(context, record.getDownloadId(), downloadStatus, record.getQuality(),
                            new Callbacks.DownloadStatsCallback() {
                                @Override
                                public void onStatsUpdated() {
                                    Logger.log("Deleted item for id " + record.getId());
                                    // On either stats reply, the local file is removed through the
                                    // repository and then the record itself. So a stats error
                                    // still completes the deletion locally, while an ErrorListener
                                    // failure keeps both for the next flush.
                                    DownloadRepository.deleteDownloadFile(context, record);
                                    final String recordId = record.getDownloadId();
                                    Realm appRealm = Realm.getDefaultInstance();
                                    appRealm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            MediaRecord activeRecord = realm.where(MediaRecord.class).equalTo("download_id", recordId).findFirst();
                                            if (activeRecord != null) {
                                                activeRecord.deleteFromRealm();
                                            }
                                        }
                                    });
                                    appRealm.close();
                                    onSyncItemDone();
                                }

                                @Override
                                public void onStatsError(String message) {
                                    Logger.log("Deleted item for id " + record.getId());
                                    DownloadRepository.deleteDownloadFile(context, record);
                                    final String recordId = record.getDownloadId();
                                    Realm appRealm = Realm.getDefaultInstance();
                                    appRealm.executeTransactionAsync(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            MediaRecord activeRecord = realm.where(MediaRecord.class).equalTo("download_id", recordId).findFirst();
                                            if (activeRecord != null) {
                                                activeRecord.deleteFromRealm();
                                            }
                                        }
                                    });
                                    appRealm.close();
                                    onSyncItemDone();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(HerotalkiesError error) {
                                    onSyncItemDone();
                                }
                            });
                    requestList.add(request);
                }
            }
            // The count is set before any request is queued, so replies that arrive quickly
            // decrement a total that is already in place. Example: two cached records and one
            // deleted record give a count of 3, and the third reply brings it to 0 and clears the
            // flag.
            pendingSyncCount = requestList.size();
            if (pendingSyncCount > 0) {
                for (int i = 0; i < pendingSyncCount; ++i) {
                    HerotalkiesSdk.getInstance().requestQueue.add(requestList.get(i));
                }
            } else {
                // With nothing sent, no reply will arrive to clear the flag, so it is cleared
                // here; otherwise every later flush would be blocked.
                flushInProgress = false;
                Logger.log("Nothing to sync with server for download");
            }
        }
    }

    /**
     * Collects the download ids of unfinished records whose manager download exists and is paused.
     * Records with no manager entry are left out, and the Realm instance is closed before
     * returning.
     */
    public static ArrayList<String> getIncompleteDownloadIds(Context context) {
        ArrayList<String> idList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MediaRecord> incompleteRecords = realm.where(MediaRecord.class).equalTo("downloadCompleted", false).findAll();
        for (int i = 0; i < incompleteRecords.size(); i++) {
            MediaRecord record = incompleteRecords.get(i);
            // Records without a download id are skipped, since that id is the extra-data key
            // passed to findByExtraData.
            if (record.getDownloadId() == null) {
                continue;
            }
            DownloadItem downloadItem = OfflineDownloads.findByExtraData(context, record.getDownloadId());
            if (downloadItem != null && !record.isDownloadCompleted()) {
                if (downloadItem.isPaused()) {
                    idList.add(record.getDownloadId());
                }
            }
        }
        realm.close();
        return idList;
    }

    /**
     * Called once for each reply of any kind. The "<= 0" test still clears the flag if the count
     * has already dropped below zero.
     */
    private static void onSyncItemDone() {
        pendingSyncCount--;
        if (pendingSyncCount <= 0) {
            flushInProgress = false;
            Logger.log("Sync completed with server");
        }
    }

    /**
     * Pushes the current getNetworkType value to every download in the manager, so a changed
     * preference also applies to downloads already queued.
     */
    public static void applyNetworkPreference(Context context){
        DownloadManager dm = HeroTalkiesApplication.getDownloadManager(context);
        dm.setNetworkPreferenceForAllDownloads(OfflineDownloads.getNetworkType(context));
    }
}
