/*
 * Shows a single horizontal strip of day items with no header, used to pick a date.
 * onActivityCreated builds the row, and setDays later replaces it with a fresh row holding the
 * given days and focuses the first one. Focusing a day marks it selected in the shared
 * DayListPresenter, stores its index in the row and reports the day and index to DaylistListener;
 * clicks do nothing. getSelectedDay reads the selection back from the presenter.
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
import android.support.v17.leanback.widget.RowPresenter;

import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.data.DateItem;
import com.bravinex.herotalkies.livetv.tv.presenter.DayListPresenter;

public class TVDaylistFragment extends RowsSupportFragment {
    /**
     * Replaced by setDays with a new adapter, so any reference taken earlier points to the old
     * row's adapter.
     */
    private ArrayObjectAdapter daysAdapter;

    private ArrayObjectAdapter rowsAdapter;
    /**
     * Shared by every day adapter created here, and the source that getSelectedDay reads from.
     */
    private DayListPresenter dayPresenter;

    // Interface for communication
    public interface DaylistListener {
        void onDaySelected(DateItem day, int position);
    }

    private DaylistListener listener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int topPadding = (int) DisplayUtils.dpToPx(10.0F, getActivity());
        setAlignment(topPadding);

        ListRowPresenter rowPresenter = new ListRowPresenter(0, false);
        // No header presenter, so the row shows only the day cards.
        rowPresenter.setHeaderPresenter(null);
        rowPresenter.setNumRows(1);
        rowPresenter.setSelectEffectEnabled(false);
        rowPresenter.setShadowEnabled(true);
        rowPresenter.enableChildRoundedCorners(false);

        rowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(rowsAdapter);

        dayPresenter = new DayListPresenter(getActivity());

        daysAdapter = new ArrayObjectAdapter(dayPresenter);
        DaylistRow row = new DaylistRow(new HeaderItem(""), daysAdapter);

        rowsAdapter.add(row);

        // Set up selection listener
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {

                if ((itemViewHolder != null)
                        &&(item instanceof DateItem)) {
                    DateItem dayItem = (DateItem) item;
                    int position = daysAdapter.indexOf(item);
                    // Focus alone selects a day; the click listener below is empty.
                    dayPresenter.setSelectedDay(dayItem);
                    if (row instanceof DaylistRow) {
                        DaylistRow selectedRow = (DaylistRow) row;
                        selectedRow.setSelectedIndex(position);
                    }

                    if (listener != null) {
                        // Position is the index in daysAdapter, e.g. 0 for the first day.
                        listener.onDaySelected(dayItem,position);
                    }
                }
            }
        });

        // Clicks do nothing.
        setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Object row) {

            }
        });
    }

    /**
     * Removes all days and clears the presenter's selected day; the row itself stays in
     * rowsAdapter.
     */
    public void clearSelection() {
        if (null != daysAdapter) {
            int size = daysAdapter.size();
            daysAdapter.clear();
            daysAdapter.notifyArrayItemRangeChanged(0,size);
            dayPresenter.setSelectedDay(null);
        }
    }

    /**
     * Requires onActivityCreated to have run and days to hold at least one item, since item 0 is
     * read after filling.
     */
    public void setDays(DateItem[] days) {
        // The old row is dropped and a new row with a new adapter takes its place.
        rowsAdapter.clear();
        daysAdapter = new ArrayObjectAdapter(dayPresenter);
        DaylistRow row = new DaylistRow(new HeaderItem(""), daysAdapter);
        rowsAdapter.add(row);

        for (int i = 0; i < days.length; i++) {
            daysAdapter.add(days[i]);
        }
        ListRowPresenter.SelectItemViewHolderTask viewHolderTask = new ListRowPresenter.SelectItemViewHolderTask(0);
        viewHolderTask.setSmoothScroll(false);

        // Set the selected position
        setSelectedPosition(0, true ,viewHolderTask);
        dayPresenter.setSelectedDay((DateItem) daysAdapter.get(0));

        // Rebinding item 0 lets its card show the selected state just set on the presenter.
        daysAdapter.notifyItemRangeChanged(0,1);
    }

    // Get current selected day
    public DateItem getSelectedDay() {
        // Null before onActivityCreated or after clearSelection.
        return dayPresenter != null ? dayPresenter.getSelectedDay() : null;
    }

    // Row class to store day selection state
    public class DaylistRow extends ListRow {
        private int selectedIndex;

        DaylistRow(HeaderItem headerItem, ObjectAdapter adapter) {
            super(headerItem, adapter);
        }

        public void setSelectedIndex(int idx) {
            selectedIndex = idx;
        }
    }

    // Set the listener
    public void setListener(DaylistListener listener) {
        this.listener = listener;
    }
}
