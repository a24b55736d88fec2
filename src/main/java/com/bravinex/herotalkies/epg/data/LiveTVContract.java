/*
 * Holds the provider's authority and the URIs and column names that its readers use. Each table
 * URI is the base content URI with one path segment appended. The two buildXUri helpers add a row
 * id to those URIs, and buildProgramsUri puts a time window into query parameters. EpgRepository
 * reads channels through ChannelsTable.CONTENT_URI ordered by WEIGHTAGE, and reads programmes
 * through buildProgramsUri ordered by START_TIME_UTC_MILLIS.
 */
package com.bravinex.herotalkies.epg.data;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Tables and URIs of HerotalkiesLiveTVProvider (authority "com.bravinex.herotalkies", paths
 * "channel" and "program").
 */
public final class LiveTVContract {

    /**
     * The content resolver only routes a query to a provider registered under this exact
     * authority.
     */
    public static final String AUTHORITY = "com.bravinex.herotalkies";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Holds constants only, so no instances are made.
     */
    private LiveTVContract() {
    }

    /** Channels written by ChannelSyncer. */
    public static final class ChannelsTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("channel").build();

        public static final String _ID = "_id";
        public static final String HT_ID = "ht_id";
        /**
         * EpgRepository.findChannel matches an id against this column or HT_ID, so either id finds
         * the row.
         */
        public static final String LEBARA_ID = "lebara_id";
        public static final String DISPLAY_NAME = "display_name";
        public static final String DISPLAY_NUMBER = "display_number";
        public static final String IMAGE_URL = "image_url";
        public static final String FREE = "free";
        public static final String PUBLISHED = "published";
        public static final String PURCHASED = "purchased";
        public static final String TIME_SHIFTED = "time_shifted";
        public static final String TIMEZONE_OFFSET = "timezone_offset";
        public static final String WEIGHTAGE = "weightage";

        private ChannelsTable() {
        }
    }

    /** Programmes written by ProgramSyncer; channel_id holds the channel's backend id. */
    public static final class ProgramsTable {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("program").build();

        public static final String _ID = "_id";
        public static final String HT_ID = "ht_id";
        public static final String CHANNEL_ID = "channel_id";
        public static final String TITLE = "title";
        public static final String IMAGE_URL = "image_url";
        public static final String START_TIME_UTC_MILLIS = "start_time_utc_millis";
        public static final String END_TIME_UTC_MILLIS = "end_time_utc_millis";

        private ProgramsTable() {
        }
    }

    public static Uri buildChannelUri(long id) {
        return ContentUris.withAppendedId(ChannelsTable.CONTENT_URI, id);
    }

    public static Uri buildProgramUri(long id) {
        return ContentUris.withAppendedId(ProgramsTable.CONTENT_URI, id);
    }

    /** Programmes that start or end within [startMillis, endMillis], as the provider filters them. */
    public static Uri buildProgramsUri(long startMillis, long endMillis) {
        return ProgramsTable.CONTENT_URI.buildUpon()
                .appendQueryParameter("start_time", String.valueOf(startMillis))
                .appendQueryParameter("end_time", String.valueOf(endMillis))
                .build();
    }
}
