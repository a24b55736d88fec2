/*
 * Builds a two-page pager of BrowsePlaylistsFragment tabs, index 0 for public playlists and 1 for
 * the user's own, and feeds each tab from loadPage. A tab's first page is requested when the
 * adapter first instantiates it. Later pages come from onLoadMore, and reloads come from creating
 * a playlist or from a detail screen result. Replies look the tab up again through tab(), so a
 * reply is dropped if that tab is not yet built or the activity is already destroyed.
 */
package com.bravinex.herotalkies.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Playlist;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.FragmentTabsAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.BrowsePlaylistsFragment;

import java.util.ArrayList;

/**
 * Two tabs of playlists: the public ones and the user's own ("openMyPlaylist" opens the second).
 * Pages are loaded here and handed to each tab's BrowsePlaylistsFragment.
 */
public class BrowsePlaylistsActivity extends BaseActivity implements BrowsePlaylistsFragment.PlaylistActions {

    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    private static final int REQUEST_PLAYLIST_DETAIL = 1;

    /**
     * Filled by instantiateItem; a slot stays null until its fragment exists, and tab() returns
     * that null.
     */
    private final BrowsePlaylistsFragment[] tabs = new BrowsePlaylistsFragment[2];
    /**
     * Marks which tab's first page has been requested, so instantiating a page again does not send
     * another request.
     */
    private final boolean[] loaded = new boolean[2];
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = new ViewPager(this);
        // Without an id the pager cannot save and restore its state across recreation.
        viewPager.setId(R.id.playlists_pager);
        PagerTabStrip strip = new PagerTabStrip(this);
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        stripParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        stripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        stripParams.gravity = Gravity.TOP;
        // Added as a child with top gravity, the strip sits above the pages and shows the
        // adapter's titles.
        viewPager.addView(strip, stripParams);
        setContentView(viewPager);

        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager()) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may return a fragment the manager already holds, so the slot is set on
                // every call, not only the first.
                BrowsePlaylistsFragment fragment = (BrowsePlaylistsFragment) super.instantiateItem(container, position);
                tabs[position] = fragment;
                // Each tab's first page is asked for once its fragment exists to take it.
                if (!loaded[position]) {
                    loaded[position] = true;
                    // Position 0 gives publicPlaylist true; page "1" with refresh true replaces
                    // the tab's list.
                    loadPage(position == 0, "1", true);
                }
                return fragment;
            }
        };
        adapter.addFragment(BrowsePlaylistsFragment.newInstance(true), "Playlists");
        adapter.addFragment(BrowsePlaylistsFragment.newInstance(false), "My Playlists");
        viewPager.setAdapter(adapter);
        if (extras.getBoolean("openMyPlaylist", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    private BrowsePlaylistsFragment tab(boolean publicPlaylist) {
        return tabs[publicPlaylist ? 0 : 1];
    }

    /**
     * Asks for one page of public or private playlists. A refresh replaces the tab's list; other
     * pages are appended. Private playlists need a signed-in user.
     */
    private void loadPage(final boolean publicPlaylist, String page, final boolean refresh) {
        // A signed-out user gets no private request at all, so that tab keeps whatever it shows,
        // and its loaded flag is already set.
        if (!publicPlaylist && !HerotalkiesSdk.isLoggedIn()) {
            return;
        }
        // The spinner is turned on only when the private tab exists; the reply or the error turns
        // it off again.
        if (!publicPlaylist && tab(false) != null) {
            tab(false).setPrivateLoading(true, true);
        }
        Callbacks.PlaylistSearchCallback callback = new Callbacks.PlaylistSearchCallback() {
            @Override
            public void onPlaylists(ArrayList<Playlist> playlists, String totalPages, String total, String nextPage, boolean hasNextPage) {
                // The tab is looked up when the reply arrives, not when the request was made, so
                // it may be a fragment created since.
                BrowsePlaylistsFragment fragment = tab(publicPlaylist);
                if (fragment == null || isActivityDestroyed()) {
                    return;
                }
                // Page info is taken from every reply, whether refresh or not.
                fragment.setPageInfo(total, totalPages, nextPage, hasNextPage);
                // A refresh swaps in the new list and redraws it; a later page is appended to what
                // the tab already holds.
                if (refresh) {
                    fragment.setItems(playlists);
                    fragment.refreshPlaylists();
                } else {
                    fragment.addItems(playlists);
                }
                if (!publicPlaylist) {
                    fragment.setPrivateLoading(false, true);
                }
            }
        };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                BrowsePlaylistsFragment fragment = tab(publicPlaylist);
                // Only the private tab shows a loading state, so a public error just shows the
                // message.
                if (fragment != null && !publicPlaylist) {
                    fragment.setPrivateLoading(false, true);
                }
                Toast.makeText(BrowsePlaylistsActivity.this, error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Both stores return a request that is not sent until it is added to the queue below.
        Request request = publicPlaylist
                ? HerotalkiesSdk.getInstance().dataStore.fetchPublicPlaylists(page, callback, errorListener)
                : HerotalkiesSdk.getInstance().dataStore.fetchUserPlaylists(page, callback, errorListener);
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    @Override
    public void onCreateClicked() {
        new MaterialDialog.Builder(this)
                .title("New playlist")
                .input("Playlist name", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        Request request = HerotalkiesSdk.getInstance().dataStore.createPlaylist(input.toString(), null, new Callbacks.PlaylistActionCallback() {
                            @Override
                            public void onPlaylistAction(boolean success, String message) {
                                Toast.makeText(BrowsePlaylistsActivity.this, message, Toast.LENGTH_SHORT).show();
                                if (success) {
                                    // After a successful create, the user's list is reloaded from
                                    // page 1 so the new playlist shows.
                                    loadPage(false, "1", true);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                Toast.makeText(BrowsePlaylistsActivity.this, error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                    }
                })
                .positiveText("Create")
                .negativeText("Cancel")
                .show();
    }

    @Override
    public void onPlaylistClicked(Playlist playlist, boolean publicPlaylist) {
        // Opened for a result so onActivityResult can reload the user's list when the detail
        // screen asks.
        IntentHelper.openPlaylistDetailForResult(this, playlist, publicPlaylist, REQUEST_PLAYLIST_DETAIL);
    }

    @Override
    public void onMenuVisibilityChanged(boolean menuVisible) {
    }

    @Override
    public void onLoadMore(boolean publicPlaylist, String nextPage) {
        // Later pages are appended and never replace the list.
        loadPage(publicPlaylist, nextPage, false);
    }

    /**
     * The detail screen reports "should_reload" after a rename, delete or track change; the user's
     * list is then loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass; a cancelled screen or a result without should_reload leaves
        // the list as it is.
        if (requestCode == REQUEST_PLAYLIST_DETAIL && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("should_reload", false)) {
            loadPage(false, "1", true);
        }
    }
}
