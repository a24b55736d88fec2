/*
 * Follows a film from its download to offline playback. The test starts a download through
 * OfflineDownloads, picks the first offer in the quality dialog and waits until one complete
 * download is listed. It then finds the service intent that the completion broadcast produced for
 * this download's batch and runs DownloadService with it by hand. That service masks the start of
 * the file and stores a key. Last, the test opens the offline downloads screen, checks the film's
 * row and layout, taps the row and checks that the offline player restores the start of the file.
 */
package com.bravinex.herotalkies.offlineDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.model.Film;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.htplayer.activity.OfflineVideoActivity;
import com.bravinex.herotalkies.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A subscriber downloads a film as the details screen starts it: the file comes from the backend
 * replacement through the download manager, the completion broadcast reaches the app, the offline
 * downloads screen lists the film, and a tap plays it offline.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadJobTest extends BackendTestBase {

    /**
     * Walks the whole view tree and returns true when any TextView's text equals the given text
     * exactly. Visibility is not checked.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Reads the first 20 bytes of the downloaded file as UTF-8 text, which is enough to tell
     * whether the marker at its start is present. readFully throws if the file is shorter than 20
     * bytes.
     */
    private static String head(DownloadItem item) throws Exception {
        byte[] head = new byte[20];
        RandomAccessFile file = new RandomAccessFile(item.getLocalFilename(), "r");
        file.readFully(head);
        file.close();
        return new String(head, "UTF-8");
    }

    /**
     * Returns the first child of the first RecyclerView found depth first, which is the top row of
     * the offline list.
     */
    private static View row(View root) {
        if (root instanceof RecyclerView) return ((RecyclerView) root).getChildAt(0);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aDownloadedFilmArrivesAndIsListedOffline() throws Exception {
        register("offline@example.com", "Oona", "secret-pass");
        server.markPaid("offline@example.com", "standard-monthly");
        final Film film = film("101");
        Application app = RuntimeEnvironment.getApplication();
        // Registers free space for external storage so that any free-space query on that directory
        // sees 100,000 blocks and the download is allowed to start.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

        // A one-element array lets the callback write the outcome; null means that neither
        // callback has run yet.
        final String[] outcome = {null};
        OfflineDownloads.startDownload(activity, film, new Callbacks.StatusCallback() {
            @Override
            public void onComplete() {
                outcome[0] = "started";
            }

            @Override
            public void onError(String error) {
                outcome[0] = error;
            }
        });
        // Two resolutions: the dialog offers them, the first is chosen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The download counts as started only once the callback has answered, and onError puts its
        // message in place of "started".
        waitFor(() -> outcome[0] != null);
        assertEquals("started", outcome[0]);

        // Waits until exactly one download exists and it has finished, so the later reads find the
        // complete file.
        waitFor(() -> {
            ArrayList<DownloadItem> list = OfflineDownloads.listDownloads(app);
            return list.size() == 1 && list.get(0).isComplete();
        });
        DownloadItem item = OfflineDownloads.listDownloads(app).get(0);
        assertEquals(film.getUniqueId(), item.getExtraData());
        // The finished file must have the full size that the backend served, 4096 bytes.
        assertEquals(4096, new File(item.getLocalFilename()).length());
        MediaRecord record = DownloadRepository.findDownload(film.getUniqueId());
        assertEquals(film.getName(), record.getTitle());

        // The completion broadcast reached the app's receiver, which hands the batch to the service;
        // the service masks the head of the file.
        final Intent[] batch = {null};
        // Each poll drains every started-service intent and keeps the refresh intent whose
        // batch_id matches this download. Drained intents are gone, so a later poll sees only new
        // ones.
        waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (DownloadService.ACTION_REFRESH_BATCH_STATUS.equals(started.getAction())
                        && started.getLongExtra("batch_id", -1) == item.getBatchId()) batch[0] = started;
            }
            return batch[0] != null;
        });
        // Robolectric does not run started services by itself, so the test creates DownloadService
        // with the matching intent and runs one start command.
        Robolectric.buildService(DownloadService.class, batch[0]).create().startCommand(0, 1);
        // A stored encryption key is the sign that the service has finished; the start of the file
        // must then no longer read as the marker text.
        waitFor(() -> DownloadRepository.findEncryptionKey(film.getUniqueId()) != null);
        assertFalse(head(item).startsWith("HEROTALKIES DOWNLOAD"));

        TabOfflineContentDisplayActivity offline = Robolectric.buildActivity(TabOfflineContentDisplayActivity.class,
                IntentHelper.offlineDisplayIntent(app, film.getUniqueId())).setup().get();
        // Idling the main looper lets the list fill and lay out before its texts and sizes are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View content = offline.findViewById(android.R.id.content);
        assertTrue(shows(content, film.getName()));
        // The storage bar lies over the list, whose last row scrolls clear of it.
        View bar = offline.findViewById(R.id.bottomBarHolder);
        assertTrue(bar.getHeight() > 0);
        // The list's bottom padding must be at least the bar's height, so its last row can scroll
        // clear of the bar.
        assertTrue(offline.findViewById(R.id.rvRecyclerView).getPaddingBottom() >= bar.getHeight());

        // A tap on the row plays it offline: the player finds it by download_id and restores the file.
        row(content).performClick();
        Intent play = shadowOf(offline).getNextStartedActivity();
        assertEquals(film.getUniqueId(), play.getStringExtra("download_id"));
        OfflineVideoActivity player = Robolectric.buildActivity(OfflineVideoActivity.class, play).setup().get();
        assertFalse(player.isFinishing());
        // Building the player with that intent brings the marker text back at the start of the
        // file while the activity stays open.
        assertTrue(head(item).startsWith("HEROTALKIES DOWNLOAD"));
    }
}
