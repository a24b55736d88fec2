package com.bravinex.herotalkies.epg.data;

import android.content.Context;
import android.database.Cursor;

import java.text.Collator;
import java.util.Comparator;

/**
 * A channel of the guide, read from HerotalkiesLiveTVProvider.
 */
public class EpgChannel extends Channel {

    public EpgChannel(Cursor cursor) {
        readRow(cursor);
    }

    /** Timezone offset of the channel's schedule. */
    public long getTimezoneOffset() {
        return timezoneOffset;
    }

    /** Whether the channel's schedule is time-shifted. */
    public boolean isTimeShifted() {
        return timeShifted;
    }

    /** Image of the channel. */
    public String getImageUrl() {
        return imageUrl;
    }

    /** Free channels and channels the user bought. */
    public boolean isSubscribed() {
        return free || purchased;
    }

    /** Published and subscribed. */
    public boolean isPlayable() {
        return published && isSubscribed();
    }

    public boolean isCastable() {
        return isPlayable();
    }

    /** Guide order of the popup's "Default": the backend's order (highest weightage first). */
    public static class ProgramPlayAction implements Comparator<EpgChannel> {
        public ProgramPlayAction(Context context) {
        }

        @Override
        public int compare(EpgChannel lhs, EpgChannel rhs) {
            return Double.compare(rhs.weightage, lhs.weightage);
        }
    }

    /** "A - Z": by name. */
    public static class ProgramRecordAction implements Comparator<EpgChannel> {
        private final Collator collator;

        public ProgramRecordAction(Context context) {
            collator = Collator.getInstance(context.getResources().getConfiguration().locale);
        }

        @Override
        public int compare(EpgChannel lhs, EpgChannel rhs) {
            return collator.compare(String.valueOf(lhs.getName()), String.valueOf(rhs.getName()));
        }
    }

    /** "Z - A": by name, reversed. */
    public static class ProgramRemindAction implements Comparator<EpgChannel> {
        private final ProgramRecordAction byName;

        public ProgramRemindAction(Context context) {
            byName = new ProgramRecordAction(context);
        }

        @Override
        public int compare(EpgChannel lhs, EpgChannel rhs) {
            return byName.compare(rhs, lhs);
        }
    }

    /** By channel number; channels without a number last. */
    public static class ProgramShareAction implements Comparator<EpgChannel> {
        public ProgramShareAction(Context context) {
        }

        @Override
        public int compare(EpgChannel lhs, EpgChannel rhs) {
            return Long.compare(number(lhs), number(rhs));
        }

        private static long number(EpgChannel channel) {
            try {
                return Long.parseLong(channel.displayNumber.trim());
            } catch (RuntimeException e) {
                return Long.MAX_VALUE;
            }
        }
    }
}
