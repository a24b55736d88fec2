package base.com.bravinex.herotalkies;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers for the API's timestamps ("yyyy-MM-dd'T'HH:mm:ss'Z'", UTC) and for live-TV
 * channels. A timeshifted channel airs its schedule later by its timezone offset (in seconds);
 * other channels air it as listed.
 */
public final class TimeUtils {

    public static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private TimeUtils() {
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Now, as an API timestamp. */
    public static String currentIsoTime() {
        return isoFormat().format(new Date());
    }

    /** The device's offset from UTC in seconds, now. */
    public static long defaultOffsetSeconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /** The shift, in seconds, of a channel's airing times against its listed schedule. */
    public static int offsetSeconds(boolean timeshifted, int timezoneOffset) {
        return timeshifted ? timezoneOffset : 0;
    }

    /** A listed API timestamp as the millis it airs at; 0 when it can't be parsed. */
    public static long isoToMillisWithOffset(String iso, boolean timeshifted, int offset) {
        try {
            return isoFormat().parse(iso).getTime() + offsetSeconds(timeshifted, offset) * 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The inverse of isoToMillisWithOffset. */
    public static String millisToIsoWithOffset(long millis, boolean timeshifted, int offset) {
        return isoFormat().format(new Date(millis - offsetSeconds(timeshifted, offset) * 1000L));
    }

    /** An airing time back to the listed (request) time. */
    public static long localToUtcMillis(long startTime, boolean timeshifted, int offset) {
        return startTime - offsetSeconds(timeshifted, offset) * 1000L;
    }

    /** The live stream URL asking for the stream from startTime, or from now when offset is -1. */
    public static String appendStreamReqTime(String streamId, long startTime, boolean timeshifted, int offset) {
        long reqTime = offset == -1 ? System.currentTimeMillis() : localToUtcMillis(startTime, timeshifted, offset);
        return streamId + "?stream_req_time=" + reqTime;
    }

    /** "HH:mm - HH:mm" in the device's time zone, for two API timestamps. */
    public static String formatTimeRange(String startIso, String endIso) {
        try {
            return formatTimeRange(isoFormat().parse(startIso).getTime(), isoFormat().parse(endIso).getTime());
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** "HH:mm - HH:mm" in the device's time zone. */
    public static String formatTimeRange(long startMillis, long endMillis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        return format.format(new Date(startMillis)) + " - " + format.format(new Date(endMillis));
    }

    /** "HH:mm - HH:mm" for an item's start and end millis. */
    public static String formatMillisRange(long startMillis, long endMillis) {
        return formatTimeRange(startMillis, endMillis);
    }
}
