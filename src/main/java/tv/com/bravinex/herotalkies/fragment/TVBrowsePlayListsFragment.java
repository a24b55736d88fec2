/*
 * Shows playlists in single-line leanback rows, where each PlaylistRow holds its own item adapter,
 * paging state and header text. A host sets a PlaylistListener, and item clicks and focus changes
 * are forwarded to it. When focus nears the end of a row that has more data, the fragment asks the
 * listener to load more, and the host is expected to answer with appendItems. addRow and
 * appendItems use rowsAdapter, which is created in onActivityCreated, so they must run after it.
 * Rows must also be added before items are appended to them. The custom header shows the row title
 * and the focused position as "n / count".
 */
package tv.com.bravinex.herotalkies.fragment;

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
import base.com.bravinex.herotalkies.model.Playlist;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.presenter.PrivatePlaylistPresenter;
import tv.com.bravinex.herotalkies.presenter.PublicPlaylistPresenter;

public class TVBrowsePlayListsFragment extends RowsSupportFragment {

    /**
     * Holds the PlaylistRow objects in the order addRow was called, and appendItems relies on that
     * order.
     */
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Replaced on every addRow call, so it always refers to the adapter of the most recently added
     * row.
     */
    private ArrayObjectAdapter itemsAdapter;

    private PlaylistHeaderPresenter headerPresenter;

    private PlaylistListener listener = null;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Converts 50 dp to pixels for the row alignment offset.
        setAlignment((int) DisplayUtils.dpToPx(50.0F, getActivity()));

        headerPresenter = new PlaylistHeaderPresenter();

        // Zoom factor 0 with no focus dimmer, one line of items per row, and no select dimming.
        ListRowPresenter rowPresenter = new ListRowPresenter(0, false);
        rowPresenter.setHeaderPresenter(headerPresenter);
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
                // Only Playlist items are forwarded, and clicks are dropped while no listener is
                // set.
                if (item != null && item instanceof Playlist) {
                    Playlist playlist = (Playlist) item;
                    if (listener != null) {
                        listener.onPlaylistClicked(playlist);
                    }
                }
            }
        });

        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object rowObject) {
                // Paging, the header update and the focus callback apply only to Playlist items
                // inside a PlaylistRow.
                if (itemViewHolder != null && item instanceof Playlist && rowObject instanceof PlaylistRow) {

                    PlaylistRow row = (PlaylistRow) rowObject;
                    ArrayObjectAdapter arrayAdapter = (ArrayObjectAdapter) row.getAdapter();
                    Playlist playlist = (Playlist) item;
                    int selectedIndex = arrayAdapter.indexOf(item);

                    // load the next page when the selection nears the end of the row
                    if (listener != null && !listener.isLoading()) {
                        // Loads when the selection is within the last four items. With 20 items,
                        // indexes 16 to 19 pass the check (greater than 15). The isLoading check
                        // stops repeated requests while one is pending, and hasMore false stops
                        // paging for that row.
                        if (row.hasMore && arrayAdapter.size() > 0 && selectedIndex > (arrayAdapter.size() - 5)) {
                            requestLoad(row.primary, row.requestTag);
                        }
                    }

                    if (rowObject instanceof PlaylistRow) {
                        PlaylistRow playlistRow = (PlaylistRow) rowObject;
                        // The index is stored before the header is rebound, so the count shows the
                        // new position.
                        playlistRow.setSelectedIndex(selectedIndex);

                        if (headerPresenter != null)
                            headerPresenter.onBindViewHolder(rowViewHolder.getHeaderViewHolder(), rowObject);

                        if (listener != null) {
                            listener.onPlaylistFocused(playlist, playlistRow.primary);
                        }
                    }
                }
            }
        });
    }

    private void requestLoad(boolean primary, String requestTag) {
        if (listener != null)
            listener.onLoadRequested(primary, requestTag);
    }

    public interface PlaylistListener {
        void onPlaylistClicked(Playlist playlist);

        void onPlaylistFocused(Playlist playlist, boolean primary);

        void onLoadRequested(boolean primary, String requestTag);

        boolean isLoading();
    }

    public void clearRows() {
        if (rowsAdapter != null) {
            rowsAdapter.clear();
        }
    }

    public void addRow(ArrayList<Playlist> items, boolean primary, String title, String countLabel, boolean hasMore, String requestTag) {
        // Primary rows use the private playlist card presenter and the others use the public one.
        Presenter privatePresenter = (primary) ? new PrivatePlaylistPresenter(getActivity()) : new PublicPlaylistPresenter(getActivity());
        itemsAdapter = new ArrayObjectAdapter(privatePresenter);
        // The row keeps a reference to the caller's list, and appendItems later adds to that same
        // list.
        PlaylistRow row = new PlaylistRow(new HeaderItem(title), itemsAdapter, items, primary, title, countLabel, hasMore, requestTag);
        rowsAdapter.add(row);

        if (itemsAdapter != null) {
            // The adapter was just created, so clear has nothing to remove. Each playlist is then
            // copied in order.
            itemsAdapter.clear();
            for (Playlist playlist : items) {
                itemsAdapter.add(playlist);
            }
        }
    }

    public void appendItems(ArrayList<Playlist> items, boolean primary, boolean hasMore, String requestTag) {
        PlaylistRow row;
        // When logged in with two or more rows, primary appends go to row 0 and the rest to row 1.
        // Otherwise row 0 is used whatever primary says, for example a logged-out user with a
        // single public row.
        if (HerotalkiesSdk.isLoggedIn()) {
            if (rowsAdapter.size() > 1) {
                if (primary)
                    row = (PlaylistRow) rowsAdapter.get(0);
                else
                    row = (PlaylistRow) rowsAdapter.get(1);
            } else {
                row = (PlaylistRow) rowsAdapter.get(0);
            }
        } else {
            row = (PlaylistRow) rowsAdapter.get(0);
        }

        // Adds to the list passed to addRow, which the caller may also hold.
        row.items.addAll(items);
        // Updates the paging state read by the next near-end check in the selection listener.
        row.hasMore = hasMore;
        row.requestTag = requestTag;

        ArrayObjectAdapter arrayAdapter = (ArrayObjectAdapter) row.getAdapter();

        // Adds the items to the visible adapter after the existing ones, so the focused position
        // is kept.
        if (arrayAdapter != null) {
            for (Playlist p : items) {
                arrayAdapter.add(p);
            }
        }
    }

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    /**
     * A ListRow that also carries the paging state (hasMore, requestTag), the header text and the
     * focused index. The header presenter and the selection listener use these.
     */
    public class PlaylistRow extends ListRow {

        public ArrayList<Playlist> items;
        boolean primary;

        public String title;
        public String countLabel;
        public boolean hasMore;
        public String requestTag;

        /**
         * Starts at 0, so the header reads "1 / count" until focus moves.
         */
        private int selectedIndex;

        PlaylistRow(HeaderItem header, ObjectAdapter adapter, ArrayList<Playlist> items, boolean primary, String title, String label, boolean hasMore, String requestTag) {
            super(header, adapter);

            this.items = items;
            this.primary = primary;

            this.title = title;
            this.countLabel = label;
            this.hasMore = hasMore;
            this.requestTag = requestTag;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    private class PlaylistHeaderPresenter extends RowHeaderPresenter {
        PlaylistHeaderPresenter() {
            super(0, false);

            // Null items still reach onBindViewHolder, which hides the header itself for null or
            // non-PlaylistRow items.
            setNullItemVisibilityGone(false);
        }

        private class HeaderViewHolder extends RowHeaderPresenter.ViewHolder {

            TextView titleView;
            TextView countView;
            float unselectedAlpha;

            HeaderViewHolder(View rootView) {
                super(rootView);
            }
        }

        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            // Inflates the shared home list header layout and removes its padding.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_home_list_header, parent, false);

            HeaderViewHolder hv = new HeaderViewHolder(v);

            LinearLayout ll = (LinearLayout) v.findViewById(R.id.llHomeListHeader);
            ll.setPadding(0, 0, 0, 0);

            hv.titleView = (TextView) v.findViewById(R.id.textView);
            hv.countView = (TextView) v.findViewById(R.id.textView2);
            hv.unselectedAlpha = 0.5f;

            // The text stays blank until the first bind.
            hv.titleView.setText("");
            hv.countView.setText("");

            return hv;
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            HeaderViewHolder hv = (HeaderViewHolder) viewHolder;

            if (item != null) {
                if (item instanceof TVBrowsePlayListsFragment.PlaylistRow) {
                    TVBrowsePlayListsFragment.PlaylistRow row = (TVBrowsePlayListsFragment.PlaylistRow) item;
                    // For a null title the texts keep their previous values while the header is
                    // still shown. With selectedIndex 2 and countLabel "30", the count reads "3 /
                    // 30".
                    if (row.title != null) {
                        hv.titleView.setText(row.title);
                        hv.countView.setText((row.getSelectedIndex() + 1) + " / " + row.countLabel);
                        hv.view.setContentDescription(row.title);
                    }

                    hv.view.setVisibility(View.VISIBLE);
                } else {
                    hv.view.setVisibility(View.GONE);
                }
            } else {
                hv.view.setVisibility(View.GONE);
            }
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        }
    }
}
