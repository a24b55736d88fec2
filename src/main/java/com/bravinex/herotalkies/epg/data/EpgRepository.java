package com.bravinex.herotalkies.epg.data;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bravinex.herotalkies.epg.data.LiveTVContract.ChannelsTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide's channels and programmes, as EPGSyncService wrote them from the backend into
 * HerotalkiesLiveTVProvider; channels in the backend's order. load() reads the channels on a
 * background task.
 */
public class EpgRepository {

    public interface EpgStoreListener {
        void onLoadStarted();

        void onLoadFinished();
    }

    /** Told after each load with the channels before and after it; EpgController uses it. */
    public interface ChannelsObserver {
        void onLoadStarted();

        void onChannelsLoaded(List<EpgChannel> before, List<EpgChannel> after);
    }

    private final Context context;
    private EpgStoreListener listener;
    private final List<ChannelsObserver> observers = new ArrayList<>();
    private List<EpgChannel> channels = new ArrayList<>();
    private boolean loading;
    private boolean reloadPending;

    public EpgRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setListener(EpgStoreListener listener) {
        this.listener = listener;
    }

    public void addObserver(ChannelsObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(ChannelsObserver observer) {
        observers.remove(observer);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Reads the channels again; a call while a read runs is done once that read ends. */
    public void load() {
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadStarted();
        }
        for (ChannelsObserver observer : new ArrayList<>(observers)) {
            observer.onLoadStarted();
        }
        new AsyncTask<Void, Void, List<EpgChannel>>() {
            @Override
            protected List<EpgChannel> doInBackground(Void... params) {
                return queryChannels(context, null, null);
            }

            @Override
            protected void onPostExecute(List<EpgChannel> result) {
                List<EpgChannel> before = channels;
                channels = result;
                loading = false;
                if (listener != null) {
                    listener.onLoadFinished();
                }
                for (ChannelsObserver observer : new ArrayList<>(observers)) {
                    observer.onChannelsLoaded(before, result);
                }
                if (reloadPending) {
                    reloadPending = false;
                    load();
                }
            }
        }.execute();
    }

    public List<EpgChannel> getChannels() {
        return channels;
    }

    /** The loaded channel with this id (lebara or backend id), or null. */
    public EpgChannel getChannel(String id) {
        for (EpgChannel channel : channels) {
            if (channel.hasId(id)) {
                return channel;
            }
        }
        return null;
    }

    /** Reads the channel with this id (lebara or backend id) from the provider, or null. */
    public static EpgChannel findChannel(Context context, String id) {
        if (id == null) {
            return null;
        }
        List<EpgChannel> found = queryChannels(context,
                ChannelsTable.LEBARA_ID + " = ? OR " + ChannelsTable.HT_ID + " = ?", new String[]{id, id});
        return found.isEmpty() ? null : found.get(0);
    }

    /** Reads the programmes that start or end within [start, end] from the provider, by start time. */
    public static List<ChannelGuide.Program> findPrograms(Context context, long start, long end) {
        List<ChannelGuide.Program> programs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(LiveTVContract.buildProgramsUri(start, end),
                null, null, null, LiveTVContract.ProgramsTable.START_TIME_UTC_MILLIS + " ASC");
        if (cursor == null) {
            return programs;
        }
        try {
            while (cursor.moveToNext()) {
                programs.add(new ChannelGuide.Program(cursor));
            }
        } finally {
            cursor.close();
        }
        return programs;
    }

    static List<EpgChannel> queryChannels(Context context, String selection, String[] selectionArgs) {
        List<EpgChannel> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ChannelsTable.CONTENT_URI, null,
                selection, selectionArgs, ChannelsTable.WEIGHTAGE + " DESC");
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.add(new EpgChannel(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
