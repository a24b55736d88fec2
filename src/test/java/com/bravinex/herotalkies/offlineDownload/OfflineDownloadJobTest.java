package com.bravinex.herotalkies.offlineDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Series;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A subscriber downloads a film as the details screen starts it: the file comes from the backend
 * replacement through the download manager, the completion broadcast reaches the app, and the
 * offline downloads screen lists the film.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineDownloadJobTest extends BackendTestBase {

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition not met within 10 s");
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aDownloadedFilmArrivesAndIsListedOffline() throws Exception {
        register("offline@example.com", "Oona", "secret-pass");
        server.markPaid("offline@example.com", "standard-monthly");
        final Film[] detail = {null};
        sdk.requestQueue.add(sdk.dataStore.fetchMovieDetail("101", new Callbacks.MovieDetailCallback() {
            @Override
            public void onMovieDetail(Film f) {
                detail[0] = f;
            }

            @Override
            public void onMovieDetail(Series series) {
                fail("101 is a film");
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                fail(error.getDefaultMessage());
            }
        }));
        waitFor(() -> detail[0] != null);
        final Film film = detail[0];
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);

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
        waitFor(() -> outcome[0] != null);
        assertEquals("started", outcome[0]);

        waitFor(() -> {
            ArrayList<DownloadItem> list = OfflineDownloads.listDownloads(app);
            return list.size() == 1 && list.get(0).isComplete();
        });
        DownloadItem item = OfflineDownloads.listDownloads(app).get(0);
        assertEquals(film.getUniqueId(), item.getExtraData());
        assertEquals(4096, new File(item.getLocalFilename()).length());
        MediaRecord record = DownloadRepository.findDownload(film.getUniqueId());
        assertEquals(film.getName(), record.getTitle());

        // The completion broadcast reached the app's receiver, which hands the batch to the service.
        waitFor(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (DownloadService.ACTION_REFRESH_BATCH_STATUS.equals(started.getAction())
                        && started.getLongExtra("batch_id", -1) == item.getBatchId()) return true;
            }
            return false;
        });

        TabOfflineContentDisplayActivity offline = Robolectric.buildActivity(TabOfflineContentDisplayActivity.class,
                IntentHelper.offlineDisplayIntent(app, film.getUniqueId())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(offline.findViewById(android.R.id.content));
        assertTrue(shows(offline.findViewById(android.R.id.content), film.getName()));
    }
}
