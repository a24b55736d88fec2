/*
 * Fetches EPG programs for one time range page by page and stores them in the programs table.
 * fetchRange formats the range as ISO strings and requests page 1. Each onResult queues a
 * ParseTask for that page and immediately requests the next one, so parsing and fetching overlap.
 * Each ParseTask turns JSON objects into rows, drops incomplete ones, bulk-inserts the rest and
 * adds to savedCount. After the last page arrives and every pending parse ends, the listener gets
 * onFetchCompleted if anything was saved; onFetchFinished then reports onFetchFailed, as it also
 * does on a request error.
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

import com.android.volley.Request;
import com.bravinex.herotalkies.epg.TimeUtils;
import com.bravinex.herotalkies.epg.data.LiveTVContract.ProgramsTable;
import com.bravinex.herotalkies.epg.timer.Stopwatch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSyncer implements ErrorListener, Callbacks.JsonArrayCallback {

    private static final String logTag = ProgramSyncer.class.getSimpleName();

    private final SimpleDateFormat dateFormat;
    private final Context context;
    private final ProgramSyncListener listener;

    /**
     * Public so SyncManager can match running fetches and record finished ranges; both are set in
     * fetchRange.
     */
    public long startMillis;
    public long endMillis;

    private String startIso;
    private String endIso;

    /**
     * Holds the ParseTasks still running; tasks are added in onResult and removed in onPostExecute
     * or onCancelled.
     */
    private ArrayList<ParseTask> pendingParses = new ArrayList<ParseTask>();
    private boolean fetching = false;

    private final Stopwatch stopwatch = new Stopwatch();
    /**
     * Summed over every page's parse and added to inside doInBackground.
     */
    private int savedCount = 0;
    /**
     * Holds the flag from the most recently received page only; completion is checked against it.
     */
    private boolean hasMorePages = false;

    public ProgramSyncer(Context context, ProgramSyncListener listener) {
        this.context = context;
        this.listener = listener;
        // Own copy of the ISO zulu format, used both to build the request range and to parse
        // start_at and end_at.
        dateFormat = (SimpleDateFormat) TimeUtils.ISO_ZULU_FORMAT.clone();
    }

    public interface ProgramSyncListener {
        void onFetchCompleted(ProgramSyncer fetch);
        void onFetchFailed(ProgramSyncer fetch);
    }

    private class ParseTask extends AsyncTask<JSONArray, Void, Void> {

        @Override
        protected Void doInBackground(JSONArray[] params) {
            return parsePrograms(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onParseFinished(aVoid);
        }

        protected Void parsePrograms(JSONArray... params) {
            ArrayList<ContentValues> programList = new ArrayList<>();
            // Only the first array passed to execute is used; onResult passes exactly one.
            JSONArray jsonArray = params[0];

            int length = jsonArray.length();
            for (int i = 0; i < length; ++i) {
                // A failure on one object, such as bad JSON or an unparsable date, is caught per
                // item, so it skips only that program.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ContentValues contentValues = toContentValues(jsonObject);

                    if (contentValues != null) programList.add(contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ContentValues[] arrayOfProgramValues = programList.toArray(new ContentValues[0]);

            if (!isCancelled()) {
                context.getContentResolver().bulkInsert(ProgramsTable.CONTENT_URI, arrayOfProgramValues);
                Log.e(logTag, "successfully added " + arrayOfProgramValues.length + " programs");
                savedCount += arrayOfProgramValues.length;
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task leaves the pending list and ends the fetch straight away, reported
            // as a failure.
            pendingParses.remove(this);
            onFetchFinished();
        }

        protected void onParseFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            pendingParses.remove(this);
            // Completion is reported only after the last page's parse finishes and at least one
            // row was saved across all pages. Once all parses are done, onFetchFinished runs either way.
            if (!hasMorePages && pendingParses.isEmpty()) {
                if (savedCount > 0 && listener != null) {
                    listener.onFetchCompleted(ProgramSyncer.this);
                }
                onFetchFinished();
            }
        }

        public ContentValues toContentValues(JSONObject jsonObject) throws ParseException, JSONException {
            ContentValues contentValues = new ContentValues();

            if (!jsonObject.isNull("id")) {
                contentValues.put("ht_id", jsonObject.getString("id"));
            }

            if (!jsonObject.isNull("channel_id")) {
                contentValues.put("channel_id", jsonObject.getString("channel_id"));
            }

            if (!jsonObject.isNull("title")) {
                contentValues.put("title", jsonObject.getString("title"));
            }

            if (!jsonObject.isNull("image")) {
                String imageUrl = jsonObject.getString("image");
                if (imageUrl.startsWith("//")) {
                    imageUrl = "https:" + imageUrl;
                }
                contentValues.put("image_url", imageUrl);
            }

            if (!jsonObject.isNull("start_at")) {
                Date start_at = dateFormat.parse(jsonObject.getString("start_at"));
                contentValues.put("start_time_utc_millis", start_at.getTime());
            }

            if (!jsonObject.isNull("end_at")) {
                Date end_at = dateFormat.parse(jsonObject.getString("end_at"));
                contentValues.put("end_time_utc_millis", end_at.getTime());
            }

            if (!contentValues.containsKey("ht_id")
                    || !contentValues.containsKey("title")
                    || !contentValues.containsKey("channel_id")
                    || !contentValues.containsKey("start_time_utc_millis")
                    || !contentValues.containsKey("end_time_utc_millis")) {
                Log.e(logTag, "Found invalid program " + jsonObject.toString());
                contentValues = null;
            }

            return contentValues;
        }
    }

    /**
     * The range and ISO strings stored here are reused for every later page request of this
     * instance.
     */
    public void fetchRange(long startTimeMillis, long endTimeMillis) {
        fetching = true;

        this.startIso = dateFormat.format(new Date(startTimeMillis));
        this.endIso = dateFormat.format(new Date(endTimeMillis));
        this.startMillis = startTimeMillis;
        this.endMillis = endTimeMillis;
        stopwatch.start();

        requestPrograms(startIso, endIso, "1", this, this);
    }

    /**
     * Builds and enqueues one page request; the response goes to onResult and a failure to
     * onError.
     */
    public void requestPrograms(String startIso, String endIso, String page, Callbacks.JsonArrayCallback programsFetchResponseListener, ErrorListener errorListener) {
        Request programRequest = HerotalkiesSdk.getInstance().apiClient.getEpgPrograms(startIso, endIso, page, programsFetchResponseListener, errorListener);
        HerotalkiesSdk.getInstance().requestQueue.add(programRequest);
    }

    @Override
    public void onError(HerotalkiesError error) {
        // A failed page request ends the fetch right away, even while earlier pages may still be
        // parsing.
        onFetchFinished();
    }

    /**
     * Reached after a completed fetch as well as after failures, and it calls onFetchFailed either
     * way. SyncManager then removes the fetch from its list; if onFetchCompleted already removed
     * it, this changes nothing.
     */
    public void onFetchFinished() {
        fetching = false;

        Log.e(logTag, "Time taken to execute is " + stopwatch.getElapsedMillis());

        if (listener != null) {
            listener.onFetchFailed(this);
        }
    }

    @Override
    public void onResult(JSONArray response, String prev, String next, boolean hasMorePages) {
        // The next page is requested before this page's parse ends. hasMorePages can turn false
        // while earlier parses are still pending, so onParseFinished waits for the pending list to
        // empty.
        this.hasMorePages = hasMorePages;
        ParseTask parseTask = new ParseTask();
        pendingParses.add(parseTask);
        parseTask.execute(response);

        if (hasMorePages) {
            requestPrograms(startIso, endIso, next, this, this);
        }
    }
}
