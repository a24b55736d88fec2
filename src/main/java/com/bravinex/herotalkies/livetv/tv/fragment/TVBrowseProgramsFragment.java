/*
 * Shows one channel's schedule as a single horizontal row of programme cards, with a header giving
 * the section name and a 'position / date' counter. onActivityCreated builds the row and its
 * adapter once; the host then fills it with setPrograms, sets the date text and the load-more
 * flag, and may call scrollToCurrentProgram. Focusing a card near the end asks the host for more
 * through onLoadMore when load-more is enabled and nothing is loading. Clicks are passed back
 * together with the fragment itself. The header presenter reads dateText and channelInfo from the
 * fragment each time it binds.
 */
package com.bravinex.herotalkies.livetv.tv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewClickedListener;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model2.Programme;

import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.livetv.tv.presenter.ProgramPresenter;

import java.util.ArrayList;

public class TVBrowseProgramsFragment extends RowsSupportFragment {
    /**
     * Card adapter of the only row, created in onActivityCreated; getPrograms and
     * scrollToCurrentProgram need it to exist, while setPrograms and clearPrograms check for null.
     */
    private ArrayObjectAdapter programsAdapter;

    private ArrayObjectAdapter rowsAdapter;
    private ProgramsHeaderPresenter headerPresenter;
    /**
     * Read only when the header binds, so a change appears after the next selection rebinds it.
     */
    private String dateText;



    public interface ProgramsListener {
        void onProgramClicked(Programme program, TVBrowseProgramsFragment fragment);
        void onLoadMore();
        /**
         * Consulted before onLoadMore so that requests don't stack up while a page is loading.
         */
        boolean isLoading();
    }

    private ProgramsListener listener;
    /**
     * Supplies the header title; while null, the title is left as it was.
     */
    private Category channelInfo;
    /**
     * Off by default; the host must enable it before focus can trigger onLoadMore.
     */
    private boolean loadMoreEnabled = false;

    /**
     * Load-more trigger distance: focus must be past size - 5, which means on one of the last four
     * cards.
     */
    private final int pageSize = 5;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 10 dp converted to pixels for the row alignment offset.
        int topPadding = (int) DisplayUtils.dpToPx(10.0F, getActivity());
        setAlignment(topPadding);

        // Set up the header presenter
        headerPresenter = new ProgramsHeaderPresenter();

        // Create the row presenter
        ListRowPresenter rowPresenter = new ListRowPresenter(0, false);
        rowPresenter.setHeaderPresenter(headerPresenter);
        rowPresenter.setNumRows(1);
        rowPresenter.setSelectEffectEnabled(false);
        rowPresenter.setShadowEnabled(true);

        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);

        ProgramPresenter cardPresenter = new ProgramPresenter(getActivity(),true);

        programsAdapter = new ArrayObjectAdapter(cardPresenter);
        // Empty header title; the header presenter writes the text on bind.
        ProgramRow row = new ProgramRow(new HeaderItem(""), programsAdapter);

        rowsAdapter.add(row);

        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {

                if ((itemViewHolder != null)
                        &&(item instanceof Programme)) {
                    // Index in the single adapter, e.g. with 12 programmes the threshold is 7, so
                    // positions 8 to 11 request more.
                    int position = programsAdapter.indexOf(item);

                    if (listener != null && !listener.isLoading() && loadMoreEnabled && programsAdapter.size() > 0
                            && position > programsAdapter.size() - pageSize) {  // not loading and have more items
                        requestMore();
                    }

                    // Update header
                    if (row instanceof ProgramRow) {
                        ProgramRow selectedRow = (ProgramRow) row;
                        selectedRow.setSelectedIndex(position);

                        // Rebinding the header with the updated index refreshes the counter, e.g.
                        // index 2 and date text "Mon" give "3 / Mon".
                        if (headerPresenter!=null) headerPresenter.onBindViewHolder(((RowPresenter.ViewHolder) rowViewHolder).getHeaderViewHolder(), row);
                    }
                }
            }
        });

        // Set up click listener for individual programs
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Object row) {
                Programme program = (Programme) item;
                // The fragment passes itself along with the programme.
                if (item != null && listener != null) {
                    listener.onProgramClicked(program, TVBrowseProgramsFragment.this);
                }
            }
        });
    }

    public void setDateText(String date) {
        this.dateText = date;
    }

    /**
     * Scroll to the currently airing program based on current time
     */
    public void scrollToCurrentProgram() {
        // Picks the first programme whose start-to-end range contains the current time, with both
        // ends inclusive; at exactly 11:00, given slots 10:00-11:00 and 11:00-12:00, the earlier
        // slot wins. If none match, the selection is left unchanged.
        int programsCount = programsAdapter.size();
        for (int i = 0; i < programsCount; i++) {
            Programme program = (Programme) programsAdapter.get(i);
            long currentTime = System.currentTimeMillis();

            long startTime = program.getStartMillis();
            long endTime = program.getEndMillis();

            if (startTime <= currentTime && currentTime <= endTime) {
                ListRowPresenter.SelectItemViewHolderTask viewHolderTask = new ListRowPresenter.SelectItemViewHolderTask(i);
                viewHolderTask.setSmoothScroll(false);
                // Row 0 is the only row; the task moves focus to card i without animation.
                setSelectedPosition(0, false, viewHolderTask);
                break;
            }
        }
    }

    /**
     * Set whether load more is enabled
     *
     * @param enabled Whether more items can be loaded
     */
    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    /**
     * Empties the cards but keeps the adapter and row, so setPrograms can refill them.
     */
    public void clearPrograms() {
        if (programsAdapter != null) {
            programsAdapter.clear();
        }
    }

    /**
     * Holds the focused card index for the header counter; it is 0 until the first selection.
     */
    public class ProgramRow extends ListRow {
        private int selectedIndex;

        ProgramRow(HeaderItem headerItem, ObjectAdapter adapter) {
            super(headerItem, adapter);
        }

        public void setSelectedIndex(int idx) {
            selectedIndex = idx;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    /**
     * Replaces all cards with the given list in order; programs must be non-null. Does nothing if
     * called before onActivityCreated.
     */
    public void setPrograms(ArrayList<Programme> programs) {
        if (null != programsAdapter) {
            programsAdapter.clear();
            for (Programme program : programs) {
                programsAdapter.add(program);
            }
        }
    }

    private void requestMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * Returns a new list copied from the adapter, so changing the list doesn't change the cards.
     */
    public ArrayList<Programme> getPrograms() {
        ArrayList<Programme> programs = new ArrayList<>();
        int size = programsAdapter.size();
        for (int i = 0; i < size; i++) {
            Programme program = (Programme) programsAdapter.get(i);
            programs.add(program);
        }
        return programs;
    }

    public void setListener(ProgramsListener listener) {
        this.listener = listener;
    }

    private class ProgramsHeaderPresenter extends RowHeaderPresenter {

        ProgramsHeaderPresenter() {
            super(0, false);
            // A null item hides the header, and onBindViewHolder also hides it for null or
            // non-ProgramRow items.
            setNullItemVisibilityGone(true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Title and subtitle come from the shared home list header layout, with their padding
            // adjusted.
            View root = inflater.inflate(R.layout.tv_home_list_header, parent, false);

            ProgramsHeaderViewHolder headerViewHolder = new ProgramsHeaderViewHolder(root);
            headerViewHolder.titleView = (TextView) root.findViewById(R.id.textView);
            headerViewHolder.titleView.setPadding(0,0,0,0);
            headerViewHolder.subtitleView = (TextView) root.findViewById(R.id.textView2);
            headerViewHolder.subtitleView .setPadding(0,10,10,0);
            headerViewHolder.titleView.setVisibility(View.VISIBLE);
            headerViewHolder.subtitleView.setVisibility(View.VISIBLE);


            return headerViewHolder;
        }

        private class ProgramsHeaderViewHolder extends ViewHolder {
            TextView titleView;
            TextView subtitleView;

            ProgramsHeaderViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
            ProgramsHeaderViewHolder holder = (ProgramsHeaderViewHolder) vh;

            if (null != item) {
                if (item instanceof ProgramRow) {
                    // Update header with channel info and current position
                    ProgramRow selectedRow = (ProgramRow) item;

                    if (channelInfo != null)  {
                        holder.titleView.setText(channelInfo.getSection());
                        holder.view.setContentDescription(channelInfo.getSection());
                    }
                    // Always rewritten, even when channelInfo is null.
                    holder.subtitleView.setText((selectedRow.getSelectedIndex() + 1) + " / " + dateText);
                    holder.view.setVisibility(View.VISIBLE);
                } else {
                    holder.view.setVisibility(View.GONE);
                }
            } else {
                holder.view.setVisibility(View.GONE);
            }
        }

        /**
         * Overridden with an empty body, so the header's look doesn't follow the row's select
         * level.
         */
        @Override
        protected void onSelectLevelChanged(ViewHolder vh) {
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

        }

    }
}
