/*
 * Shows one category of offline downloads as a single-column list, lets the user delete and
 * re-sort entries, and keeps the list across recreation. The downloads arrive in the arguments
 * bundle from newInstance, or from saved state when present. onViewCreated wraps them and hands
 * them to OfflineContentAdapter. Scroll requests made before the list can satisfy them wait in
 * pendingScrollPosition and are retried when the view is created or the page's menu becomes
 * visible. Sorting rebuilds the adapter around a reordered copy of the items.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.download.DownloadItem;
import com.bravinex.herotalkies.download.MediaRecord;
import com.bravinex.herotalkies.widget.ListDividerDecoration;
import common.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadManagerOfflineDisplayFragment extends Fragment {

    @BindView(R.id.rvRecyclerView)
    RecyclerView rvRecyclerView;

    private GridLayoutManager layoutManager;
    private OfflineContentAdapter adapter;
    /**
     * Set only by newInstance, and used for the title before the view, and so cachedItems, exists.
     */
    private int totalCount;
    private int bottomBarHolderHeight;

    private ArrayList<DownloadItemWrapper> items;
    private String category;
    /**
     * Null until onViewCreated reads the list from saved state or from the arguments.
     */
    private ArrayList<DownloadItem> cachedItems = null;

    @BindView(R.id.rl_main)
    View rl_main;

    /**
     * Sort order determinate: Sort by A to Z | Sort by Z to A | Sort by Latest | Sort by Oldest
     */
    private String sortOrder;
    /**
     * 0 means nothing is pending, so a request for position 0 is never deferred.
     */
    private int pendingScrollPosition = 0;

    /**
     * cachedList must not be null. The bundle is what survives recreation; the fields set directly
     * here are lost when the system rebuilds the fragment.
     */
    public static DownloadManagerOfflineDisplayFragment newInstance(String category, ArrayList<DownloadItem> cachedList, int bottomBarHolderHeight) {
        DownloadManagerOfflineDisplayFragment fragment = new DownloadManagerOfflineDisplayFragment();
        fragment.category = category;
        fragment.totalCount = cachedList.size();

        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putParcelableArrayList("cachedInstance", cachedList);
        bundle.putInt("bottomBarHolderHeight", bottomBarHolderHeight);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_offline_content_display, container, false);
        return view;
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Retries a deferred scroll once the page is shown, but only when the adapter holds more
        // items than the target position; otherwise the scroll stays pending.
        if (pendingScrollPosition != 0) {
            if (rvRecyclerView != null
                    && rvRecyclerView.getAdapter() != null
                    && rvRecyclerView.getAdapter().getItemCount() > pendingScrollPosition) {
                rvRecyclerView.scrollToPosition(pendingScrollPosition);
                pendingScrollPosition = 0;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Saved state wins over the arguments, so a recreated page shows the list as last saved,
        // with its deletions and sort order, rather than the original list.
        Bundle stateBundle = savedInstanceState;
        if (stateBundle == null) {
            stateBundle = getArguments();
        }

        category = stateBundle.getString("category");
        cachedItems = stateBundle.getParcelableArrayList("cachedInstance");
        bottomBarHolderHeight = stateBundle.getInt("bottomBarHolderHeight");

        // The bottom padding adds the navigation bar height and the host's bottom bar height so
        // the last rows can scroll clear of both.
        rvRecyclerView.setPadding(0, (int) (DisplayUtils.pxToDp(24.0F, getActivity())), 0, DisplayUtils.getNavigationBarHeightIfPresent(getActivity()) + bottomBarHolderHeight);

        // One span makes the grid a single column.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        rvRecyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();
        for (DownloadItem item : cachedItems) {
            items.add(new DownloadItemWrapper(item));
        }
        adapter = new OfflineContentAdapter(getActivity(), rvRecyclerView, items);
        rvRecyclerView.setAdapter(adapter);
        // On removal the stored download is deleted and, when the host is
        // TabOfflineContentDisplayActivity, its storage indicator is refreshed.
        adapter.listener = new OfflineContentAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(DownloadItemWrapper item) {
                OfflineDownloads.deleteDownload(getActivity(), item.getItem().getExtraData());

                if (getActivity() instanceof TabOfflineContentDisplayActivity) {
                    ((TabOfflineContentDisplayActivity) getActivity()).updateStorageProgress();
                }
            }
        };

        ((SimpleItemAnimator) rvRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        rvRecyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), (int) DisplayUtils.pxToDp(10.0F, getActivity())));

        // A scroll requested before the view existed is applied here without checking the item
        // count.
        if (pendingScrollPosition != 0) {
            rvRecyclerView.scrollToPosition(pendingScrollPosition);
            pendingScrollPosition = 0;
        }
    }

    /**
     * Saves the adapter's current items so deletions and sorting survive; before the adapter
     * exists it falls back to cachedItems, then to the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("category", this.category);
        if (adapter != null) {
            ArrayList<DownloadItem> downloadItems = new ArrayList<>();
            for (DownloadItemWrapper item : adapter.getItems()) {
                downloadItems.add(item.getItem());
            }
            outState.putParcelableArrayList("cachedInstance", downloadItems);
        } else {
            outState.putParcelableArrayList("cachedInstance", cachedItems != null ? cachedItems : getArguments().<DownloadItem>getParcelableArrayList("cachedInstance"));
        }
        outState.putInt("bottomBarHolderHeight", bottomBarHolderHeight);
    }

    /**
     * Builds, for example, "Movies (3)" for category Movies with three items. The count comes from
     * totalCount before the view exists, and afterwards from the adapter, which reflects
     * deletions.
     */
    public CharSequence getTitle() {
        if (cachedItems == null) {
            return this.category + " (" + totalCount + ")";
        }

        if (adapter != null) {
            return this.category + " (" + adapter.getItems().size() + ")";
        } else {
            return this.category + " (" + cachedItems.size() + ")";
        }
    }

    /**
     * Refreshes download states only on the visible page.
     */
    public void refresh() {
        if (isMenuVisible()) {
            if (adapter != null) {
                adapter.refreshDownloadStates();
            }
        }
    }

    /**
     * Scrolls now when the adapter holds more items than the position. Otherwise it stores the
     * position: position 5 with 3 items is kept until setMenuVisibility sees at least 6 items or
     * onViewCreated runs.
     */
    public void scrollToPositionSafely(int position) {
        if (rvRecyclerView != null
                && rvRecyclerView.getAdapter() != null
                && rvRecyclerView.getAdapter().getItemCount() > position) {
            rvRecyclerView.scrollToPosition(position);
        } else {
            pendingScrollPosition = position;
        }
    }

    /**
     * Any string other than the four listed orders keeps the current order but still rebuilds the
     * adapter.
     */
    public void setSortOrder(String order) {
        sortOrder = order;
        applySort();
    }

    private void applySort() {
        if (items != null) {
            // Sorts a copy, not the list the current adapter holds.
            List<DownloadItemWrapper> sorted = new ArrayList<>();
            for (DownloadItemWrapper item : items) {
                sorted.add(item);
            }
            if (sortOrder != null) {
                /**
                 * Sort order determinate: Sort by A to Z | Sort by Z to A | Sort by Latest | Sort by Oldest
                 */
                if (sortOrder.equals("Sort by A to Z")) {
                    Collections.sort(sorted, new Comparator<DownloadItemWrapper>() {
                        @Override
                        public int compare(DownloadItemWrapper lhs, DownloadItemWrapper rhs) {
                            // Case-insensitive title order, so "avatar" and "Avatar" compare
                            // equal.
                            int diff = lhs.getItem().getTitle().compareToIgnoreCase(rhs.getItem().getTitle());
                            return diff;
                        }
                    });
                } else if (sortOrder.equals("Sort by Z to A")) {
                    Collections.sort(sorted, new Comparator<DownloadItemWrapper>() {
                        @Override
                        public int compare(DownloadItemWrapper lhs, DownloadItemWrapper rhs) {
                            // Negating the case-insensitive comparison gives Z to A.
                            int diff = lhs.getItem().getTitle().compareToIgnoreCase(rhs.getItem().getTitle()) * -1;
                            return diff;
                        }
                    });
                } else if (sortOrder.equals("Sort by Latest")) {
                    // false gives newest first; undated items still go last.
                    Collections.sort(sorted, new DateComparator(false));
                } else if (sortOrder.equals("Sort by Oldest")) {
                    Collections.sort(sorted, new DateComparator(true));
                }
            }

            // Rebuild Adapter With Recent Changes
            items = (ArrayList<DownloadItemWrapper>) sorted;
            // Carries the delete listener over to the new adapter; without it, removals would no
            // longer delete stored downloads.
            OfflineContentAdapter.OnItemRemovedListener removedListener = adapter.listener;
            adapter = new OfflineContentAdapter(getActivity(), rvRecyclerView, (ArrayList<DownloadItemWrapper>) sorted);
            adapter.listener = removedListener;
            // Passing true makes the RecyclerView drop and recycle the views bound by the old
            // adapter.
            rvRecyclerView.swapAdapter(adapter, true);
        }
    }

    /**
     * Orders by download date, with sequence breaking ties. A missing record sorts with the
     * undated items; any exception makes the pair compare as equal.
     */
    public class DateComparator implements Comparator<DownloadItemWrapper> {

        /**
         * true puts older dates first; only the branch where both items have dates honours it.
         */
        private final boolean ascending;

        public DateComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(DownloadItemWrapper lhs, DownloadItemWrapper rhs) {
            int diff = 0;
            try {
                MediaRecord lhsOfflineRecord = lhs.getGroup();
                MediaRecord rhsOfflineRecord = rhs.getGroup();
                // Items that lack a record or a date sort after dated ones in both directions: a
                // missing left record against a dated right one gives 1, and the mirror case gives
                // -1.
                if (lhsOfflineRecord == null) {
                    Logger.warn("No offline object found for " + lhs.getItem().getTitle());
                    diff = rhsOfflineRecord == null || rhsOfflineRecord.getDownloadDate() == null ? 0 : 1;
                } else if (rhsOfflineRecord == null) {
                    Logger.warn("No offline object found for " + rhs.getItem().getTitle());
                    diff = lhsOfflineRecord.getDownloadDate() == null ? 0 : -1;
                } else if (lhsOfflineRecord.getDownloadDate() == null || rhsOfflineRecord.getDownloadDate() == null) {
                    if (lhsOfflineRecord.getDownloadDate() != null || rhsOfflineRecord.getDownloadDate() != null) {
                        diff = lhsOfflineRecord.getDownloadDate() == null ? 1 : rhsOfflineRecord.getDownloadDate() == null ? -1 : 0;
                    }
                } else {
                    // Equal dates fall back to sequence: sequences 2 and 5 give -3, flipped to 3
                    // when descending.
                    diff = lhsOfflineRecord.getDownloadDate().compareTo(rhsOfflineRecord.getDownloadDate());
                    if (diff == 0) {
                        diff = lhsOfflineRecord.getSequence() - rhsOfflineRecord.getSequence();
                    }
                    if (!ascending) {
                        diff *= -1;
                    }
                }
            } catch (Exception e) {
                // The exception is only printed; diff keeps whatever was set before it, normally
                // 0.
                e.printStackTrace();
            }

            return diff;
        }

    }
}
