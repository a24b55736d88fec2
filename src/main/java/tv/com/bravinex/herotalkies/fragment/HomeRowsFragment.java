/*
 * Shows one horizontal row of Movie tiles in a leanback rows fragment, under a header with the
 * title and a "current position / total" counter. onActivityCreated builds the row presenter and
 * the outer adapter and wires the click and selection listeners. showItems then replaces the row
 * with a fresh one, and appendItems adds later pages to it. On each selection the row's stored
 * position is updated, the header is rebound and, near the end of the row, the RowListener is
 * asked for another page. The title must be set before showItems, because the HeaderItem copies it
 * at that moment.
 */
package tv.com.bravinex.herotalkies.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.BaseOnItemViewSelectedListener;
import android.support.v17.leanback.widget.FocusHighlight;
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
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Movie;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.presenter.HomeTilePresenter;

public class HomeRowsFragment extends RowsSupportFragment {
    /**
     * rowsAdapter only ever holds the single IndexedListRow; itemsAdapter holds that row's Movie
     * tiles and is replaced by a new instance on every showItems call.
     */
    private ArrayObjectAdapter rowsAdapter, itemsAdapter;
    private HeaderPresenter headerPresenter;

    private RowListener listener = null;
    /**
     * Paging stays off until setHasMore(true) is called, because the selection listener checks
     * this flag before calling loadMore.
     */
    private boolean hasMore = false;
    /**
     * title is read both when the HeaderItem is built and on every header bind; total is printed
     * after the slash exactly as given.
     */
    private String title, total;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Converts 50dp to pixels for the current display density before it is used as the row
        // alignment offset.
        setAlignment((int) DisplayUtils.dpToPx(50, getActivity()));

        headerPresenter = new HeaderPresenter();
        // No zoom on focused tiles and no dimming of unfocused rows; each ListRow lays out its
        // tiles in one line.
        ListRowPresenter lrp = new ListRowPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false);
        lrp.setHeaderPresenter(headerPresenter);
        lrp.setNumRows(1);
        lrp.setSelectEffectEnabled(false);
        lrp.setShadowEnabled(true);
        rowsAdapter = new ArrayObjectAdapter(lrp);
        setAdapter(rowsAdapter);

        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                // Only non-null Movie items reach the listener; clicks on any other item type are
                // dropped.
                notifyItemClicked(itemViewHolder, item, rowViewHolder, ((Row) row));
            }

            public void notifyItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                          RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item != null) {
                    if (item instanceof Movie) {
                        final Movie t = (Movie) item;
                        if (listener != null) listener.onItemClicked2(t);
                    }
                }
            }
        });

        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {
                if (itemViewHolder != null) {
                    if (item instanceof Movie) {
                        final Movie t = (Movie) item;

                        // The same index drives both the paging check below and the header
                        // counter.
                        int position = itemsAdapter.indexOf(item);
                        // request the next page when the selection nears the end of the row
                        if (listener != null && !listener.isLoadingMore() && hasMore && itemsAdapter.size() > 0) {
                            // The next page is requested when the selection enters the last four
                            // items. With 20 items, positions 16 to 19 trigger it. The call only
                            // happens while isLoadingMore() returns false, hasMore is true and the
                            // row is not empty.
                            if (position > itemsAdapter.size() - 5) {
                                loadMore();
                            }
                        }

                        // Storing the index on the row and rebinding the header directly refreshes
                        // the counter without notifying the adapter; selecting index 4 with total
                        // "20" shows "5 / 20".
                        if (row instanceof IndexedListRow) {
                            ((IndexedListRow) row).setPosition(position);
                            if (headerPresenter != null) {
                                headerPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), row);
                            }
                        }
                        // The listener hears about the selection only after the paging check and
                        // the header refresh have run.
                        if (listener != null) listener.onItemSelected2(t);
                    }
                }
            }
        });
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void loadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * Clearing rowsAdapter and building a new presenter, adapter and row discards the previous row
     * and its stored position, so the counter starts again at "1 / total".
     */
    public void showItems(ArrayList<Movie> list) {
        rowsAdapter.clear();

        HomeTilePresenter channelTilePresenter = new HomeTilePresenter(getActivity());
        itemsAdapter = new ArrayObjectAdapter(channelTilePresenter);

        HeaderItem headerItem = new HeaderItem(title);
        IndexedListRow myRow = new IndexedListRow(headerItem, itemsAdapter);
        rowsAdapter.add(myRow);

        if (itemsAdapter != null) {
            itemsAdapter.clear();
            for (Movie ch : list) {
                itemsAdapter.add(ch);
            }
        }
    }

    /**
     * Adds a further page to the current row in order; before the first showItems call
     * itemsAdapter is still null and the list is ignored.
     */
    public void appendItems(ArrayList<Movie> list) {
        if (itemsAdapter != null) {
            for (Movie ch : list) {
                itemsAdapter.add(ch);
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    /**
     * isLoadingMore is checked before each onLoadMore call, so the implementation must return true
     * while a page is being fetched; otherwise every move among the last four tiles requests
     * another page.
     */
    public interface RowListener {
        void onItemSelected2(Movie item);

        void onItemClicked2(Movie item);

        void onLoadMore();

        boolean isLoadingMore();
    }

    /**
     * position starts at 0, so the header reads "1 / total" until the first selection updates it.
     */
    public class IndexedListRow extends ListRow {
        private int position;

        IndexedListRow(HeaderItem header, ObjectAdapter adapter) {
            super(header, adapter);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

    }

    private class HeaderPresenter extends RowHeaderPresenter {
        private class HeaderViewHolder extends RowHeaderPresenter.ViewHolder {
            TextView titleView;
            TextView countView;

            float alpha;

            HeaderViewHolder(View view) {
                super(view);
            }
        }

        HeaderPresenter() {
            super(FocusHighlight.ZOOM_FACTOR_NONE, false);
            setNullItemVisibilityGone(false);
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The header layout supplies two text views: the first takes the title, the second the
            // counter.
            View view = inflater.inflate(R.layout.tv_home_list_header, parent, false);

            HeaderViewHolder vh = new HeaderViewHolder(view);
            vh.titleView = (TextView) view.findViewById(R.id.textView);
            vh.countView = (TextView) view.findViewById(R.id.textView2);
            vh.alpha = 0.5f;
            vh.titleView.setText("");
            vh.countView.setText("");
            return vh;
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            HeaderPresenter.HeaderViewHolder vh = (HeaderPresenter.HeaderViewHolder) viewHolder;

            // Only an IndexedListRow gets a visible header; a null item or any other row hides it.
            // When title is null the view is still shown, but its text is left as it was.
            if (item != null) {
                if (item instanceof IndexedListRow) {
                    IndexedListRow currentRow = ((IndexedListRow) item);
                    if (title != null) {
                        vh.titleView.setText(title);
                        vh.countView.setText((currentRow.getPosition() + 1) + " / " + total);
                        vh.view.setContentDescription(title);
                    }
                    vh.view.setVisibility(View.VISIBLE);
                } else {
                    vh.view.setVisibility(View.GONE);
                }
            } else {
                vh.view.setVisibility(View.GONE);
            }

        }

        /**
         * Overridden with an empty body, so the base presenter's unbind step does not run.
         */
        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder vh) {
        }
    }
}
