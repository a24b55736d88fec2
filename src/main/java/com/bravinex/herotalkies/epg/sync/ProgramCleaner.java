/*
 * Deletes programs that started at least eight days ago, using a background AsyncTask.
 * cleanOldPrograms computes the cutoff once, starts the stopwatch and launches a CleanupTask;
 * while that task is set, a second call on the same instance only logs. When the task finishes or
 * is cancelled, it clears cleanupTask and logs the elapsed time through onCleanupFinished.
 */
package com.bravinex.herotalkies.epg.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bravinex.herotalkies.epg.data.LiveTVContract.ProgramsTable;
import com.bravinex.herotalkies.epg.timer.Stopwatch;

import java.util.concurrent.TimeUnit;

public class ProgramCleaner {

    private static final String logTag = ProgramCleaner.class.getSimpleName();

    private final Stopwatch stopwatch = new Stopwatch();
    private CleanupTask cleanupTask = null;

    private final Context context;
    private boolean running;

    public ProgramCleaner(Context context) {
        this.context = context;
    }

    public void cleanOldPrograms() {
        if (cleanupTask != null) {
            Log.e(logTag, "already running, wait for it to finish");
        } else {
            running = true;
            // The cutoff is now minus eight days; at 1,000,000,000,000 ms it is 1,000,000,000,000
            // - 691,200,000 = 999,308,800,000.
            long cutoffMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);

            stopwatch.start();

            cleanupTask = new CleanupTask(cutoffMillis);
            cleanupTask.execute();
        }
    }

    public void onCleanupFinished() {
        running = false;

        Log.e(logTag, "Time taken to execute is " + stopwatch.getElapsedMillis());
    }

    private class CleanupTask extends AsyncTask<Void, Void, Void> {
        private final long cutoffMillis;

        private CleanupTask(long cutoffMillis) {
            this.cutoffMillis = cutoffMillis;
            Log.e(logTag, "starting to clean up");
        }

        @Override
        protected Void doInBackground(Void[] params) {
            // The selection uses <=, so a program starting exactly at the cutoff is removed too;
            // the deleted count is only logged.
            int delete = context.getContentResolver().delete(ProgramsTable.CONTENT_URI,
                    "start_time_utc_millis <= ?",
                    new String[]{String.valueOf(cutoffMillis)});
            Log.e(logTag, "delete " + delete + " old programs");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishCleanup(aVoid);
        }

        protected void finishCleanup(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing the field lets the next cleanOldPrograms call start a new task.
            cleanupTask = null;
            onCleanupFinished();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cleanupTask = null;
            onCleanupFinished();
        }
    }
}
