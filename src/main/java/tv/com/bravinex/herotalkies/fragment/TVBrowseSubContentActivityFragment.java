/*
 * Shows one horizontal row of movie tiles under a header with the category's section name and a
 * "position / total" counter. Selecting a tile stores its index in the row, rebinds the header so
 * the counter follows the selection, may ask the listener for the next page, and then reports the
 * tile. Clicks go straight to the listener. The host supplies the category, total and has-more
 * flag through setters and pushes tiles with replaceItems or appendItems. Those calls take effect
 * only after onActivityCreated, because that is where the item adapter is built.
 */
package tv.com.bravinex.herotalkies.fragment;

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

import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Category;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.presenter.MovieTilePresenter;

public class TVBrowseSubContentActivityFragment extends RowsSupportFragment {

    /**
     * Holds the single PageRow; itemAdapter holds the tiles shown in it.
     */
    private ArrayObjectAdapter rowAdapter;
    private ArrayObjectAdapter itemAdapter;
    private Category category;
    /**
     * Shown as-is after the slash in the header counter, so any text the host passes appears
     * unchanged.
     */
    private String totalPages;
    private boolean hasMore = false;
    private PageHeaderPresenter headerPresenter;
    /**
     * Number of tail positions that trigger loading: with 20 tiles, selecting positions 16 to 19
     * (position > 15) requests more.
     */
    private final int loadMoreThreshold = 5;
    private ContentListener contentListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the row at a fixed 50 dp alignment offset, converted to pixels for this device.
        setAlignment((int) DisplayUtils.dpToPx(50, getActivity()));
        headerPresenter = new PageHeaderPresenter();
        ListRowPresenter listRowPresenter = new ListRowPresenter(0, false);
        listRowPresenter.setHeaderPresenter(headerPresenter);
        // One line of tiles; the header counter assumes a single row of indices.
        listRowPresenter.setNumRows(1);
        this.setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                if (itemViewHolder == null || !(item instanceof Movie2)) {
                    return;
                }
                Movie2 section = (Movie2) item;
                // This is the tile's position in the adapter, used both for the load-more check
                // and for the header counter.
                int position = itemAdapter.indexOf(item);
                // Request the next page when the selection nears the end of the row
                if (contentListener != null && !contentListener.isLoading()
                        && hasMore && itemAdapter.size() > 0) {
                    // The isLoading guard above is what stops every tail selection from firing
                    // another request; the listener must report true while a page is in flight.
                    if (position > itemAdapter.size() - loadMoreThreshold) {
                        requestMoreItems();
                    }
                }
                if (row instanceof PageRow) {
                    ((PageRow) row).setPageIndex(position);
                    if (headerPresenter != null) {
                        headerPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), row);
                    }
                }
                if (contentListener != null) {
                    contentListener.onContentSelected(section);
                }
            }
        });
        this.setOnItemViewClickedListener(new BaseOnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
                Movie2 page = (Movie2) item;
                if(item!=null && contentListener != null) {
                    contentListener.onContentClicked(page);
                }
            }
        });
        // Selected tiles are not dimmed or highlighted by the row presenter; only shadows are
        // drawn.
        listRowPresenter.setSelectEffectEnabled(false);
        listRowPresenter.setShadowEnabled(true);
        rowAdapter = new ArrayObjectAdapter(listRowPresenter);
        this.setAdapter(rowAdapter);
        MovieTilePresenter presenter = new MovieTilePresenter(getActivity());
        itemAdapter = new ArrayObjectAdapter(presenter);

        // Empty title; PageHeaderPresenter writes the category section into the header instead of
        // this text.
        HeaderItem header = new HeaderItem("");
        rowAdapter.add(new PageRow(header, itemAdapter));
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * A ListRow that also carries the selected tile index, so the header presenter can read it
     * when bound.
     */
    public class PageRow extends ListRow {
        PageRow(HeaderItem header, ObjectAdapter adapter) {
            super(header, adapter);
        }

        private int pageIndex;

        public void setPageIndex(int index) {
            pageIndex = index;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }

    private class PageHeaderPresenter extends RowHeaderPresenter {
        PageHeaderPresenter() {
            super(0, false);
            // A row with no header item gets a GONE header rather than an empty one.
            this.setNullItemVisibilityGone(true);
        }

        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View view = li.inflate(R.layout.tv_browse_sub_content_header, parent, false);
            PageHeaderViewHolder holder = new PageHeaderViewHolder(view);
            holder.titleView = (TextView) view.findViewById(R.id.textView);
            // Padding is in raw pixels, not dp, so its visual size varies with screen density.
            holder.titleView.setPadding(0, 10, 100, 0);
            holder.countView = (TextView) view.findViewById(R.id.textView2);
            holder.countView.setPadding(0, 10, 10, 0);
            // Both texts start empty and are filled only when bound to a PageRow with a category
            // set.
            holder.titleView.setText("");
            holder.countView.setText("");
            return holder;
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            PageHeaderViewHolder vh = (PageHeaderViewHolder) viewHolder;
            if (item != null) {
                if (item instanceof PageRow) {
                    PageRow pageRow = (PageRow) item;
                    if (category != null) {
                        vh.titleView.setText(category.getSection());
                        // The index is zero-based, so selecting position 4 with totalPages "20"
                        // shows "5 / 20".
                        vh.countView.setText((pageRow.getPageIndex() + 1) + " / " + totalPages);
                        vh.view.setContentDescription(category.getSection());
                    }
                    // When category is null the header is still made visible, but it keeps
                    // whatever text it already had.
                    vh.view.setVisibility(View.VISIBLE);
                } else {
                    vh.view.setVisibility(View.GONE);
                }
            } else {
                vh.view.setVisibility(View.GONE);
            }
        }

        /**
         * Empty bodies replace the base class's unbind and select-level handling, so nothing is
         * cleared on unbind and the header look does not change with selection level; the next
         * bind overwrites the texts.
         */
        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

        }

        @Override
        protected void onSelectLevelChanged(ViewHolder viewHolder) {

        }

        private class PageHeaderViewHolder extends RowHeaderPresenter.ViewHolder {
            TextView titleView;
            TextView countView;

            PageHeaderViewHolder(View view) {
                super(view);
            }
        }
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * The null check makes this a no-op if it is called before onActivityCreated has built the
     * adapter.
     */
    public void clearItems() {
        if (itemAdapter != null) {
            itemAdapter.clear();
        }
    }

    /**
     * Clears the row, then adds the items in list order, so adapter positions match list indices.
     */
    public void replaceItems(ArrayList<Movie2> items) {
        if (itemAdapter != null) {
            itemAdapter.clear();
            for (Movie2 item : items) {
                itemAdapter.add(item);
            }
        }
    }

    /**
     * New tiles go after the existing ones, so earlier positions and counter values stay the same.
     */
    public void appendItems(ArrayList<Movie2> items) {
        if (itemAdapter != null) {
            for (Movie2 item : items) {
                itemAdapter.add(item);
            }
        }
    }

    private void requestMoreItems() {
        if (contentListener != null) {
            contentListener.onLoadMore();
        }
    }

    /**
     * Host callbacks. isLoading is read on every selection to decide whether onLoadMore may be
     * called.
     */
    public interface ContentListener {
        void onContentSelected(Movie2 section);

        void onContentClicked(Movie2 section);

        void onLoadMore();

        boolean isLoading();
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }
}
