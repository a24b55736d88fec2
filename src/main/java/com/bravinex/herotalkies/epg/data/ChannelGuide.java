package com.bravinex.herotalkies.epg.data;

import android.database.Cursor;

import com.bravinex.herotalkies.epg.data.LiveTVContract.ProgramsTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The guide for one time range: the channels in display order and, per channel, entries that
 * cover the range from start to end. A stretch with no programme is an entry whose program is
 * null.
 */
public class ChannelGuide {

    /** A programme row of HerotalkiesLiveTVProvider. */
    public static class Program {
        private final String id;
        private final String channelId;
        private final String title;
        private final String imageUrl;
        private final long startTime;
        private final long endTime;

        public Program(Cursor cursor) {
            id = Channel.getString(cursor, ProgramsTable.HT_ID);
            channelId = Channel.getString(cursor, ProgramsTable.CHANNEL_ID);
            title = Channel.getString(cursor, ProgramsTable.TITLE);
            imageUrl = Channel.getString(cursor, ProgramsTable.IMAGE_URL);
            startTime = Channel.getLong(cursor, ProgramsTable.START_TIME_UTC_MILLIS);
            endTime = Channel.getLong(cursor, ProgramsTable.END_TIME_UTC_MILLIS);
        }

        public String getId() {
            return id;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getTitle() {
            return title;
        }

        /** The programme's image, which the players show for the item. */
        public String getStreamUrl() {
            return imageUrl;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Program && id != null && id.equals(((Program) o).id);
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }

    /** A stretch of a channel's row; program is null for a gap. */
    public static class GuideEntry {
        public final EpgChannel channel;
        public final Program program;
        public final long startTime;
        public final long endTime;

        GuideEntry(EpgChannel channel, Program program, long startTime, long endTime) {
            this.channel = channel;
            this.program = program;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    private final long startTime;
    private final long endTime;
    private final List<EpgChannel> channels;
    private final Map<String, List<GuideEntry>> entries = new HashMap<>();

    /**
     * Builds the rows of each channel from programmes sorted by start time. Programmes of channels
     * not listed are left out; an overlapping programme starts where the one before it ends.
     */
    public ChannelGuide(List<EpgChannel> channels, List<Program> programs, long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.channels = new ArrayList<>(channels);
        for (EpgChannel channel : this.channels) {
            List<GuideEntry> row = new ArrayList<>();
            long time = startTime;
            for (Program program : programs) {
                if (!channel.hasId(program.getChannelId())
                        || program.getEndTime() <= time || program.getStartTime() >= endTime) {
                    continue;
                }
                if (program.getStartTime() > time) {
                    row.add(new GuideEntry(channel, null, time, program.getStartTime()));
                    time = program.getStartTime();
                }
                long end = Math.min(program.getEndTime(), endTime);
                row.add(new GuideEntry(channel, program, time, end));
                time = end;
            }
            if (time < endTime) {
                row.add(new GuideEntry(channel, null, time, endTime));
            }
            entries.put(channel.getId(), row);
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<EpgChannel> getChannels() {
        return channels;
    }

    /** Orders the channels; the rows stay with their channels. */
    public void sort(Comparator<EpgChannel> order) {
        Collections.sort(channels, order);
    }

    /** Number of entries in the channel's row, gaps included; 0 for a channel not in the guide. */
    public int getProgramCount(EpgChannel channel) {
        List<GuideEntry> row = entries.get(channel.getId());
        return row == null ? 0 : row.size();
    }

    public GuideEntry getEntry(EpgChannel channel, int index) {
        return entries.get(channel.getId()).get(index);
    }

    /** The guide's channel with this id, or null. */
    public EpgChannel getChannel(String id) {
        for (EpgChannel channel : channels) {
            if (channel.hasId(id)) {
                return channel;
            }
        }
        return null;
    }
}
