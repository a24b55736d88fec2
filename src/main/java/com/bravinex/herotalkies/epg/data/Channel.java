/*
 * Holds one channel row that readRow copies out of a cursor. getString and getLong are package
 * helpers, and ChannelGuide.Program uses them too; a missing or null column gives null, 0 or
 * false. getId prefers htId, hasId accepts either id, and sameValues compares every stored field.
 */
package com.bravinex.herotalkies.epg.data;

import android.database.Cursor;

import com.bravinex.herotalkies.epg.data.LiveTVContract.ChannelsTable;

/** One channel row of HerotalkiesLiveTVProvider. */
public class Channel {

    protected long rowId;
    protected String htId;
    protected String lebaraId;
    protected String name;
    protected String displayNumber;
    protected String imageUrl;
    protected boolean free;
    protected boolean published;
    protected boolean purchased;
    protected boolean timeShifted;
    protected long timezoneOffset;
    protected double weightage;

    /**
     * Subclasses create the object and fill it through readRow.
     */
    protected Channel() {
    }

    /** Reads the row the cursor stands on; missing columns keep their defaults. */
    protected void readRow(Cursor cursor) {
        rowId = getLong(cursor, ChannelsTable._ID);
        htId = getString(cursor, ChannelsTable.HT_ID);
        lebaraId = getString(cursor, ChannelsTable.LEBARA_ID);
        name = getString(cursor, ChannelsTable.DISPLAY_NAME);
        displayNumber = getString(cursor, ChannelsTable.DISPLAY_NUMBER);
        imageUrl = getString(cursor, ChannelsTable.IMAGE_URL);
        // Flags are stored as integers: any non-zero value is true, and a missing column is false.
        free = getLong(cursor, ChannelsTable.FREE) != 0;
        published = getLong(cursor, ChannelsTable.PUBLISHED) != 0;
        purchased = getLong(cursor, ChannelsTable.PURCHASED) != 0;
        timeShifted = getLong(cursor, ChannelsTable.TIME_SHIFTED) != 0;
        timezoneOffset = getLong(cursor, ChannelsTable.TIMEZONE_OFFSET);
        // Read directly because there is no double helper; it follows the same rule, so a missing
        // or null column gives 0.
        int index = cursor.getColumnIndex(ChannelsTable.WEIGHTAGE);
        weightage = index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // An index below 0 means the column is not in the cursor's projection.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /** The backend's id of the channel (programmes carry it in channel_id), else the lebara id. */
    public String getId() {
        // For example, a null htId with lebaraId "x" gives "x"; it is null when both ids are null.
        return htId != null ? htId : lebaraId;
    }

    /** True when id names this channel by either of its ids. */
    public boolean hasId(String id) {
        // A null id never matches, even when both stored ids are null.
        return id != null && (id.equals(lebaraId) || id.equals(htId));
    }

    public String getName() {
        return name;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    /** Same channel, same stored values. */
    public boolean sameValues(Channel other) {
        // rowId is compared as well, so the same ids under a new row id count as changed.
        // Double.compare treats NaN as equal to NaN, but 0.0 and -0.0 as different.
        return other != null && rowId == other.rowId && equal(htId, other.htId)
                && equal(lebaraId, other.lebaraId) && equal(name, other.name)
                && equal(displayNumber, other.displayNumber) && equal(imageUrl, other.imageUrl)
                && free == other.free && published == other.published && purchased == other.purchased
                && timeShifted == other.timeShifted && timezoneOffset == other.timezoneOffset
                && Double.compare(weightage, other.weightage) == 0;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
