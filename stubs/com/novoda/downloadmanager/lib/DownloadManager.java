/*
 * Stand-in for the novoda download-manager's DownloadManager (0.2 "lib" API; the library is not
 * served). A small working manager: requests are kept in an SQLite table, one batch per request;
 * a background worker fetches queued files over HTTP into their destination (resuming a partial
 * file when asked), after asking the app's DownloadClientReadyChecker; status and sizes are
 * tracked and can be queried as a cursor; batches can be paused, resumed and removed. When a
 * batch completes it broadcasts ACTION_BATCH_COMPLETE with EXTRA_BATCH_ID, and a click on its
 * notification broadcasts ACTION_NOTIFICATION_CLICKED with the batch ids.
 */
package com.novoda.downloadmanager.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;

import com.novoda.downloadmanager.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_DELETING = 32;

    public static final int NOTIFICATION_VISIBILITY_HIDDEN = 2;

    public static final String ACTION_BATCH_COMPLETE = "com.novoda.downloadmanager.action.BATCH_COMPLETE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.novoda.downloadmanager.action.NOTIFICATION_CLICKED";
    public static final String EXTRA_BATCH_ID = "com.novoda.downloadmanager.extra.BATCH_ID";
    public static final String EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS = "extra_click_download_ids";
    public static final String EXTRA_DOWNLOAD_STATUSES = "download_statuses";

    private static final String CHANNEL_ID = "downloads";
    private static final Object LOCK = new Object();
    private static Store store;
    private static ExecutorService worker;

    private final Context context;
    private final DownloadClientReadyChecker readyChecker;
    private final Uri contentUri;

    public DownloadManager(Context context) {
        this.context = context;
        Object app = context.getApplicationContext();
        if (app instanceof DownloadManagerModules.Provider) {
            readyChecker = ((DownloadManagerModules.Provider) app).provideDownloadManagerModules().getDownloadClientReadyChecker();
        } else {
            readyChecker = DownloadClientReadyChecker.READY;
        }
        // The library serves this uri from its own DownloadProvider content provider; here no
        // provider backs it, and it only carries change notifications for the cursors from query,
        // which reads the SQLite file directly.
        contentUri = Uri.parse("content://" + context.getPackageName() + ".downloads/my_downloads");
        synchronized (LOCK) {
            if (store == null) {
                store = new Store(context);
                worker = Executors.newSingleThreadExecutor();
                // a fetch cut off by the end of the last process is queued again
                ContentValues pending = new ContentValues();
                pending.put("status", STATUS_PENDING);
                store.getWritableDatabase().update("downloads", pending, "status = ?",
                        new String[]{String.valueOf(STATUS_RUNNING)});
            }
        }
    }

    public Uri getContentUri() {
        return contentUri;
    }

    // ── requests ──────────────────────────────────────────────────────────────

    /** Queues the request in a batch of its own and returns the download id. */
    public long enqueue(Request request) {
        SQLiteDatabase db = store.getWritableDatabase();
        long downloadId;
        db.beginTransaction();
        try {
            ContentValues batch = new ContentValues();
            batch.put("title", request.title);
            batch.put("description", request.description);
            batch.put("big_picture", request.bigPictureUrl);
            batch.put("visibility", request.notificationVisibility);
            batch.put("status", STATUS_PENDING);
            long batchId = db.insert("batches", null, batch);
            File dir = request.destinationDir != null ? new File(request.destinationDir) : context.getExternalFilesDir(null);
            String name = request.destinationName != null ? request.destinationName : lastSegment(request.uri.getPath());
            ContentValues download = new ContentValues();
            download.put("batch_id", batchId);
            download.put("uri", request.uri.toString());
            download.put("local_filename", new File(dir, name).getPath());
            download.put("status", STATUS_PENDING);
            download.put("total_size", -1L);
            download.put("bytes_so_far", 0L);
            download.put("extra_data", request.extraData);
            download.put("allowed_network_types", request.allowedNetworkTypes);
            download.put("always_resume", request.alwaysAttemptResume ? 1 : 0);
            downloadId = db.insert("downloads", null, download);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed();
        forceStart();
        return downloadId;
    }

    private static String lastSegment(String path) {
        if (path == null || path.isEmpty()) {
            return "download";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 && slash < path.length() - 1 ? path.substring(slash + 1) : "download";
    }

    public Cursor query(Query query) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (query.batchId != null) {
            where.append("d.batch_id = ?");
            args.add(String.valueOf(query.batchId));
        }
        if (query.extraData != null) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("d.extra_data = ?");
            args.add(query.extraData);
        }
        String order = query.orderByLiveness
                ? " ORDER BY CASE d.status WHEN 2 THEN 0 WHEN 1 THEN 1 WHEN 4 THEN 2 WHEN 16 THEN 3 ELSE 4 END, d._id"
                : " ORDER BY d._id";
        String sql = "SELECT d._id AS _id, b.title AS batch_title, b.description AS batch_description,"
                + " d.local_filename AS local_filename, d.status AS status, b.status AS batch_status,"
                + " d.batch_id AS batch_id, d.media_type AS media_type, d.total_size AS total_size,"
                + " d.bytes_so_far AS bytes_so_far, d.extra_data AS extra_data, d.uri AS uri"
                + " FROM downloads d JOIN batches b ON b._id = d.batch_id"
                + (where.length() > 0 ? " WHERE " + where : "") + order;
        Cursor cursor = store.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
        cursor.setNotificationUri(context.getContentResolver(), contentUri);
        return cursor;
    }

    /** Starts every queued download that the app's checker allows now. */
    public void forceStart() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        });
    }

    public void pauseBatch(long batchId) {
        setBatchStatus(batchId, STATUS_PAUSED, "status IN (1, 2)");
        cancelNotification(batchId);
        changed();
    }

    public void resumeBatch(long batchId) {
        setBatchStatus(batchId, STATUS_PENDING, "status IN (4, 16)");
        changed();
        forceStart();
    }

    public void removeDownloads(long... downloadIds) {
        SQLiteDatabase db = store.getWritableDatabase();
        for (long id : downloadIds) {
            ContentValues deleting = new ContentValues();
            deleting.put("status", STATUS_DELETING);
            db.update("downloads", deleting, "_id = ?", new String[]{String.valueOf(id)});
            Cursor c = db.rawQuery("SELECT local_filename, batch_id FROM downloads WHERE _id = ?", new String[]{String.valueOf(id)});
            try {
                if (c.moveToFirst()) {
                    String file = c.getString(0);
                    long batchId = c.getLong(1);
                    if (file != null) {
                        new File(file).delete();
                    }
                    db.delete("downloads", "_id = ?", new String[]{String.valueOf(id)});
                    db.delete("batches", "_id = ? AND NOT EXISTS (SELECT 1 FROM downloads WHERE batch_id = ?)",
                            new String[]{String.valueOf(batchId), String.valueOf(batchId)});
                    cancelNotification(batchId);
                }
            } finally {
                c.close();
            }
        }
        changed();
    }

    /**
     * Stored on every row, but fetch never reads allowed_network_types, so downloads here run on
     * any connection, whereas the library holds a download back until an allowed network is up.
     */
    public void setNetworkPreferenceForAllDownloads(int allowedNetworkTypes) {
        ContentValues values = new ContentValues();
        values.put("allowed_network_types", allowedNetworkTypes);
        store.getWritableDatabase().update("downloads", values, null, null);
    }

    // ── worker ────────────────────────────────────────────────────────────────

    private void setBatchStatus(long batchId, int status, String fromStatuses) {
        SQLiteDatabase db = store.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("downloads", values, "batch_id = ? AND " + fromStatuses, new String[]{String.valueOf(batchId)});
        db.update("batches", values, "_id = ?", new String[]{String.valueOf(batchId)});
    }

    private void runQueue() {
        while (true) {
            long[] next = nextAllowed();
            if (next == null) {
                return;
            }
            fetch(next[0], next[1]);
        }
    }

    /** The first queued download the checker allows, as {id, batchId}, or null. */
    private long[] nextAllowed() {
        Cursor c = store.getReadableDatabase().rawQuery(
                "SELECT _id, batch_id FROM downloads WHERE status = 1 ORDER BY _id", null);
        try {
            while (c.moveToNext()) {
                Download download = new Download(c.getLong(0), c.getLong(1));
                if (readyChecker.isAllowedToDownload(download)) {
                    return new long[]{download.getId(), download.getBatchId()};
                }
            }
            return null;
        } finally {
            c.close();
        }
    }

    private int statusOf(long id) {
        Cursor c = store.getReadableDatabase().rawQuery("SELECT status FROM downloads WHERE _id = ?",
                new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getInt(0) : STATUS_DELETING;
        } finally {
            c.close();
        }
    }

    private void update(long id, ContentValues values) {
        store.getWritableDatabase().update("downloads", values, "_id = ? AND status != ?",
                new String[]{String.valueOf(id), String.valueOf(STATUS_DELETING)});
    }

    private void fetch(long id, long batchId) {
        String uri;
        File file;
        boolean resume;
        Cursor c = store.getReadableDatabase().rawQuery(
                "SELECT uri, local_filename, always_resume FROM downloads WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            if (!c.moveToFirst()) {
                return;
            }
            uri = c.getString(0);
            file = new File(c.getString(1));
            resume = c.getInt(2) == 1;
        } finally {
            c.close();
        }
        ContentValues running = new ContentValues();
        running.put("status", STATUS_RUNNING);
        update(id, running);
        setBatchOnly(batchId, STATUS_RUNNING);
        changed();
        showProgress(batchId, 0, -1);

        HttpURLConnection connection = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            long existing = resume && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && existing > 0;
            long soFar = append ? existing : 0;
            long length = connection.getContentLength();
            long total = length >= 0 ? soFar + length : -1;
            ContentValues head = new ContentValues();
            head.put("total_size", total);
            head.put("media_type", connection.getContentType());
            head.put("bytes_so_far", soFar);
            update(id, head);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[16 * 1024];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    if (soFar - lastReport >= 256 * 1024) {
                        lastReport = soFar;
                        if (statusOf(id) != STATUS_RUNNING) {
                            return; // paused or removed: keep the partial file
                        }
                        ContentValues progress = new ContentValues();
                        progress.put("bytes_so_far", soFar);
                        update(id, progress);
                        changed();
                        showProgress(batchId, soFar, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            ContentValues done = new ContentValues();
            done.put("bytes_so_far", soFar);
            done.put("total_size", soFar);
            done.put("status", STATUS_SUCCESSFUL);
            update(id, done);
            finishBatch(batchId);
        } catch (IOException e) {
            if (statusOf(id) == STATUS_RUNNING) {
                ContentValues failed = new ContentValues();
                failed.put("status", STATUS_FAILED);
                update(id, failed);
                setBatchOnly(batchId, STATUS_FAILED);
                cancelNotification(batchId);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            changed();
        }
    }

    private void setBatchOnly(long batchId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        store.getWritableDatabase().update("batches", values, "_id = ?", new String[]{String.valueOf(batchId)});
    }

    private void finishBatch(long batchId) {
        Cursor c = store.getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM downloads WHERE batch_id = ? AND status != 8", new String[]{String.valueOf(batchId)});
        boolean complete;
        try {
            complete = c.moveToFirst() && c.getInt(0) == 0;
        } finally {
            c.close();
        }
        if (!complete) {
            return;
        }
        setBatchOnly(batchId, STATUS_SUCCESSFUL);
        showDone(batchId);
        Intent intent = new Intent(ACTION_BATCH_COMPLETE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_BATCH_ID, batchId);
        context.sendBroadcast(intent);
    }

    private void changed() {
        context.getContentResolver().notifyChange(contentUri, null);
    }

    // ── notifications ─────────────────────────────────────────────────────────

    private String batchTitle(long batchId, int[] visibility) {
        Cursor c = store.getReadableDatabase().rawQuery("SELECT title, visibility FROM batches WHERE _id = ?",
                new String[]{String.valueOf(batchId)});
        try {
            if (!c.moveToFirst()) {
                visibility[0] = NOTIFICATION_VISIBILITY_HIDDEN;
                return null;
            }
            visibility[0] = c.getInt(1);
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    private Notification.Builder notification(long batchId, String title) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent click = new Intent(ACTION_NOTIFICATION_CLICKED);
        click.setPackage(context.getPackageName());
        click.putExtra(EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{batchId});
        click.putExtra(EXTRA_DOWNLOAD_STATUSES, new int[]{statusOfBatch(batchId)});
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return builder.setContentTitle(title != null ? title : "Download")
                .setContentIntent(PendingIntent.getBroadcast(context, (int) batchId, click, flags));
    }

    private int statusOfBatch(long batchId) {
        Cursor c = store.getReadableDatabase().rawQuery("SELECT status FROM batches WHERE _id = ?",
                new String[]{String.valueOf(batchId)});
        try {
            return c.moveToFirst() ? c.getInt(0) : STATUS_DELETING;
        } finally {
            c.close();
        }
    }

    private void showProgress(long batchId, long soFar, long total) {
        int[] visibility = new int[1];
        String title = batchTitle(batchId, visibility);
        if (visibility[0] == NOTIFICATION_VISIBILITY_HIDDEN) {
            return;
        }
        Notification.Builder builder = notification(batchId, title)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true);
        if (total > 0) {
            builder.setProgress(1000, (int) (soFar * 1000 / total), false);
        } else {
            builder.setProgress(0, 0, true);
        }
        notify(batchId, builder.build());
    }

    private void showDone(long batchId) {
        int[] visibility = new int[1];
        String title = batchTitle(batchId, visibility);
        if (visibility[0] == NOTIFICATION_VISIBILITY_HIDDEN) {
            return;
        }
        notify(batchId, notification(batchId, title)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText("Download complete")
                .setAutoCancel(true)
                .build());
    }

    private void notify(long batchId, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify("novoda-download", (int) batchId, notification);
    }

    private void cancelNotification(long batchId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel("novoda-download", (int) batchId);
    }

    // ── storage ───────────────────────────────────────────────────────────────

    private static final class Store extends SQLiteOpenHelper {

        Store(Context context) {
            super(context, "novoda_downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE batches (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT,"
                    + " big_picture TEXT, visibility INTEGER, status INTEGER)");
            db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, batch_id INTEGER, uri TEXT,"
                    + " local_filename TEXT, status INTEGER, total_size INTEGER, bytes_so_far INTEGER, media_type TEXT,"
                    + " extra_data TEXT, allowed_network_types INTEGER, always_resume INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
