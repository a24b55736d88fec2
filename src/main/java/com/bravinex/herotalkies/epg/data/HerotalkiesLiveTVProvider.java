/*
 * ContentProvider that keeps live TV channels and programs in a SQLite database, livetv.db,
 * created by the nested DatabaseHelper. The UriMatcher sorts each request into a list case or a
 * single-row case for each table, and query, insert, delete and update all call
 * enforcePackagePermission first. insert deletes any existing row with the same external id before
 * adding the new one, then notifies observers of the new row's URI. A program-list query can also
 * take channel, start_time and end_time query parameters, which build their own WHERE clause in
 * place of the caller's selection.
 */
package com.bravinex.herotalkies.epg.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bravinex.herotalkies.epg.BuildConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class HerotalkiesLiveTVProvider extends ContentProvider {

    private static final String TAG = HerotalkiesLiveTVProvider.class.getSimpleName();

    /**
     * Match codes returned by uriMatcher; they only need to be distinct from each other and from
     * NO_MATCH.
     */
    private static final int CHANNELS_LIST = 1;
    private static final int CHANNELS_ITEM = 2;

    private static final int PROGRAMS_LIST = 7;
    private static final int PROGRAMS_ITEM = 8;


    /**
     * Shared by all instances, and the static block registers the routes once. "#" matches numeric
     * segments only, so a path of channel/42 yields CHANNELS_ITEM with path segments [channel,
     * 42], while channel/abc matches nothing.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.bravinex.herotalkies", "channel", CHANNELS_LIST);
        uriMatcher.addURI("com.bravinex.herotalkies", "channel/#", CHANNELS_ITEM);

        uriMatcher.addURI("com.bravinex.herotalkies", "program", PROGRAMS_LIST);
        uriMatcher.addURI("com.bravinex.herotalkies", "program/#", PROGRAMS_ITEM);

    }

    /**
     * Opens livetv.db at schema version 2; the framework calls onCreate for a new database and
     * onUpgrade when it finds an older version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, "livetv.db",
                  null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The channel table already has purchased and timezone_offset, so a newly created
            // database needs no upgrade step.
            db.execSQL("CREATE TABLE channel(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "browsable INTEGER DEFAULT 0," +
                "display_name TEXT NOT NULL," +
                "ht_id INTEGER," +
                "lebara_id TEXT," +
                "description TEXT," +
                "synopsis TEXT," +
                "image_url TEXT," +
                "display_number TEXT," +
                "version_number INTEGER DEFAULT 0," +
                "rating NUMERIC," +
                "u_rating NUMERIC," +
                "time_shifted INTEGER DEFAULT 0," +
                "catchup_period INTEGER," +
                "weightage NUMERIC," +
                "free INTEGER DEFAULT 0," +
                "locked INTEGER DEFAULT 0," +
                "published INTEGER DEFAULT 0," +
                "internal_provider_data TEXT," +
                "purchased INTEGER DEFAULT 0," +
                "timezone_offset INTEGER DEFAULT 0," +
                "internal_provider_flag1 INTEGER" +
                ")");

            db.execSQL("CREATE TABLE program(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "ht_id TEXT," +
                "ht_channel_id INTEGER," +
                "channel_id TEXT," +
                "season_display_number TEXT," +
                "image_url TEXT," +
                "season_title TEXT," +
                "episode_display_number TEXT," +
                "episode_title TEXT," +
                "canonical_genre TEXT," +
                "description TEXT," +
                "end_time_utc_millis INTEGER," +
                "start_time_utc_millis INTEGER," +
                "rating NUMERIC," +
                "u_rating NUMERIC," +
                "internal_provider_data TEXT," +
                "internal_provider_flag1 INTEGER" +
                ")");

            // Indexes program ht_id, the column insert deletes by before every program insert.
            db.execSQL("CREATE INDEX program_id_index ON program(ht_id);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an upgrade from version 1 is handled; it adds the two channel columns that a
            // newly created version-2 table already has.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE channel ADD COLUMN purchased INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE channel ADD COLUMN timezone_offset INTEGER DEFAULT 0");
            }
        }
    }




    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; it opens on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforcePackagePermission();
        Cursor results;
        int uriType =  uriMatcher.match(uri);
        switch(uriType) {
            // pathSegments.get(1) is the numeric id the matcher accepted, for example 8 from
            // program/8.
            case PROGRAMS_ITEM:{
                List<String> pathSegments = uri.getPathSegments();
                results = dbHelper.getReadableDatabase().query(
                    "program",
                    projection,
                    "_id = ?",
                    new String[]{pathSegments.get(1)},
                    null,
                    null,
                    sortOrder
                );
            }break;
            case PROGRAMS_LIST:{
                // Any one of the three parameters switches to the filtered query, which ignores
                // the caller's selection and selectionArgs.
                Set<String> parameterNames = uri.getQueryParameterNames();
                if (parameterNames != null
                    && (
                        parameterNames.contains("channel")
                        || parameterNames.contains("start_time")
                        || parameterNames.contains("end_time")
                    )
                ) {
                    // Both start_time and end_time must then be present and parse as longs, even
                    // when only channel was given.
                    long startInterval = Long.parseLong(uri.getQueryParameter("start_time"));
                    long endInterval = Long.parseLong(uri.getQueryParameter("end_time"));

                    if (startInterval == 0
                            || endInterval == 0) {
                        //These two parameters are compulsory
                        throw new UnsupportedOperationException();
                    }

                    String lebaraChannelId = uri.getQueryParameter("channel");

                    String where = "";
                    List<String>ltWhereArgs = new ArrayList<>();

                    // The optional channel filter is placed in front of the time condition and
                    // joined with "and".
                    if (lebaraChannelId != null) {
                        where += "channel_id" + "= ? and ";
                        ltWhereArgs.add(lebaraChannelId);
                    }

                    // When both bounds are positive, the filter matches programs whose end or
                    // start lies in the window, bounds included. For example, start_time=1000,
                    // end_time=2000 and channel=c1 give "channel_id= ? and ((end_time_utc_millis
                    // between ? and ?) or (start_time_utc_millis between ? and ?))" with args [c1,
                    // 1000, 2000, 1000, 2000].
                    if (startInterval > 0 && endInterval > 0) {
                        where += "((end_time_utc_millis between ? and ?) "
                                +"or (start_time_utc_millis between ? and ?))"
                        ;
                        ltWhereArgs.add(String.valueOf(startInterval));
                        ltWhereArgs.add(String.valueOf(endInterval));
                        ltWhereArgs.add(String.valueOf(startInterval));
                        ltWhereArgs.add(String.valueOf(endInterval));
                    } else {
                        // only either of start or end time is specified
                        if (startInterval > 0) {
                            where += "start_time_utc_millis" + ">= ? and ";
                            ltWhereArgs.add(String.valueOf(startInterval));
                        }

                        if (endInterval > 0) {
                            where += "end_time_utc_millis" + "<= ? and ";
                            ltWhereArgs.add(String.valueOf(endInterval));
                        }
                    }



                    // Strips a trailing "and " left by a lone channel filter or by the one-sided
                    // time branch, so "channel_id= ? and start_time_utc_millis>= ? and " loses its
                    // last four characters.
                    if (where.endsWith("and ")) {
                        where=where.substring(0, where.length()-4);
                    }


                    // The arguments stay in placeholder order because each clause appends its
                    // values at the same time it adds its question marks.
                    String[] whereArgs = ltWhereArgs.toArray(new String[ltWhereArgs.size()]);

                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Log.e(TAG, where+" + "+ Arrays.toString(whereArgs));

                    results = db.query("program",
                            projection,
                            where,
                            whereArgs,
                            null,
                            null,
                            sortOrder
                    );
                    // Breaking here skips setNotificationUri, so filtered cursors are not
                    // registered for change notifications; only the unfiltered program list below
                    // is.
                    break;
                }

                // Without filter parameters, the caller's selection and arguments are passed
                // through as they are.
                results = dbHelper.getReadableDatabase().query(
                    "program",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                );
                if (getContext() != null) {
                    results.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }break;
            case CHANNELS_ITEM:{
                List<String> pathSegments =uri.getPathSegments();
                results = dbHelper.getReadableDatabase().query(
                    "channel",
                    projection,
                    "_id = ?",
                    new String[]{pathSegments.get(1)},
                    null,
                    null,
                    sortOrder
                );
            }break;
            // Plain pass-through of the caller's selection; unlike the unfiltered program list, no
            // notification URI is set on this cursor.
            case CHANNELS_LIST: {
                results=dbHelper.getReadableDatabase().query(
                    "channel",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                );
            }break;

            // Unmatched URIs, including item paths with non-numeric ids, end here.
            default:
                throw new UnsupportedOperationException();
        }
        return results;
    }

    /**
     * A null calling package passes, and any package other than com.bravinex.herotalkies gets
     * UnsupportedOperationException.
     */
    private void enforcePackagePermission() {
        if (getCallingPackage() != null && !"com.bravinex.herotalkies".equals(getCallingPackage())) {
            throw new UnsupportedOperationException(
                "Other package doesnot have permission yet to access this provider"
            );
        }
    }


    /**
     * Returns the cursor dir or item MIME type for each route. Unlike the other methods, it skips
     * the package check and throws IllegalArgumentException for an unknown URI.
     */
    @Override
    public String getType(Uri uri) {
        String contentType;
        int uriType =  uriMatcher.match(uri);
        switch(uriType) {
            case CHANNELS_LIST: {
                contentType =
                    "vnd.android.cursor.dir/channel";
            }break;
            case CHANNELS_ITEM: {
                contentType =
                    "vnd.android.cursor.item/channel";
            }
            break;
            case PROGRAMS_LIST: {
                contentType =
                    "vnd.android.cursor.dir/program";
            }break;
            case PROGRAMS_ITEM: {
                contentType =
                    "vnd.android.cursor.item/program";
            }break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return contentType;
    }

    /**
     * Item and list URIs insert the same way, and any id in an item URI is ignored because the row
     * id comes from SQLite. bulkInsert is not overridden, so the framework's default calls this
     * method once per row.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforcePackagePermission();
        Uri resultUri;

        int uriType =  uriMatcher.match(uri);
        switch(uriType) {
            case PROGRAMS_ITEM:
            case PROGRAMS_LIST:{
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Rows whose ht_id matches the incoming one are deleted first, so a reload
                // replaces programs instead of duplicating them. LIKE makes the match
                // case-insensitive for ASCII letters and treats % and _ in the value as wildcards.
                db.delete("program",
                          "ht_id like ?",
                          new String[]{values.getAsString("ht_id")});

                // SQLiteDatabase.insert returns -1 on failure, for example when a missing title
                // breaks the NOT NULL constraint, and that becomes an SQLiteException here.
                long rid =  db.insert("program", null, values);
                if (rid > 0) {
                    resultUri = LiveTVContract.buildProgramUri(rid);
                } else {
                    throw new SQLiteException("Failed to insert row into " + uri);
                }

                // Observers are told about the new row's URI; delete and update send no such
                // notification.
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null);
                }


            }
            break;
            case CHANNELS_ITEM:
            case CHANNELS_LIST: {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Channels are replaced by lebara_id in the same way programs are replaced by
                // ht_id.
                db.delete("channel",
                          "lebara_id like ?",
                          new String[]{values.getAsString("lebara_id")}
                );

                // Release builds store a new channel as browsable unless the values set the column
                // themselves; debug builds keep the column default of 0.
                if (!BuildConfig.DEBUG && !values.containsKey("browsable")) {
                    //Force browsable to true
                    values.put("browsable", true);
                }
                // A channel without display_name fails the NOT NULL constraint, insert returns -1,
                // and the SQLiteException below follows.
                long rid =  db.insert("channel", null, values);
                if (rid > 0) {
                    resultUri = LiveTVContract.buildChannelUri(rid);
                } else {
                    throw new SQLiteException("Failed to insert row into " + uri);
                }

                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(resultUri, null);
                }
            }
            break;

            default: {
                throw new UnsupportedOperationException();
            }

        }
        return resultUri;
    }

    /**
     * Item URIs delete by _id and list URIs use the caller's selection; a null selection removes
     * every row, as the test screen's wipe button relies on. It returns the number of deleted
     * rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        enforcePackagePermission();
        int deletedRows;
        int uriType =  uriMatcher.match(uri);
        switch(uriType) {
            case PROGRAMS_ITEM:{
                List<String> pathSegments = uri.getPathSegments();
                deletedRows = dbHelper.getWritableDatabase().delete(
                    "program",
                    "_id = ?",
                    new String[]{pathSegments.get(1)}
                );
            }break;
            case PROGRAMS_LIST:{
                deletedRows = dbHelper.getWritableDatabase().delete(
                    "program",
                    selection,
                    selectionArgs
                );
            }break;
            case CHANNELS_ITEM:{
                List<String> pathSegments = uri.getPathSegments();
                deletedRows = dbHelper.getWritableDatabase().delete(
                    "channel",
                    "_id = ?",
                    new String[]{pathSegments.get(1)}
                );
            }break;
            case CHANNELS_LIST:{
                deletedRows = dbHelper.getWritableDatabase().delete(
                    "channel",
                    selection,
                    selectionArgs
                );
            }break;

            default:
                throw new UnsupportedOperationException();
        }
        return deletedRows;
    }

    /**
     * Routes the same way as delete, by _id for item URIs and by the caller's selection for list
     * URIs, and returns the number of changed rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforcePackagePermission();
        int updatedRows;
        int uriType =  uriMatcher.match(uri);

        // Declared once outside the switch because both item cases assign it.
        List<String> pathSegments;
        switch(uriType) {
            case PROGRAMS_ITEM:{
                pathSegments = uri.getPathSegments();
                updatedRows = dbHelper.getWritableDatabase().update(
                    "program",
                    values,
                    "_id = ?",
                    new String[]{pathSegments.get(1)}
                );
            }break;
            case PROGRAMS_LIST:{
                updatedRows =dbHelper.getWritableDatabase().update(
                    "program",
                    values,
                    selection,
                    selectionArgs
                );
            }break;
            case CHANNELS_ITEM:{
                pathSegments = uri.getPathSegments();
                updatedRows = dbHelper.getWritableDatabase().update(
                    "channel",
                    values,
                    "_id = ?",
                    new String[]{pathSegments.get(1)}
                );
            }break;
            case CHANNELS_LIST:{
                updatedRows = dbHelper.getWritableDatabase().update(
                    "channel",
                    values,
                    selection,
                    selectionArgs
                );
            }break;
            default:
                throw new UnsupportedOperationException();
        }
        return updatedRows;
    }
}
