package com.bravinex.herotalkies.epg.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day a guide offers, given as an offset from today (0 today, -1 yesterday ...). Days without
 * a given title are titled with their weekday.
 */
public class DateItem {

    private final int dayOffset;
    private final String title;
    private final long startTime;
    private final long endTime;

    public DateItem(int dayOffset) {
        this(dayOffset, null);
    }

    public DateItem(int dayOffset, String title) {
        this.dayOffset = dayOffset;
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        this.startTime = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        this.endTime = day.getTimeInMillis();
        this.title = title != null ? title
                : new SimpleDateFormat("EEEE", Locale.getDefault()).format(startTime);
    }

    public int getDayOffset() {
        return dayOffset;
    }

    /** "Today", "Yesterday" or the weekday. */
    public String getTitle() {
        return title;
    }

    /** The day's date, e.g. "16 Dec". */
    public String getDateText() {
        return new SimpleDateFormat("d MMM", Locale.getDefault()).format(startTime);
    }

    /** Local midnight that starts the day. */
    public long getStartTime() {
        return startTime;
    }

    /** Local midnight that ends the day. */
    public long getEndTime() {
        return endTime;
    }
}
