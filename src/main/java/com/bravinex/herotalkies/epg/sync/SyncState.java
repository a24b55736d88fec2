/*
 * Wraps the persisted JSON object holding the last channel cache time, the user, country and app
 * version it was cached for, and a timeline of fetched program ranges. Getters return 0 or null
 * when a key is absent, and remove a key whose value cannot be read as the expected type. The
 * timeline is a JSON array of records with start, end and last sync time. needsProgramFetch first
 * prunes records older than an hour, then looks for one with exactly the same range.
 */
package com.bravinex.herotalkies.epg.sync;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncState {

    public static final long oneHourMillis = TimeUnit.HOURS.toMillis(1);

    /**
     * One fetched range with the time it was recorded; converts to and from the JSON keys used in
     * the timeline array.
     */
    public class FetchRecord {
        private final long startTimeUtc;
        private final long endTimeUtc;
        private final long lastSyncTime;

        public FetchRecord(long startTimeUtc, long endTimeUtc, long currentTime) {
            this.startTimeUtc = startTimeUtc;
            this.endTimeUtc = endTimeUtc;
            this.lastSyncTime = currentTime;
        }

        public FetchRecord(JSONObject json) throws JSONException {
            startTimeUtc = json.getLong("start_time_utc");
            endTimeUtc = json.getLong("end_time_utc");
            lastSyncTime = json.getLong("last_sync_time");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject fetchRecordJson = new JSONObject();
            fetchRecordJson.put("start_time_utc", startTimeUtc);
            fetchRecordJson.put("end_time_utc", endTimeUtc);
            fetchRecordJson.put("last_sync_time", lastSyncTime);
            return fetchRecordJson;
        }
    }

    /**
     * Replaced by the constructor argument; SyncManager serialises this same object, so every
     * setter change is written on its next saveState.
     */
    JSONObject state = new JSONObject();

    public SyncState(JSONObject json) {
        this.state = json;
    }

    public JSONObject getState() {
        return state;
    }

    public long getLastChannelCachedTime() {
        long lastChannelCachedTime = 0;
        try {
            if (!state.isNull("lastChannelCachedTime")) {
                lastChannelCachedTime = state.getLong("lastChannelCachedTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A value that cannot be read as a long is removed, so later reads fall back to 0
            // instead of failing again.
            state.remove("lastChannelCachedTime");
        }
        return lastChannelCachedTime;
    }

    public void setLastChannelCachedTime(long currentTime) {
        try {
            state.put("lastChannelCachedTime", currentTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLastLoginUserId() {
        String lastLoginUserId = null;
        try {
            if (!state.isNull("lastLoginUserId")) {
                lastLoginUserId = state.getString("lastLoginUserId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state.remove("lastLoginUserId");
        }
        return lastLoginUserId;
    }

    public String getLastCountryId() {
        String lastCountryId = null;
        try {
            if (!state.isNull("lastCountryId")) {
                lastCountryId = state.getString("lastCountryId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state.remove("lastCountryId");
        }
        return lastCountryId;
    }

    /**
     * Putting null removes the key in org.json, so getLastLoginUserId then returns null; the same
     * holds for the other two setters.
     */
    public void setLastLoginUserId(String userId) {
        try {
            state.put("lastLoginUserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLastCountryId(String countryId) {
        try {
            state.put("lastCountryId", countryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLastVersionNumber() {
        String lastVersionNumber = null;
        try {
            if (!state.isNull("lastVersionNumber")) {
                lastVersionNumber = state.getString("lastVersionNumber");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state.remove("lastVersionNumber");
        }
        return lastVersionNumber;
    }

    public void setLastVersionNumber(String versionNumber) {
        try {
            state.put("lastVersionNumber", versionNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only records synced less than an hour ago: with one hour as 3,600,000 ms, a record
     * 3,599,999 ms old stays and one 3,600,000 ms old is dropped. Entries that cannot be read are
     * dropped as well.
     */
    public void pruneTimeline() {
        JSONArray prunedTimeline = new JSONArray();
        JSONArray srcTimeline = getTimeline();
        for (int i = 0; i < srcTimeline.length(); i++) {
            try {
                JSONObject fetchRecordJson = srcTimeline.getJSONObject(i);
                long lastSyncTime = fetchRecordJson.getLong("last_sync_time");
                if (oneHourMillis > (System.currentTimeMillis() - lastSyncTime)) {
                    prunedTimeline.put(fetchRecordJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            state.put("timeline", prunedTimeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearTimeline() {
        JSONArray timeline = new JSONArray();
        try {
            state.put("timeline", timeline);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because pruning runs first, a matching record that remains is under an hour old, so a match
     * normally means no fetch; a fetch is needed when no record has this exact start and end.
     */
    public boolean needsProgramFetch(long startTime, long endTime) {
        pruneTimeline();
        boolean result = true;
        ArrayList<FetchRecord> fetches = findFetches(startTime, endTime);
        if (fetches.size() > 0) {
            result = false;
            for (FetchRecord fetchRecord : fetches) {
                if (oneHourMillis < (System.currentTimeMillis() - fetchRecord.lastSyncTime)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * getTimeline returns the stored array when one exists, so put appends to the state itself;
     * pruneTimeline, run by needsProgramFetch before a fetch starts, stores that array.
     */
    public void recordFetch(long startTime, long endTime, long currentTime) {
        try {
            getTimeline().put(new FetchRecord(startTime, endTime, currentTime).toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches only identical start and end values; overlapping or enclosing ranges do not count.
     */
    public ArrayList<FetchRecord> findFetches(long startTime, long endTime) {
        ArrayList<FetchRecord> fetches = new ArrayList<>();
        JSONArray timeline = getTimeline();
        int length = timeline.length();
        for (int i = 0; i < length;  i++) {
            try {
                JSONObject jobject = timeline.getJSONObject(i);
                if (jobject.getLong("start_time_utc") == startTime
                        && jobject.getLong("end_time_utc") == endTime) {
                    fetches.add(new FetchRecord(jobject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fetches;
    }

    /**
     * A missing timeline yields a fresh empty array that is not stored; a value that is not an
     * array is removed from the state.
     */
    public JSONArray getTimeline() {
        JSONArray timelineArr = new JSONArray();
        try {
            if (!state.isNull("timeline")) {
                timelineArr = state.getJSONArray("timeline");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            state.remove("timeline");
        }
        return timelineArr;
    }
}
