package com.bravinex.herotalkies.epg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formats of the live TV guide. Programme times travel as ISO zulu text
 * ("2026-12-16T18:30:00Z"); the guide shows them as local "HH:mm".
 */
public class TimeUtils {

    private static final String ISO_ZULU_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** ISO zulu format used by the sync to build request ranges and read start_at/end_at. */
    public static final SimpleDateFormat ISO_ZULU_FORMAT = utcFormat();

    /** The same text form, a separate instance for the screens (SimpleDateFormat is not shared safely across threads). */
    public static final SimpleDateFormat DATE_FORMAT = utcFormat();

    /** Local time of day shown beside a programme. */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    protected TimeUtils() {
    }

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_ZULU_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Epoch millis of an ISO zulu time; throws on null or malformed text. */
    public static long parseMillis(String iso) throws ParseException {
        if (iso == null) {
            throw new ParseException("null time", 0);
        }
        return utcFormat().parse(iso).getTime();
    }
}
