/*
 * Shows playlists on a TV screen and fills a detail panel for the focused one. On create, the
 * activity wires itself as the listener of the layout's playlist fragment. If the user is logged
 * in, it fetches the user's playlists and then the public ones; otherwise it fetches only the
 * public ones. Each first page becomes a fragment row via addRow. Later pages, asked for through
 * onLoadRequested, are fetched by loadPlaylists and appended. The shared loading flag keeps only
 * one such page request in flight.
 */
package tv.com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.model.Playlist;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.TVBrowsePlayListsFragment;

/**
 * The fragment calls back into this activity through PlaylistListener for focus, clicks, page
 * requests and the isLoading check.
 */
public class TVBrowsePlayListsActivity extends BaseActivity2 implements TVBrowsePlayListsFragment.PlaylistListener {
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;

    @BindView(R.id.tv_ivOverlay)
    ImageView movieBgImage;

    @BindView(R.id.tv_ivShadeTvOverlay)
    ImageView tv_ivShadeTvOverlay;

    @BindView(R.id.tv_playListTitle)
    TextView tv_playListTitle;

    @BindView(R.id.tv_playListCount)
    TextView tv_playListCount;

    @BindView(R.id.tv_playListDuration)
    TextView tv_playListDuration;

    @BindView(R.id.playListDetailHolder)
    LinearLayout playListDetailHolder;

    private TVBrowsePlayListsFragment playListsFragment;

    /**
     * True from the start of a loadPlaylists request until its success or error callback; the two
     * first-page loads never set it.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_browse_playlist);
        ButterKnife.bind(this);

        // The detail panel stays hidden until the first non-null playlist is focused.
        playListDetailHolder.setVisibility(View.GONE);

        // The fragment is declared in the inflated layout, so this lookup only works after
        // setContentView.
        playListsFragment = (TVBrowsePlayListsFragment) getSupportFragmentManager().findFragmentById(R.id.tvBrowsePlaylistActivityFragment);
        playListsFragment.setListener(this);

        progressBar.setVisibility(View.GONE);

        Glide.with(this).load("http://media.example/Images/Android/Tv_Overlay_Shade.png?w=1920").into(tv_ivShadeTvOverlay);

        // Logged-in users get a My Playlists row followed by a Studio row; everyone else gets only
        // the Studio row.
        if(HerotalkiesSdk.getInstance().isLoggedIn()){
            loadMyPlaylists();
        }else{
            loadHtPlaylists();
        }
    }

    // Loads the user's own playlists first, then the public ones.
    private void loadMyPlaylists(){
        progressBar.setVisibility(View.VISIBLE);
        // Starts from token "0"; later pages pass the token returned by the previous response in
        // the same argument.
        Request loadRequest = HerotalkiesSdk.getInstance().dataStore.fetchUserPlaylists("0",
                new Callbacks.PlaylistSearchCallback() {
                    @Override
                    public void onPlaylists(ArrayList<Playlist> data, String contentName, String totalPages, String nextPageToken, boolean hasMore) {
                        if(playListsFragment != null) {
                            // Rows are cleared first so the user's row ends up above the public
                            // row. An empty result adds no row, but the public load still follows.
                            playListsFragment.clearRows();
                            if (data.size() > 0) {
                                String title = "My Playlists";
                                displayPlaylists(data, true, title, hasMore, nextPageToken, totalPages);
                            }
                        }

                        progressBar.setVisibility(View.GONE);
                        // The public load starts only after this response, which fixes the row
                        // order. On an error the chain stops and only the toast is shown.
                        loadHtPlaylists();
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(TVBrowsePlayListsActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(loadRequest);
    }

    /**
     * Unlike the user row, this adds a Studio row even when the returned list is empty.
     */
    private void loadHtPlaylists(){

        progressBar.setVisibility(View.VISIBLE);
        Request loadRequest = HerotalkiesSdk.getInstance().dataStore.fetchPublicPlaylists("0",
                new Callbacks.PlaylistSearchCallback() {
                    @Override
                    public void onPlaylists(ArrayList<Playlist> data, String contentName, String totalPages, String nextPageToken, boolean hasMore) {
                        String title = "Studio Playlists";
                        displayPlaylists(data, false, title, hasMore, nextPageToken, totalPages);
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(TVBrowsePlayListsActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(loadRequest);

    }

    /**
     * Fetches the next page for one row. The final copy of load_my_playlists lets the anonymous
     * callbacks tell updatePlaylists which row to extend.
     */
    public void loadPlaylists(boolean load_my_playlists, String nextToken) {
        loading = true;
        final boolean myPlaylists = load_my_playlists;
        // Both branches use identical callbacks; only the data store endpoint differs.
        Request loadRequest = load_my_playlists
                ? HerotalkiesSdk.getInstance().dataStore.fetchUserPlaylists(nextToken,
                new Callbacks.PlaylistSearchCallback() {
                    @Override
                    public void onPlaylists(ArrayList<Playlist> data, String contentName, String totalPages, String nextPageToken, boolean hasMore) {
                        loading = false;
                        updatePlaylists(data, myPlaylists, hasMore, nextPageToken, totalPages);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        loading = false;
                        Toast.makeText(TVBrowsePlayListsActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                : HerotalkiesSdk.getInstance().dataStore.fetchPublicPlaylists(nextToken,
                new Callbacks.PlaylistSearchCallback() {
                    @Override
                    public void onPlaylists(ArrayList<Playlist> data, String contentName, String totalPages, String nextPageToken, boolean hasMore) {
                        loading = false;
                        updatePlaylists(data, myPlaylists, hasMore, nextPageToken, totalPages);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        loading = false;
                        Toast.makeText(TVBrowsePlayListsActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(loadRequest);
    }

    /**
     * hasMore and the next-page token go to the fragment so it can later request more through
     * onLoadRequested.
     */
    private void displayPlaylists(ArrayList<Playlist> data, boolean my_playlist, String title, boolean hasMore, String nextPagToken, String totalPages) {
        if(playListsFragment != null){
            playListsFragment.addRow(data, my_playlist, title, "" + totalPages, hasMore, nextPagToken);
        }
    }

    private void updatePlaylists(ArrayList<Playlist> data, boolean my_playlist, boolean hasMore, String nextPagToken, String totalPages) {
        if(playListsFragment != null){
            // Appends to the existing row chosen by my_playlist rather than adding a new row.
            playListsFragment.appendItems(data, my_playlist, hasMore, nextPagToken);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference makes responses that arrive after destruction skip their fragment
        // updates, since every callback checks it for null.
        playListsFragment = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPlaylistFocused(Playlist data, boolean isPersonelPlaylist) {
        if(data != null) {

            playListDetailHolder.setVisibility(View.VISIBLE);
            movieBgImage.setVisibility(View.VISIBLE);
            tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);

            // Personal playlists use the first track's artwork as background
            String ovelayUrl;
            if (isPersonelPlaylist) {
                // The track count is a String parsed with Integer.valueOf, so a non-numeric value
                // throws NumberFormatException here.
                if (Integer.valueOf(data.getTracksCount()) > 0)
                    ovelayUrl = data.getTracks().get(0).getOverlayUrl();
                else
                    ovelayUrl = "";
            } else {
                ovelayUrl = data.getOverlayUrl();
            }
            Glide.with(this)
                    .load(ovelayUrl)
                    .into(movieBgImage);

            tv_playListTitle.setText(data.getName());

            // The singular form is used below 2: "1" shows "1 track", "3" shows "3 tracks", and
            // "0" shows "0 track".
            tv_playListCount.setText("" + data.getTracksCount() + (Integer.valueOf(data.getTracksCount()) < 2 ? " track" : " tracks"));
            tv_playListDuration.setText(data.getDuration());
        }
    }

    @Override
    public void onPlaylistClicked(Playlist data) {
        // Checks the size of the loaded track list, not getTracksCount, before opening the detail
        // screen.
        if(data.getTracks().size() > 0) {
            ActivityLauncher.openPlaylistDetail(this, data.getId(), data);
        }
    }

    @Override
    public void onLoadRequested(boolean load_my_playlists, String nextToken) {
       // A request arriving while a page load is in flight is dropped, not queued, so the fragment
       // must ask again later.
       if(!loading){
           loadPlaylists(load_my_playlists, nextToken);
       }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
