/*
 * Lists programmes in a RecyclerView in one of two forms, fixed at construction by homeMode. One
 * is a wide home tile showing the channel name and time range; the other is a guide row with
 * channel logo, progress bar, time and an optional live marker. bindProgram works out progress and
 * on-air state by comparing each programme's start and end millis with the clock at bind time, so
 * they change only when rows are rebound. Taps go to one OnProgramClickListener with the programme
 * and its position. sortPrograms orders programmes by their channels through
 * ChannelOrderComparator.
 */
package com.bravinex.herotalkies.livetv.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.TimeUtils;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProgramAdapter extends RecyclerView.Adapter {

    private boolean homeMode = false;
    int selectedIndex = -1;
    /**
     * When true, progress is computed for every programme, and the name colour and live marker are
     * left untouched. When false, progress shows only for the programme on air and the marker is
     * toggled on each bind.
     */
    boolean progressEnabled = false;
    private final SimpleDateFormat timeFormat;
    private ArrayList<Programme> programs;
    private OnProgramClickListener clickListener;
    private Comparator comparator;

    public ProgramAdapter(ArrayList<Programme> programs, OnProgramClickListener clickListener, boolean progressEnabled) {
        this.clickListener = clickListener;
        this.programs = programs;
        this.progressEnabled = progressEnabled;
        timeFormat = TimeUtils.TIME_FORMAT;
    }

    public ProgramAdapter(ArrayList<Programme> programs, OnProgramClickListener clickListener, boolean progressEnabled, boolean homeMode) {
        this(programs, clickListener, progressEnabled);
        this.homeMode = homeMode;
    }

    /**
     * Swaps in the new list and index without notifying, so rows show the new data only after the
     * caller triggers a notify. getItemCount already reads the new size in the meantime.
     */
    public void updatePrograms(ArrayList<Programme> programs, int selectedIndex) {
        this.programs = programs;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProgramHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createProgramHolder, so this cast holds.
        bindProgram((ProgramHolder) holder, position);
    }

    public ProgramHolder createProgramHolder(ViewGroup parent, int viewType) {
        // homeMode cannot change after construction, so all rows share one layout and the single
        // default view type is enough.
        int layoutId = this.homeMode ? R.layout.item_program_home : R.layout.item_program;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ProgramHolder(view);
    }

    public void bindProgram(ProgramHolder holder, final int position) {
        final Programme programme = programs.get(position);
        Glide.with(holder.getOverlay().getContext()).load(programme.getImage()).into(holder.getOverlay());
        holder.getName().setText(programme.getTitle());

        final long startMillis = programme.getStartMillis();
        final long stopMillis = programme.getEndMillis();

        // A single clock reading serves both the on-air test and the progress value, so the two
        // agree within one bind.
        final long currentTime = System.currentTimeMillis();

        String timeString = programme.getTimeRange();


        // Home tiles return early: they never set the logo, progress, time or live marker, and
        // only itemView takes taps.
        if (homeMode) {
            // Each programme needs a non-null channel here, and the guide path below also reads it
            // for the logo.
            String channelName = programme.getChannel().getName();
            holder.getDetail().setText(channelName + " - " + timeString);
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ProgramAdapter.this.clickListener != null)
                        ProgramAdapter.this.clickListener.onProgramClick(programme, position);
                }
            };

            holder.itemView.setOnClickListener(clickListener);
            applyTileSize(holder.itemView, 1.7f);
            return;
        }

        Glide.with(holder.getLogo().getContext()).load(programme.getChannel().getOverlay()).into(holder.getLogo());
        int progress = computeProgress(programme, position, startMillis, stopMillis, currentTime);
        holder.getProgressBar().setProgress(progress);
        holder.getName().setText(programme.getTitle());

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProgramAdapter.this.clickListener != null)
                    ProgramAdapter.this.clickListener.onProgramClick(programme, position);
            }
        };

        // All four views share one listener, so a tap anywhere on the row reports the same
        // programme and the position captured at bind time.
        holder.itemView.setOnClickListener(clickListener);
        holder.getName().setOnClickListener(clickListener);
        holder.getLogo().setOnClickListener(clickListener);
        holder.getOverlay().setOnClickListener(clickListener);

        holder.getTime().setText(timeString);

        // Because holders are recycled, both branches set the colour and the marker visibility.
        // Otherwise a row reused from an on-air programme would keep its highlight and live
        // marker.
        if (!progressEnabled) {
            if (isAiring(programme, startMillis, stopMillis, currentTime)) {
                holder.getName().setTextColor(Color.parseColor("#ff756e"));
                holder.getLiveIndicator().setVisibility(View.VISIBLE);
            } else {
                holder.getName().setTextColor(Color.parseColor("#ffffff"));
                holder.getLiveIndicator().setVisibility(View.GONE);
            }
        }
    }

    // Sizes the tile to a share of the screen width with a 16:9 aspect ratio
    private void applyTileSize(View itemView, float itemsPerRow) {
        // The context comes from the item view, since this adapter keeps no Context of its own.
        WindowManager windowManager = (WindowManager) itemView.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // Example: on a 720-pixel display, 720 / 1.7 = 423.53, which gives a width of 423 and a
        // height of (int)(423.53 × 0.5625) = 238.
        itemView.getLayoutParams().height = (int) (((width / itemsPerRow)) * .5625);
        itemView.getLayoutParams().width = (int) (width / itemsPerRow);
    }

    private boolean isAiring(Programme programme, long startMillis, long stopMillis, long currentTime) {
        // Both ends count as on air. A 10:00–11:00 programme is airing at exactly 10:00:00.000 and
        // at exactly 11:00:00.000.
        if (startMillis <= currentTime && currentTime <= stopMillis) {
            return true;
        }

        return false;
    }

    private int computeProgress(Programme programme, int index, long startMillis, long stopMillis, long currentTime) {
        int percentComplete;
        // A programme on air gets its elapsed share. Any other programme gets the same share only
        // when progressEnabled is set, which is negative for programmes not yet started and above
        // 100 for finished ones. Otherwise progress is 0.
        if (isAiring(programme, startMillis, stopMillis, currentTime)) {
            percentComplete = percentElapsed(programme, startMillis, stopMillis, currentTime);
        } else if (progressEnabled) {
            percentComplete = percentElapsed(programme, startMillis, stopMillis, currentTime);
        } else {
            percentComplete = 0;
        }
        return percentComplete;
    }

    private int percentElapsed(Programme programme, long startMillis, long stopMillis, long currentTime) {

        // Example: start 10:00, stop 11:00 and now 10:15 give 15 / 60 × 100 = 25, while now 9:30
        // gives -50 and 11:30 gives 150. The divisor is a float, so equal start and stop do not
        // throw. The result becomes Infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        return (int) ((currentTime - startMillis) / (float) (stopMillis - startMillis) * 100);
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public Programme getItem(int position) {
        return programs.get(position);
    }

    /**
     * Does nothing if the comparator or the list is null. Collections.sort is stable, so
     * programmes whose channels compare equal keep their current relative order. An exception
     * thrown while sorting is printed and swallowed, and the redraw is skipped.
     */
    public void sortPrograms(final Comparator comparator) {
        this.comparator = comparator;

        if (comparator != null && programs != null) {
            try {
                // The raw comparator is passed where a Comparator<Channel> is expected. A
                // comparator built for another type therefore fails only when it is called, and
                // the catch below absorbs that.
                Collections.sort(programs, new ChannelOrderComparator(comparator));
                notifyDataSetChanged();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public interface OnProgramClickListener {
        public void onProgramClick(Programme programme, int position);
    }

    public class ProgramHolder extends RecyclerView.ViewHolder {

        private ImageView overlay;
        private TextView name;
        private ImageView logo;
        private TextView time;
        private ProgressBar progressBar;
        private final TextView detail;
        private View liveIndicator;

        /**
         * findViewById returns null for an id missing from the inflated layout, so each bind path
         * may touch only the views its layout holds.
         */
        public ProgramHolder(View view) {
            super(view);
            this.overlay = (ImageView) view.findViewById(R.id.ivProgramOverlay);
            this.name = (TextView) view.findViewById(R.id.tvProgramName);
            this.logo = (ImageView) view.findViewById(R.id.ivChannelLogo);
            this.time = (TextView) view.findViewById(R.id.tvProgramTime);
            this.progressBar = (ProgressBar) view.findViewById(R.id.pbProgram);
            this.detail = (TextView) view.findViewById(R.id.tvProgramDetail);
            this.liveIndicator = view.findViewById(R.id.live_indicator);
        }

        public ImageView getOverlay() {
            return overlay;
        }

        public TextView getName() {
            return name;
        }

        public ImageView getLogo() {
            return logo;
        }

        public TextView getTime() {
            return time;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getDetail() {
            return detail;
        }

        public View getLiveIndicator() {
            return liveIndicator;
        }
    }

    /**
     * Orders programmes only by their channels, using the delegate. With a null delegate every
     * pair compares equal, so a stable sort leaves the list as it was.
     */
    public static class ChannelOrderComparator implements Comparator {

        private final Comparator<Channel> delegate;

        ChannelOrderComparator(Comparator<Channel> delegate) {
            this.delegate = delegate;
        }


        @Override
        public int compare(Object lhs, Object rhs) {
            // Any element that is not a Programme throws ClassCastException here.
            return compareByChannel((Programme) lhs, (Programme) rhs);
        }


        public int compareByChannel(Programme lhs, Programme rhs) {
            if (delegate != null) {
                return delegate.compare(lhs.getChannel(), rhs.getChannel());
            }
            return 0;
        }
    }

}
