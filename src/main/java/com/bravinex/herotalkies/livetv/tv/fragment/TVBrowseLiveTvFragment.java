/*
 * Shows Live TV groups as stacked single-line rows of cards, each row holding either channels or
 * programmes depending on its mode. onActivityCreated sets up the outer adapter and listeners, and
 * the host must call addRow and appendRowItems only after that. Focus and clicks are passed back
 * through LiveTvListener only when the item type matches the row's mode. Focusing one of the last
 * four cards in a row that still has more, while the host is not loading, fires onModeChanged with
 * the row's mode and dateKey. A shared header presenter shows each row's title, an 'n / count'
 * counter and, for programme rows, a clock.
 */
package com.bravinex.herotalkies.livetv.tv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.livetv.tv.presenter.ChannelPresenter;
import com.bravinex.herotalkies.livetv.tv.presenter.ProgramPresenter;

import java.util.ArrayList;

public class TVBrowseLiveTvFragment extends RowsSupportFragment {
    /**
     * Card adapter of the most recently added row; addRow replaces it on each call, so it only
     * ever refers to the last row.
     */
    private ArrayObjectAdapter programsAdapter;

    /**
     * Outer adapter holding every ChannelGroupRow; created in onActivityCreated, so addRow and
     * appendRowItems depend on that having run, while clearRows tolerates it being null.
     */
    private ArrayObjectAdapter rowsAdapter;
    private LiveTvHeaderPresenter headerPresenter;

    // Interface for communication
    public interface LiveTvListener {
        void onChannelSelected(Channel channel);
        void onProgramSelected(Programme programme);
        /**
         * Used here as a load-more request: fired with the row's mode and dateKey when focus nears
         * the end of a row that still has more items.
         */
        void onModeChanged(boolean showingPrograms, String dateKey);
        void onChannelClicked(Channel channel);
        void onProgramClicked(Programme programme);
        /**
         * Checked before a load-more request so that no second request is made while one is in
         * progress.
         */
        boolean isLoading();
    }

    /**
     * Null until setListener is called; every callback site checks for null, so events are dropped
     * until then.
     */
    private LiveTvListener listener = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up the header presenter
        headerPresenter = new LiveTvHeaderPresenter();

        // Create the row presenter
        ListRowPresenter rowPresenter = new ListRowPresenter(0, false);
        // One header presenter is shared by all rows, and the selection listener also calls it
        // directly to refresh the counter.
        rowPresenter.setHeaderPresenter(headerPresenter);
        // Each group is a single horizontal line of cards.
        rowPresenter.setNumRows(1);
        rowPresenter.setSelectEffectEnabled(false);
        rowPresenter.setShadowEnabled(true);

        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                handleItemClick(itemViewHolder, item, rowViewHolder, (Row) row);
            }

            public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item,
                                        RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Clicks with no item, or in a row that isn't a ChannelGroupRow, are ignored.
                if (item == null || !(row instanceof ChannelGroupRow)) return;

                // An item whose type doesn't match the row's mode, such as a Channel in a
                // programme row, falls through both branches and is dropped.
                ChannelGroupRow channelGroupRow = (ChannelGroupRow) row;

                // Only handle items that match the row's current mode
                if (item instanceof Channel && !channelGroupRow.showingPrograms) {
                    Channel channel = (Channel) item;
                    if (listener != null) {
                        listener.onChannelClicked(channel);
                    }
                } else if (item instanceof Programme && channelGroupRow.showingPrograms) {
                    Programme program = (Programme) item;
                    if (listener != null) {
                        listener.onProgramClicked(program);
                    }
                }
            }
        });

        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {

                // Only rows built by addRow are handled; selection in any other row is ignored.
                if ((itemViewHolder != null)
                        &&(row instanceof ChannelGroupRow)) {

                    ChannelGroupRow channelGroupRow = (ChannelGroupRow) row;

                    ArrayObjectAdapter rowAdapter = ((ArrayObjectAdapter)channelGroupRow.getAdapter());
                    // Position within this row's own adapter, used both for the load-more check
                    // and for the header counter.
                    int position = rowAdapter.indexOf(item);

                    // Requests more when focus is within the last four items: with 20 items the
                    // threshold is 15, so positions 16 to 19 qualify; with 3 items the threshold
                    // is -2, so every position qualifies.
                    if (listener != null && !listener.isLoading() && channelGroupRow.hasMore && rowAdapter.size() > 0
                            && position > rowAdapter.size() - 5) {  // not loading and have more items
                        notifyListener(channelGroupRow.showingPrograms, channelGroupRow.dateKey);
                    }

                    // Update header
                    channelGroupRow.setSelectedIndex(position);
                    // Rebinding the row's header right after storing the index makes the 'n /
                    // count' subtitle follow the focused card.
                    if (headerPresenter!=null) headerPresenter.onBindViewHolder(((RowPresenter.ViewHolder) rowViewHolder).getHeaderViewHolder(), row);

                    // As with clicks, selection is forwarded only when the item type matches the
                    // row's mode.
                    if (listener != null) {
                        if (item instanceof Channel && !channelGroupRow.showingPrograms) {
                            Channel channel = (Channel) item;
                            listener.onChannelSelected(channel);
                        } else if (item instanceof Programme && channelGroupRow.showingPrograms){
                            Programme program = (Programme) item;
                            listener.onProgramSelected(program);
                        }
                    }
                }
            }
        });
    }

    /**
     * Forwards the row's mode and dateKey through onModeChanged; this is the only place that
     * callback is fired.
     */
    private void notifyListener(boolean showingPrograms, String dateKey) {
        if (listener != null) {
            listener.onModeChanged(showingPrograms, dateKey);
        }
    }

    /**
     * Removes every row but leaves programsAdapter pointing at the last row's adapter.
     */
    public void clearRows() {
        if (rowsAdapter != null) {
            rowsAdapter.clear();
        }
    }

    /**
     * A ListRow that also carries the data behind its cards and the paging state read by the
     * listeners and the header presenter.
     */
    public class ChannelGroupRow extends ListRow {
        /**
         * The lists passed to addRow are stored as references and appendRowItems adds to them, so
         * the caller's lists grow as well.
         */
        public ArrayList<Channel> channels;
        ArrayList<Programme> programs;
        /**
         * Decides which item type the row accepts for clicks and selection, and whether the header
         * shows the clock.
         */
        public boolean showingPrograms;
        public String title;
        /**
         * Shown after the slash in the header as given, e.g. index 4 and count "20" give "5 / 20".
         */
        public String count;
        /**
         * Gates load-more; appendRowItems overwrites it with each new page's value.
         */
        public boolean hasMore;
        public String dateKey;
        /**
         * Zero until the first selection in the row, so the header counter starts at 1.
         */
        private int selectedIndex;

        ChannelGroupRow(HeaderItem headerItem, ObjectAdapter adapter,
                        ArrayList<Channel> channels,ArrayList<Programme> programs, boolean showingPrograms,
                        String title, String count, boolean hasMore, String dateKey) {
            super(headerItem, adapter);
            this.channels = channels;
            this.programs = programs;
            this.showingPrograms = showingPrograms;
            this.title = title;
            this.count = count;
            this.hasMore = hasMore;
            this.dateKey = dateKey;
        }

        public void setSelectedIndex(int idx) {
            selectedIndex = idx;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    /**
     * Builds one row and appends it at the end of rowsAdapter; the card presenter is chosen from
     * showingPrograms, so a row never mixes channels and programmes.
     */
    public void addRow(ArrayList<Channel> channels, ArrayList<Programme> programs,
                       boolean showingPrograms, String title, String count,
                       boolean hasMore, String dateKey) {
        Presenter cardPresenter;
        if (showingPrograms) {
            cardPresenter = new ProgramPresenter(getActivity());
        } else {
            cardPresenter = new ChannelPresenter(getActivity());
        }

        // Repointed at the new row's adapter on each call.
        programsAdapter = new ArrayObjectAdapter(cardPresenter);
        ChannelGroupRow row = new ChannelGroupRow(new HeaderItem(title), programsAdapter,
                channels, programs, showingPrograms, title, count, hasMore, dateKey);

        // The row is added before its cards are filled; the adapter is filled in place, so the new
        // row still shows the items.
        rowsAdapter.add(row);

        if (programsAdapter != null) {
            programsAdapter.clear();
            // Only the list for the chosen mode is read and it must be non-null; the other list
            // may be null.
            if (showingPrograms) {
                for (Programme program : programs) {
                    programsAdapter.add(program);
                }
            } else {
                for (Channel channel : channels) {
                    programsAdapter.add(channel);
                }
            }
        }
    }


    /**
     * Adds a further page to an existing row and updates its hasMore and dateKey; rowsAdapter must
     * hold at least one row.
     */
    public void appendRowItems(ArrayList<Channel> channels ,ArrayList<Programme> programs,
                               boolean showingPrograms, boolean hasMore, String dateKey) {

        ChannelGroupRow row;
        // Row choice: when logged in with two or more rows, programmes go to row 0 and channels to
        // row 1; in every other case items go to row 0.
        if (HerotalkiesSdk.isLoggedIn()){
            if (rowsAdapter.size() > 1){

                if (showingPrograms) {
                    row = (ChannelGroupRow) rowsAdapter.get(0);
                } else {
                    row = (ChannelGroupRow) rowsAdapter.get(1);
                }

            } else {
                row = (ChannelGroupRow) rowsAdapter.get(0);
            }

        } else {
            row = (ChannelGroupRow) rowsAdapter.get(0);
        }

        ArrayObjectAdapter adapter = (ArrayObjectAdapter) row.getAdapter();

        // The row's backing list and its visible adapter receive the same items in the same order,
        // keeping the two in step.
        if (showingPrograms && programs != null) {
            row.programs.addAll(programs);
            if (null != adapter) {
                for (Programme program : programs) {
                    adapter.add(program);
                }
            }
        } else if (channels != null) {
            row.channels.addAll(channels);
            if (null != adapter) {
                for (Channel channel : channels) {
                    adapter.add(channel);
                }
            }
        }

        // Replaced even when no items were added, so the next load-more check uses the newest
        // values.
        row.hasMore = hasMore;
        row.dateKey = dateKey;
    }

    public void setListener(LiveTvListener listener) {
        this.listener = listener;
    }

    /**
     * Custom header presenter for displaying header of Live TV fragment
     */
    private class LiveTvHeaderPresenter extends RowHeaderPresenter {

        /**
         * Headers stay laid out even for a null item; onBindViewHolder decides visibility itself.
         */
        LiveTvHeaderPresenter() {
            super(0, false);
            setNullItemVisibilityGone(false);
        }

        @Override
        public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Uses a custom header layout whose title, subtitle and clock views are looked up once
            // and kept in the holder.
            View root = inflater.inflate(R.layout.tv_browse_livetv_fragment_header, parent, false);

            HeaderViewHolder headerViewHolder = new HeaderViewHolder(root);

            LinearLayout llHomeListHeader = (LinearLayout) root.findViewById(R.id.llHomeListHeader);
            llHomeListHeader.setPadding(0, 0,0, 0);

            headerViewHolder.titleView = (TextView) root.findViewById(R.id.textView);
            headerViewHolder.subtitleView = (TextView) root.findViewById(R.id.textView2);
            headerViewHolder.alpha = 0.5f;
            headerViewHolder.clockView = (TextView) root.findViewById(R.id.clock);
            // Text starts blank until the first bind.
            headerViewHolder.titleView.setText("");
            headerViewHolder.subtitleView.setText("");
            return headerViewHolder;
        }

        private class HeaderViewHolder extends RowHeaderPresenter.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView clockView;
            float alpha;

            HeaderViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
            // Expects holders created by onCreateViewHolder above.
            HeaderViewHolder holder = (HeaderViewHolder) vh;

            if (item != null) {
                if (item instanceof ChannelGroupRow) {

                    ChannelGroupRow selectedRow = (ChannelGroupRow) item;

                    // Title, counter and content description are written only when the row has a
                    // title; otherwise the previous text stays.
                    if (selectedRow.title != null) {
                        holder.titleView.setText(selectedRow.title);
                        holder.subtitleView.setText((selectedRow.getSelectedIndex()+1) + " / " + selectedRow.count);
                        holder.view.setContentDescription(selectedRow.title);
                    }

                    holder.view.setVisibility(View.VISIBLE);

                    // The clock is shown only for programme rows.
                    if (selectedRow.showingPrograms) {
                        holder.clockView.setVisibility(View.VISIBLE);
                    } else {
                        holder.clockView.setVisibility(View.GONE);
                    }

                } else {
                    holder.view.setVisibility(View.GONE);
                }
            } else {
                holder.view.setVisibility(View.GONE);
            }
        }

        /**
         * Does nothing, so bound text stays until the next bind.
         */
        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

        }

    }
}
