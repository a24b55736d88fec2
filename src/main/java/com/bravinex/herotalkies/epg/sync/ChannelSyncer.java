/*
 * Downloads the full channel list page by page through the SDK request queue and replaces the
 * stored channel rows with it. startSync asks for page 1, and each onResult appends that page to
 * the shared channels list. It keeps requesting the next page until hasMorePages is false, then a
 * SaveTask builds rows off the main thread. The task bulk-inserts them tagged with this instance's
 * syncToken and deletes every row that carries a different token. A request error and the end of
 * saving both go through onSyncFinished, which clears running and notifies the listener;
 * onChannelsSaved comes before it only when rows were written.
 */
package com.bravinex.herotalkies.epg.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model2.Channel;

import com.android.volley.Request;
import com.bravinex.herotalkies.epg.data.LiveTVContract.ChannelsTable;
import com.bravinex.herotalkies.epg.timer.Stopwatch;

import java.util.ArrayList;
import java.util.Calendar;

public class ChannelSyncer implements ErrorListener, Callbacks.PageListCallback {

    private static final String logTag = ChannelSyncer.class.getSimpleName();

    // Marks the channels written by this sync; rows carrying another token are removed afterwards
    final String syncToken;

    private final Context context;

    /**
     * Holds every page in arrival order; the save task reads this same list, so its order sets
     * each channel's weightage.
     */
    final ArrayList<Channel> channels = new ArrayList<>();

    private SaveTask saveTask;

    /**
     * Guards startSync against a second start on the same instance; only onSyncFinished clears it.
     */
    private boolean running = false;

    private final Stopwatch stopwatch = new Stopwatch();

    private ChannelSyncListener listener;

    public ChannelSyncer(Context context, ChannelSyncListener listener) {
        this.context = context;
        // The token is the creation time in milliseconds as text, so each new syncer tags its rows
        // differently from those of earlier syncs.
        this.syncToken = "" + Calendar.getInstance().getTimeInMillis();
        this.listener = listener;
    }

    public interface ChannelSyncListener {
        void onChannelsSaved();
        void onSyncAborted();
    }

    public void startSync() {
        if (!running) {
            running = true;
            stopwatch.start();
            requestChannels(syncToken, "1", this, this);
        } else {
            Log.e(logTag, "It is already running!! wait for it to complete!!");
        }
    }

    /**
     * Builds the SDK request for one page and enqueues it; the outcome arrives in onResult or
     * onError of the given listeners.
     */
    public void requestChannels(String syncToken, String page, Callbacks.PageListCallback responseListener, ErrorListener errorListener) {
        Request request = HerotalkiesSdk.getInstance().apiClient.getAllChannels(page, responseListener, errorListener);
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    @Override
    public void onResult(ArrayList<Channel> res, String syncToken, String next, boolean hasMorePages) {
        channels.addAll(res);
        if (hasMorePages) {
            requestChannels(this.syncToken, next, this, this);
        } else {
            // A new save starts unless the previous task was cancelled; after a normal save
            // onChannelsPersisted resets saveTask to null.
            if (saveTask == null || !saveTask.isCancelled()) {
                saveTask = new SaveTask(channels);
                saveTask.execute();
            }
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {

        private final ArrayList<Channel> channels;

        private int savedCount = 0;

        SaveTask(ArrayList<Channel> channels) {
            this.channels = channels;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            return saveChannels(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onChannelsPersisted(aVoid);
        }

        protected Void saveChannels(Void... params) {
            ArrayList<ContentValues> channelList = new ArrayList<>();
            int total = channels.size();
            for (int i = 0; i < channels.size(); ++i) {
                Channel channel = channels.get(i);
                // Weightage counts down from the list size: with 3 channels the first gets 3, the
                // second 2 and the last 1, so the first channel received has the highest value.
                ContentValues contentValues = toContentValues(channel, syncToken, (total - i));
                channelList.add(contentValues);
            }

            ContentValues[] channelsContentValues = channelList.toArray(new ContentValues[0]);

            // The insert runs before the delete, so rows from earlier syncs are removed only after
            // the new set is written; if the task was cancelled neither happens and savedCount
            // stays 0.
            if (!isCancelled()) {
                context.getContentResolver().bulkInsert(ChannelsTable.CONTENT_URI, channelsContentValues);
                context.getContentResolver().delete(ChannelsTable.CONTENT_URI,
                        "internal_provider_data != ?",
                        new String[]{syncToken});
                Log.e(logTag, "successfully added " + channelsContentValues.length + " channels");
                savedCount = channelsContentValues.length;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled save still ends the sync, so running is cleared and the listener is
            // told.
            onSyncFinished();
        }

        protected void onChannelsPersisted(Void aVoid) {
            // Runs on the main thread after saveChannels. The listener hears onChannelsSaved only
            // when at least one row was written, and onSyncFinished follows in every case.
            super.onPostExecute(aVoid);
            saveTask = null;
            if (savedCount > 0 && listener != null) {
                listener.onChannelsSaved();
            }
            onSyncFinished();
        }
    }

    @Override
    public void onError(HerotalkiesError error) {
        onSyncFinished();
    }

    /**
     * This is the shared end point for errors, cancellation and finished saves. It calls
     * onSyncAborted every time, so listeners also receive it right after onChannelsSaved.
     */
    public void onSyncFinished() {
        running = false;
        Log.e(logTag, "Time taken to execute is " + stopwatch.getElapsedMillis());
        if (listener != null) {
            listener.onSyncAborted();
        }
    }

    /**
     * Booleans are stored as 1 or 0; internalProviderData carries the sync token that the cleanup
     * delete compares against.
     */
    public ContentValues toContentValues(Channel channel, String internalProviderData, int weightage) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ht_id", channel.getId());
        contentValues.put("lebara_id", channel.getLebaraId());
        contentValues.put("display_name", channel.getName());
        contentValues.put("image_url", channel.getOverlay());
        contentValues.put("display_number", channel.getNumber());
        contentValues.put("free", channel.isFree() ? 1 : 0);
        contentValues.put("published", channel.isPublished() ? 1 : 0);
        contentValues.put("internal_provider_data", internalProviderData);
        contentValues.put("weightage", weightage);
        contentValues.put("purchased", channel.isPurchased() ? 1 : 0);
        contentValues.put("time_shifted", channel.isTimeshifted() ? 1 : 0);
        contentValues.put("timezone_offset", channel.getTimezoneOffset());

        return contentValues;
    }
}
