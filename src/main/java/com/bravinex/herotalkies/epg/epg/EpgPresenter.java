/*
 * Keeps a ChannelGuide for the current time range and rebuilds it on the main thread after a
 * background query of the range's programmes. It combines them with the channel list that
 * EpgRepository currently holds and applies any chosen order. Loads start from setTimeRange, from
 * the controller's load-finished callback, and from a debounced change observer on the programme
 * URI. Only one load runs at a time; calls that arrive meanwhile collapse into one follow-up load.
 * Everything registered in the constructor is undone when the owning activity is destroyed.
 */
package com.bravinex.herotalkies.epg.epg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinex.herotalkies.epg.EpgController;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.TimeUtils;
import com.bravinex.herotalkies.epg.data.ChannelGuide;
import com.bravinex.herotalkies.epg.data.DateItem;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.epg.data.EpgSettings;
import com.bravinex.herotalkies.epg.data.LiveTVContract;
import com.bravinex.herotalkies.epg.sync.EPGSyncService;
import com.bravinex.herotalkies.epg.timer.Stopwatch;
import com.bravinex.herotalkies.epg.timer.TimerListener;
import com.bravinex.herotalkies.epg.tvinput.TvInputHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Shows the guide of a time range in the screen's R.id.epg_guide list: one row per channel, a
 * cell per programme. Setting a range asks EPGSyncService to fetch its programmes from the
 * backend; the guide reloads whenever the sync writes channels or programmes.
 */
public class EpgPresenter {

    /**
     * requestSync sends this action to EPGSyncService, with the range in the extras "start_time"
     * and "end_time".
     */
    static final String ACTION_SYNC_TIMELINE_FOR_TIME_PERIOD =
            "com.bravinex.herotalkies.livetv.ACTION_SYNC_TIMELINE_FOR_TIME_PERIOD";

    /**
     * Each change notice cancels the queued reload and posts it again, so a burst of writes ends
     * in a single load 300 ms after the last write.
     */
    private static final long RELOAD_DELAY_MILLIS = 300;

    private final Activity activity;
    private final EpgController controller;
    private final TvInputHelper tvInputHelper;
    private final EpgRepository repository;
    private final EpgSettings settings;
    private final TimerListener timerListener;
    private final Runnable onLoadStart;
    private final Runnable onLoadEnd;
    private final ProgramClickListener clickListener;
    /**
     * Observer callbacks and delayed reloads run on the main thread, where load's flags are read
     * and written without locks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter reads the guide field on every bind, so swapping the guide and calling
     * notifyDataSetChanged redraws all rows.
     */
    private final GuideAdapter adapter = new GuideAdapter();

    /**
     * load reads these fields when it starts; a load already running keeps the bounds it captured.
     */
    private long startTime;
    private long endTime;
    /**
     * Never null: the constructor sets an empty guide, so the adapter can count rows before the
     * first load.
     */
    private ChannelGuide guide;
    /**
     * Null until sort is called; while null, the guide keeps the repository's weightage-descending
     * order.
     */
    private Comparator<EpgChannel> order;
    private boolean loading;
    private boolean reloadPending;
    /**
     * Done callbacks queued by load; every queued callback runs when the current load finishes,
     * including those added while it was running.
     */
    private final List<Runnable> pendingDone = new ArrayList<>();

    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            load(null);
        }
    };

    /**
     * Debounces change notices into the reload runnable.
     */
    private final ContentObserver programObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            handler.removeCallbacks(reload);
            handler.postDelayed(reload, RELOAD_DELAY_MILLIS);
        }
    };

    /**
     * Rebuilds the guide when the controller finishes loading, so a new channel list appears.
     */
    private final EpgController.EpgControllerListener channelListener = new EpgController.EpgControllerListener() {
        @Override
        public void onLoadFinished() {
            load(null);
        }
    };

    public EpgPresenter(Activity activity, EpgController controller, TvInputHelper tvInputHelper,
                        EpgRepository repository, EpgSettings settings, TimerListener timerListener,
                        Runnable onLoadStart, Runnable onLoadEnd, ProgramClickListener clickListener) {
        this.activity = activity;
        this.controller = controller;
        this.tvInputHelper = tvInputHelper;
        this.repository = repository;
        this.settings = settings;
        this.timerListener = timerListener;
        this.onLoadStart = onLoadStart;
        this.onLoadEnd = onLoadEnd;
        this.clickListener = clickListener;

        // The first range runs from today's local midnight to the next one.
        DateItem today = new DateItem(0);
        this.startTime = today.getStartTime();
        this.endTime = today.getEndTime();
        this.guide = new ChannelGuide(new ArrayList<EpgChannel>(),
                new ArrayList<ChannelGuide.Program>(), startTime, endTime);

        // If the layout has no R.id.epg_guide, nothing is shown, but loading and syncing still
        // run.
        RecyclerView list = activity.findViewById(R.id.epg_guide);
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(activity));
            list.setAdapter(adapter);
        }

        controller.addListener(channelListener);
        // Passing true also delivers changes notified on child URIs, such as a single programme's
        // URI.
        activity.getContentResolver().registerContentObserver(
                LiveTVContract.ProgramsTable.CONTENT_URI, true, programObserver);
        // Registered on the application so the presenter learns when its own activity is destroyed
        // and can call release.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        requestSync(startTime, endTime);
    }

    public ChannelGuide getGuide() {
        return guide;
    }

    /** Shows [start, end) from now on and asks the sync for its programmes. */
    public void setTimeRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        // The load that follows shows what the provider already holds; rows the sync writes later
        // reach the guide through programObserver.
        requestSync(start, end);
        load(null);
    }

    /** Orders the channels with one of EpgChannel's actions. */
    public void sort(Comparator<EpgChannel> order) {
        this.order = order;
        // Sorts the current guide at once, and keeps the order so every later load applies it
        // again.
        guide.sort(order);
        adapter.notifyDataSetChanged();
    }

    /** Reads the range's programmes from the provider and shows them; done runs after. */
    public void load(Runnable done) {
        // When settings are disabled, done runs at once and no query is made.
        if (!settings.isEnabled()) {
            if (done != null) {
                done.run();
            }
            return;
        }
        if (done != null) {
            pendingDone.add(done);
        }
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        if (onLoadStart != null) {
            onLoadStart.run();
        }
        // The range is copied so the query and the new guide use the same bounds even if
        // setTimeRange runs meanwhile.
        final long start = startTime;
        final long end = endTime;
        final Context context = activity.getApplicationContext();
        final Stopwatch stopwatch = new Stopwatch();
        stopwatch.start();
        new AsyncTask<Void, Void, List<ChannelGuide.Program>>() {
            @Override
            protected List<ChannelGuide.Program> doInBackground(Void... params) {
                return EpgRepository.findPrograms(context, start, end);
            }

            @Override
            protected void onPostExecute(List<ChannelGuide.Program> programs) {
                // Uses whatever channel list the repository holds when the query finishes, not
                // when it started.
                guide = new ChannelGuide(repository.getChannels(), programs, start, end);
                if (order != null) {
                    guide.sort(order);
                }
                adapter.notifyDataSetChanged();
                // Cleared before the callbacks, so a load called from onLoadEnd or from a done
                // callback starts at once instead of being deferred.
                loading = false;
                if (timerListener != null) {
                    timerListener.onTick(stopwatch.stop());
                    timerListener.onMessage(programs.size() + " programmes");
                    timerListener.onComplete();
                }
                if (onLoadEnd != null) {
                    onLoadEnd.run();
                }
                // Copied and then cleared, so a done that queues another done leaves it for the
                // next load.
                List<Runnable> done = new ArrayList<>(pendingDone);
                pendingDone.clear();
                for (Runnable runnable : done) {
                    runnable.run();
                }
                // However many calls arrived during the load, they lead to one follow-up load with
                // the latest range.
                if (reloadPending) {
                    reloadPending = false;
                    load(null);
                }
            }
        }.execute();
    }

    /**
     * Both times are epoch milliseconds.
     */
    private void requestSync(long start, long end) {
        Intent intent = new Intent(activity, EPGSyncService.class);
        intent.setAction(ACTION_SYNC_TIMELINE_FOR_TIME_PERIOD);
        intent.putExtra("start_time", start);
        intent.putExtra("end_time", end);
        activity.startService(intent);
    }

    private void release() {
        // Drops a queued debounced reload; a query already running still finishes and updates the
        // guide.
        handler.removeCallbacks(reload);
        controller.removeListener(channelListener);
        activity.getContentResolver().unregisterContentObserver(programObserver);
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
    }

    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity destroyed) {
            // The check is by identity, so destroy events from other activities are ignored.
            if (destroyed == activity) {
                release();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    };

    /**
     * Converts dp to pixels and truncates; at density 2.0, dp(64) is 128 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    /** Rows of the guide: the channel's name, then its entries, 4 dp per minute. */
    private class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.RowHolder> {

        class RowHolder extends RecyclerView.ViewHolder {
            final TextView channelName;
            final LinearLayout cells;

            RowHolder(LinearLayout row, TextView channelName, LinearLayout cells) {
                super(row);
                this.channelName = channelName;
                this.cells = cells;
            }
        }

        /**
         * Builds each row in code: a fixed 64 dp height, a 96 dp channel-name column, and a
         * weighted horizontal scroller that holds the programme cells.
         */
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(64)));

            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setPadding(dp(8), 0, dp(8), 0);
            name.setTextColor(Color.WHITE);
            name.setBackgroundColor(Color.rgb(0x17, 0x17, 0x17));
            row.addView(name, new LinearLayout.LayoutParams(dp(96), ViewGroup.LayoutParams.MATCH_PARENT));

            HorizontalScrollView scroller = new HorizontalScrollView(context);
            LinearLayout cells = new LinearLayout(context);
            cells.setOrientation(LinearLayout.HORIZONTAL);
            scroller.addView(cells, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            row.addView(scroller, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return new RowHolder(row, name, cells);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // The position indexes the same list that getItemCount counts.
            final EpgChannel channel = guide.getChannels().get(position);
            holder.channelName.setText(channel.getName());
            // A null listener is set on purpose, so a recycled row drops a click listener from its
            // earlier channel.
            holder.channelName.setOnClickListener(clickListener == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onChannelClick(channel);
                }
            });

            // A recycled row still holds the cells of its earlier channel, so they are removed
            // first.
            holder.cells.removeAllViews();
            long now = System.currentTimeMillis();
            int count = guide.getProgramCount(channel);
            for (int i = 0; i < count; i++) {
                final ChannelGuide.GuideEntry entry = guide.getEntry(channel, i);
                TextView cell = new TextView(holder.cells.getContext());
                cell.setPadding(dp(6), dp(4), dp(6), dp(4));
                cell.setTextColor(Color.WHITE);
                cell.setMaxLines(2);
                // An entry without a programme gets a dark cell with no text; it still takes width
                // and still takes clicks.
                if (entry.program != null) {
                    cell.setText(entry.program.getTitle() + "\n"
                            + TimeUtils.TIME_FORMAT.format(new Date(entry.program.getStartTime())));
                    // The live test uses the entry's bounds as a half-open interval, so a
                    // programme ending exactly now is not live.
                    boolean live = entry.startTime <= now && now < entry.endTime;
                    cell.setBackgroundColor(live ? Color.rgb(0xba, 0x1c, 0x14) : Color.rgb(0x33, 0x33, 0x33));
                } else {
                    cell.setBackgroundColor(Color.rgb(0x11, 0x11, 0x11));
                }
                if (clickListener != null) {
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onProgramClick(entry);
                        }
                    });
                }
                // The width is 4 dp per whole minute, with at least 1 minute. A 30-minute entry is
                // 120 dp, and a 20-second entry rounds to 0 minutes, then 1, giving 4 dp. The 1 dp
                // right margin separates the cells.
                long minutes = Math.max(1, (entry.endTime - entry.startTime) / 60000);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(4 * minutes),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, dp(1), 0);
                holder.cells.addView(cell, params);
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the guide's channels.
            return guide.getChannels().size();
        }
    }
}
