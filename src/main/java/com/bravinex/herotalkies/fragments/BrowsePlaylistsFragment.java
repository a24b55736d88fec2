/*
 * Shows a paged grid of playlists, public or private as chosen by an argument, while the host
 * activity, which must implement PlaylistActions, does all fetching. The fragment asks for the
 * next page through onLoadMore; the host pushes results back through addItems or setItems plus
 * refreshPlaylists, and through setPageInfo. The items and paging state are written to the saved
 * state and read back in onActivityCreated, which falls back to the construction arguments on a
 * fresh start. updateEmptyState chooses between the grid, an empty message and a create/login
 * button. onViewCreated builds the adapter and scroll listener before onActivityCreated calls
 * refreshPlaylists.
 */
package com.bravinex.herotalkies.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Playlist;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.PlaylistAdapter2;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.EndlessScrollListener;

import java.util.ArrayList;

public class BrowsePlaylistsFragment extends Fragment {
    /**
     * Handed to the adapter when it is built; addItems appends here only while no adapter exists.
     */
    ArrayList<Playlist> items = new ArrayList<>();


    @BindView(R.id.rvYear)
    RecyclerView mRecyclerView;
    @BindView(R.id.tvLabelNoPlaylistAvail)
    TextView tvLabelNoPlaylistAvail;
    @BindView(R.id.btCreateNewPlaylist)
    Button btCreateNewPlaylist;

    private GridLayoutManager layoutManager;
    private PlaylistAdapter2 adapter;

    /**
     * Read from the "isPublicPlaylist" key in onActivityCreated, so it is still false while
     * onViewCreated runs on a fresh start.
     */
    boolean publicPlaylist;
    /**
     * Set when a page request goes to the host and cleared only by setPageInfo; while it is true,
     * scrolling requests nothing.
     */
    boolean loadingMore;

    /**
     * Page info is kept in the string form the host passes to setPageInfo.
     */
    String totalPlaylistsCount;
    String totalPages;
    String nextPage;
    boolean hasNextPage;
    private EndlessScrollListener scrollListener;

    /**
     * While true, updateEmptyState hides the empty message and button for a logged-in user, so no
     * empty state flashes during a private load.
     */
    private boolean loadingPrivatePlaylist = false;
    /**
     * Cast from the host activity in onActivityCreated; null before that.
     */
    PlaylistActions listener;

    public static BrowsePlaylistsFragment newInstance(boolean publicPlaylist) {
        BrowsePlaylistsFragment fragment = new BrowsePlaylistsFragment();
        Bundle bundle = new Bundle();
        // Uses the same key as the saved state, so onActivityCreated reads arguments and saved
        // state the same way.
        bundle.putBoolean("isPublicPlaylist", publicPlaylist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("loadingPrivatePlaylist", loadingPrivatePlaylist);
        outState.putBoolean("hasNextpage", hasNextPage);
        outState.putBoolean("isLoadingMore", loadingMore);
        outState.putBoolean("isPublicPlaylist", publicPlaylist);

        // Null strings are left out, so on restore those keys are absent and the fields keep their
        // null defaults.
        if (totalPlaylistsCount != null) {
            outState.putString("total_playlists_count", totalPlaylistsCount);
        }

        if (totalPages != null) {
            outState.putString("total_pages", totalPages);
        }

        if (nextPage != null) {
            outState.putString("mNextPage", nextPage);
        }

        if (items != null) {
            outState.putParcelableArrayList("listItems", items);
        }
    }

    /**
     * Only swaps the list reference; the adapter sees it after refreshPlaylists.
     */
    public void setItems(ArrayList<Playlist> items) {
        this.items = items;
    }

    public void refreshPlaylists() {
        // Does nothing before onViewCreated has built the adapter; scrollListener is created in
        // that same method, so it is set whenever adapter is.
        if (adapter != null) {
            adapter.setPlaylists(items);
            updateEmptyState();
            adapter.notifyDataSetChanged();
            // Resetting the endless listener lets it count pages again from the top of the new
            // list.
            scrollListener.reset();
        }
    }

    private void updateEmptyState() {
        // Checked in order: a logged-out private tab gets a login prompt; a private load in
        // progress hides the message; an empty private list hides the grid and shows the message;
        // anything else, including every public list once loading is over, shows the grid.
        // Example: logged in, private, not loading, 0 items hides the grid and shows the message
        // and create button.
        if (!HerotalkiesSdk.isLoggedIn() && !publicPlaylist) {
            tvLabelNoPlaylistAvail.setVisibility(View.VISIBLE);
            btCreateNewPlaylist.setVisibility(View.VISIBLE);
            tvLabelNoPlaylistAvail.setText("Please Login to create your own playlists");
            btCreateNewPlaylist.setText("Login or Signup");
        } else if (loadingPrivatePlaylist) {
            tvLabelNoPlaylistAvail.setVisibility(View.GONE);
            btCreateNewPlaylist.setVisibility(View.GONE);
        } else if (!publicPlaylist && items.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            tvLabelNoPlaylistAvail.setVisibility(View.VISIBLE);
            if (HerotalkiesSdk.isLoggedIn()) {
                btCreateNewPlaylist.setVisibility(View.VISIBLE);
            } else {
                btCreateNewPlaylist.setVisibility(View.INVISIBLE);
            }
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            tvLabelNoPlaylistAvail.setVisibility(View.GONE);
            btCreateNewPlaylist.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement PlaylistActions, or this cast throws
        // ClassCastException.
        listener = (PlaylistActions) getActivity();
        if (savedInstanceState == null) {
            // On a fresh start the arguments hold only the public flag, so every other field below
            // keeps its default.
            savedInstanceState = getArguments();
        }
        if (savedInstanceState.containsKey("isPublicPlaylist")) {
            publicPlaylist = savedInstanceState.getBoolean("isPublicPlaylist");
            // The adapter was built in onViewCreated, which runs earlier, with publicPlaylist
            // possibly still false, so its overlay mode is corrected here.
            if (adapter != null) {
                adapter.setOverlayMode(publicPlaylist);
                adapter.notifyDataSetChanged();
            }
        }
        if (savedInstanceState.containsKey("isLoadingMore")) {
            loadingMore = savedInstanceState.getBoolean("isLoadingMore");
        }

        if (savedInstanceState.containsKey("hasNextpage")) {
            hasNextPage = savedInstanceState.getBoolean("hasNextpage");
        }

        if(savedInstanceState.containsKey("loadingPrivatePlaylist")) {
            loadingPrivatePlaylist = savedInstanceState.getBoolean("loadingPrivatePlaylist");
        }

        if (savedInstanceState.containsKey("total_playlists_count")) {
            totalPlaylistsCount = savedInstanceState.getString("total_playlists_count");
        }

        if (savedInstanceState.containsKey("total_pages")) {
            totalPages = savedInstanceState.getString("total_pages");
        }

        if (savedInstanceState.containsKey("mNextPage")) {
            nextPage = savedInstanceState.getString("mNextPage");
        }

        if (savedInstanceState.containsKey("listItems")) {
            // The restored list replaces items, and refreshPlaylists below hands it to the
            // adapter.
            items = savedInstanceState.getParcelableArrayList("listItems");
        }
        refreshPlaylists();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browse_playlists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        int columns = getResources().getInteger(R.integer.BrowseGridSize);
        layoutManager = new GridLayoutManager(view.getContext(), columns, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        btCreateNewPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HerotalkiesSdk.isLoggedIn()) {
                    // listener is only set in onActivityCreated, which has already run by the time
                    // the user can click.
                    listener.onCreateClicked();
                } else {
                    IntentHelper.openLogin(getActivity(), "Account page");
                }
            }
        });

        adapter = new PlaylistAdapter2(getActivity(), items, new PlaylistAdapter2.OnPlaylistClickListener() {
            @Override
            public void onPlaylistClick(Playlist playlist) {
                // Reads publicPlaylist at click time, so it sees the value set in
                // onActivityCreated.
                listener.onPlaylistClicked(playlist, publicPlaylist);
            }
        }, true, publicPlaylist);
        mRecyclerView.setAdapter(adapter);
        // Top padding is the action bar size plus 40dp; bottom padding is the navigation bar
        // height plus 40dp.
        int paddingTop = (int) (getResources().getDimension(R.dimen.ActionBarSize) + DisplayUtils.dpToPx(40, getActivity()));
        int paddingBottom = (int) (DisplayUtils.getNavigationBarHeight(getActivity()) + DisplayUtils.dpToPx(40, getActivity()));

        mRecyclerView.setPadding(0, paddingTop, 0, paddingBottom);
        // Let the items scroll into the padded area
        mRecyclerView.setClipToPadding(false);

        scrollListener = new EndlessScrollListener(layoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Only one page request at a time and none once the host has reported no next
                // page; loadingMore stays true until setPageInfo clears it.
                if (!loadingMore) {
                    if (hasNextPage) {
                        loadingMore = true;
                        if (listener != null) {
                            listener.onLoadMore(publicPlaylist, nextPage);
                        }
                    }
                }
            }

        };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Forwarded to the host; calls made before onActivityCreated are dropped because listener
        // is still null.
        if (listener != null) {
            listener.onMenuVisibilityChanged(menuVisible);
        }
    }

    public void setPageInfo(String totalPlaylistsCount, String totalPages, String nextPage, boolean hasNextpage){
        // Clearing the flag here lets the next scroll request another page; passing hasNextpage as
        // false stops paging.
        loadingMore = false;
        this.totalPlaylistsCount = totalPlaylistsCount;
        this.totalPages = totalPages;
        this.nextPage = nextPage;
        this.hasNextPage = hasNextpage;
    }

    public void addItems(ArrayList<Playlist> items) {
        // append the new data objects to the old one
        if (adapter != null) {
            // Once the adapter exists, new rows go through it; before that they go into items,
            // which onViewCreated later passes to the adapter it builds.
            adapter.addPlaylists(items);
        } else {
            this.items.addAll(items);
        }
    }

    public void setPrivateLoading(boolean b, boolean refresh) {
        loadingPrivatePlaylist = b;
        // The flag is always stored, but the empty state is only redrawn when the view exists and
        // refresh is true.
        if(mRecyclerView != null && refresh){
            updateEmptyState();
        }
    }

    public ArrayList<Playlist> getItems(){
        return this.items;
    }

    /**
     * Host-implemented callbacks for creating a playlist, opening one, visibility changes and
     * loading the next page.
     */
    public interface PlaylistActions {
        void onCreateClicked();

        void onPlaylistClicked(Playlist playlist, boolean publicPlaylist);

        void onMenuVisibilityChanged(boolean menuVisible);

        void onLoadMore(boolean publicPlaylist, String nextPage);
    }
}
