/*
 * Shows one playlist's tracks in a paged list and lets the user play or cast them, remove a track,
 * add tracks, or rename or delete the playlist. onCreate reads the playlist id and an optional
 * parcelled Playlist from the launch extras; if no playlist came with them it fetches the details
 * first. Either way bindPlaylist then requests the first page, builds the adapter and wires the
 * options panel. Later pages come from scroll listeners calling loadTracks, whose callback stores
 * the next-page key and hands the tracks to updateTracks. Leaving through finishWithResult reports
 * whether anything changed so the caller can reload.
 */
package com.bravinex.herotalkies.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.PlaylistAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.EndlessScrollListener;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.widget.DropDownPopup;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener so that the back arrow's id can be routed to finishWithResult;
 * the other actions are reached through the public View-taking methods and the listeners set in
 * setupMoreOptionsPanel.
 */
public class PlaylistDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server id sent with every request made here. It stays "" when the extras lack "ID", and
     * onSaveInstanceState writes it back under the same key.
     */
    String playlistId = "";
    /**
     * Null until it is passed in the extras or fetched. Every path after bindPlaylist assumes it
     * is set, and updateTracks and removeTrack change its track list in place.
     */
    private Playlist playlist = null;
    @BindView(R.id.btPlayAll)
    Button btPlayAll;
    @BindView(R.id.buttonHolder)
    LinearLayout buttonHolder;
    @BindView(R.id.rvPlaylistTracks)
    RecyclerView rvPlaylistTracks;
    @BindView(R.id.tvTitle)
    TextView toolbarTitle;
    @BindView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;
    /**
     * Created in bindPlaylist, so it is null until the playlist is known. The first page request
     * is queued one line before the adapter is built, and its response arrives later through the
     * request queue.
     */
    PlaylistAdapter playlistAdapter;
    LinearLayoutManager layoutManager;
    @BindView(R.id.rlActions)
    RelativeLayout rlActions;
    @BindView(R.id.rlButtonContainer)
    RelativeLayout rlButtonContainer;
    @BindView(R.id.rlHiddenViewContainer)
    RelativeLayout rlHiddenViewContainer;
    @BindView(R.id.rlHiddenPlaylistOptionContainer)
    RelativeLayout rlHiddenPlaylistOptionContainer;
    @BindView(R.id.llMoreOptions)
    LinearLayout llMoreOptions;

    @BindView(R.id.tvHiddenPlaylistTitle)
    TextView tvHiddenPlaylistTitle;

    @BindView(R.id.ivPlaylistHiddenAdd)
    IconicsImageView ivPlaylistHiddenAdd;

    @BindView(R.id.tvPlaylistHiddenAdd)
    TextView tvPlaylistHiddenAdd;

    @BindView(R.id.ivPlaylistHiddenRename)
    IconicsImageView ivPlaylistHiddenRename;

    @BindView(R.id.tvPlaylistHiddenRename)
    TextView tvPlaylistHiddenRename;

    @BindView(R.id.ivPlaylistHiddenDelete)
    IconicsImageView ivPlaylistHiddenDelete;

    @BindView(R.id.tvPlaylistHiddenDelete)
    TextView tvPlaylistHiddenDelete;

    @BindView(R.id.tvPlaylistHiddenCancel)
    TextView tvPlalylistHiddenCancel;

    /**
     * Set by each edit made here (track removed, rename, playlist deleted, add-tracks opened) and
     * returned to the caller as "should_reload" by finishWithResult.
     */
    boolean dataChanged = false;

    /**
     * Page key sent to fetchPlaylistsPage. It is "0" for the first request and is then replaced by
     * the server's nextPage in setPagingState. It is also parsed with Integer.valueOf when a
     * TrackList is built, so it must stay whole-number text.
     */
    private String nextPageKey = "0";
    /**
     * Stays false until the first page response arrives, so no scroll listener asks for more pages
     * before then.
     */
    private boolean hasMorePages = false;
    private boolean isLoading;
    /**
     * When true, the more-options panel trigger stays hidden and the per-track popup offers only
     * play.
     */
    boolean isPublicPlaylist = false;
    /**
     * Taken from the playlist's track-count string in bindPlaylist and decremented once for each
     * successful deletion. Loading pages does not change it. It sets the play button label and is
     * passed to TrackList as the total.
     */
    int trackCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);

        ButterKnife.bind(this);

        // FLAG_LAYOUT_NO_LIMITS lets the layout draw under the system bars on KitKat and newer.
        // The navigation-bar padding added below keeps the bottom buttons clear of the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Each extra is optional. A missing "ID" only logs and leaves playlistId as "", and a
        // missing "HT_PLAYLIST" makes onCreate fetch the details.
        if (extras.containsKey("ID"))
            playlistId = getIntent().getStringExtra("ID");
        else
            timber.log.Timber.d("Did not find ID in bundle");

        if (extras.containsKey("HT_PLAYLIST")) {
            playlist = extras.getParcelable("HT_PLAYLIST");
        }

        if (extras.containsKey("IS_PUBLIC_PLAYLIST")) {
            isPublicPlaylist = extras.getBoolean("IS_PUBLIC_PLAYLIST");
        }

        // The options trigger is shown only for the user's own playlists.
        if (!isPublicPlaylist)
            llMoreOptions.setVisibility(View.VISIBLE);

        // The spinner starts hidden and is shown only while a request started with it is running.
        progressBar.setVisibility(View.GONE);

        layoutManager = new LinearLayoutManager(PlaylistDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        rvPlaylistTracks.setLayoutManager(layoutManager);

        // The navigation bar's height becomes the button holder's bottom padding, so the buttons
        // sit above a bar that the layout now draws under.
        int bottomPadding = DisplayUtils.getNavigationBarHeight(this);
        buttonHolder.setPadding(buttonHolder.getPaddingLeft(),
                buttonHolder.getPaddingTop(),
                buttonHolder.getPaddingRight(),
                bottomPadding);
        bottomPadding += buttonHolder.getLayoutParams().height;

        // The list gets no padding of its own, and with clipToPadding off its rows can draw across
        // any padding edge.
        rvPlaylistTracks.setPadding(0, 0, 0, 0);
        rvPlaylistTracks.setClipToPadding(false);

        // Starts in the transparent header state. The second scroll listener in addScrollListeners
        // switches to the solid bar and the title once the header row scrolls off.
        rlActions.setBackground(null);
        toolbarTitle.setText("");

        // Without a parcelled playlist, the details are fetched first and bindPlaylist runs only
        // on success. On failure only a toast appears, and the list stays empty.
        if (null == playlist) {
            progressBar.setVisibility(View.VISIBLE);
            Request request = HerotalkiesSdk.getInstance().dataStore.fetchPlaylistDetails(playlistId, new Callbacks.PlaylistDetailCallback() {
                @Override
                public void onPlaylistDetails(Playlist recievedPlaylist) {
                    playlist = recievedPlaylist;
                    progressBar.setVisibility(View.GONE);
                    bindPlaylist();
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError error) {
                    Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            });
            // The request starts only once it is added to the shared queue; each network call in
            // this class follows the same create-then-add pattern.
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else {
            bindPlaylist();
        }
    }

    /**
     * Listener handed to the adapter. onMoreClick opens a popup menu for one track, and
     * onItemClick plays the tapped track within the loaded list.
     */
    private PlaylistAdapter.PlaylistClickListener trackClickListener = new PlaylistAdapter.PlaylistClickListener() {
        @Override
        public void  onMoreClick(final View anchor, final Track track) {
            // Public playlists offer only playback, while own playlists also offer deletion. The
            // chosen row is matched by its label text below, so these strings and the comparisons
            // must stay identical.
            String[] items = null;
            if(isPublicPlaylist)
            {
                items = new String[]{"Play It Alone"};
            }
            else
            {
                items = new String[]{"Delete from List","Play It Alone"};
            }
            final String[] finalItems = items;
            final DropDownPopup popup = DropDownPopup.create(anchor.getContext(),
                    (int) anchor.getResources().getDimension(R.dimen.DropDownWindowWidthForMovie));
            popup.setItems(items);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (finalItems[position].equals("Play It Alone")) {
                        // Logged-in premium users cast the track when a cast session is connected
                        // and otherwise play it on the device. Everyone else gets the watch dialog
                        // with the track's artwork.
                        if (HerotalkiesSdk.isLoggedIn() && HerotalkiesSdk.isPremium()) {
                            CastManager castManager = CastManager.getInstance(PlaylistDetailActivity.this);
                            if (castManager.isConnected2()) {
                                // Casting sends only this one track, with no list or paging state.
                                CastManager.getInstance(PlaylistDetailActivity.this).castSubContent(
                                        anchor.getContext(),
                                        track.getId(), track.getName(),
                                        track.getOverlayUrl(),
                                        new Callbacks.PlaybackCallback() {
                                            @Override
                                            public void onError(String error) {
                                                Toast.makeText(anchor.getContext(), error, Toast.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onPause() {
                                                // The stop-playing dialog needs a live window, so it
                                                // is skipped once the activity is destroyed.
                                                if (!isActivityDestroyed()) {
                                                    DialogUtils.showStopPlayingDialog(anchor.getContext(), null);
                                                }
                                            }

                                            @Override
                                            public void onStop() {

                                            }
                                        });
                            } else {
                                // Plays just this track, without the list controller that
                                // onItemClick builds.
                                IntentHelper.playTrack(anchor.getContext(), track.getId(), track.getName(), track.getOverlayUrl());
                            }
                        } else {
                            new HTDialogFragment.Builder(PlaylistDetailActivity.this)
                                    .setType(HTDialogFragment.TYPE_WATCH)
                                    .setImageUrl(track.getOverlayUrl())
                                    .build()
                                    .showDialog(getFragmentManager(), "dialog_video_watching");
                        }
                    } else if (finalItems[position].equalsIgnoreCase("Delete from List")) {
                        // The track's row sits one below its index, under the header.
                        removeTrack(track, playlist.getTracks().indexOf(track) + 1);
                    }
                    // The popup is dismissed after any choice, including one that matches neither
                    // label.
                    popup.dismiss();
                }
            });
            // Shown at the anchor with no extra x or y offset.
            popup.showAutomatically(anchor, 0, 0);
        }

        @Override
        public void onItemClick(Track track, int index) {
            // Same gating as the popup's play option: premium users cast or play locally, and
            // others get the watch dialog.
            if (HerotalkiesSdk.isLoggedIn() && HerotalkiesSdk.isPremium()) {
                CastManager castManager = CastManager.getInstance(PlaylistDetailActivity.this);
                if (castManager.isConnected2()) {
                    CastManager.getInstance(PlaylistDetailActivity.this).castSubContent(
                            PlaylistDetailActivity.this,
                            track.getId(), track.getName(),
                            track.getOverlayUrl(),
                            new Callbacks.PlaybackCallback() {
                                @Override
                                public void onError(String error) {
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onPause() {
                                    if (!isActivityDestroyed()) {
                                        DialogUtils.showStopPlayingDialog(PlaylistDetailActivity.this, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onStop() {

                                }
                            });
                } else {
                    // Only the tracks loaded so far go into the list. nextPageKey and hasMorePages
                    // are passed along with them, and the player receives them with the list.
                    ArrayList<ContentItem> contentItems = new ArrayList<>();

                    for (int i = 0; i < playlist.getTracks().size(); i++) {
                        Track track1 = playlist.getTracks().get(i);
                        // Integer.valueOf throws NumberFormatException unless getDuration is
                        // whole-number text. Example: 125 gives "2:05 min", 65 gives "1:05 min", 120
                        // gives "2 min", 45 gives "45 sec", and 0 gives "0 sec". Seconds after a
                        // minute count are zero-padded.
                        int duration = Integer.valueOf(track1.getDuration());

                        int minutes = (int) (duration / 60);
                        int seconds = duration % 60;

                        String durationText = "";
                        if (minutes > 0) {
                            durationText = durationText + minutes;
                            if (seconds > 0)
                                durationText = durationText + ":" + (seconds < 10 ? "0" : "") + seconds;
                            durationText = durationText + " min";
                        } else {
                            durationText = durationText + seconds;
                            durationText = durationText + " sec";
                        }

                        // Track ids are parsed with Integer.valueOf, so a non-numeric id throws
                        // here. Each item carries the "tracks/" path and the track's overlay
                        // image.
                        ContentItem item = new ContentItem(Integer.valueOf(track1.getId()), "tracks/", track1.getOverlayUrl());
                        item.setLabelsWithDetail(track1.getName(), track1.getContentName(), durationText, track1.getYear());
                        contentItems.add(item);
                    }

                    // Arguments in order: the playlist id parsed as an integer, the tapped index
                    // from the adapter, trackCount as the total, the next page key parsed as an
                    // integer, the more-pages flag, the built items and 1. For example, tapping
                    // the third loaded track of a 40-track playlist whose next key is "2" passes
                    // index 2, total 40 and page 2.
                    TrackList list = TrackList.ofPage(Integer.valueOf(playlist.getId()), index, trackCount,
                            Integer.valueOf(nextPageKey), hasMorePages, contentItems, 1);
                    list.setTitle(playlist.getName());

                    // Starts the player on the tapped track with the whole loaded list attached.
                    IntentHelper.playTrackWithController(PlaylistDetailActivity.this, track.getId(), track.getName(), index, list);
                }
            } else {
                // Users who are not logged in and logged-in users without premium both see the
                // same watch dialog with the track's artwork.
                if (!HerotalkiesSdk.isLoggedIn()) {
                    new HTDialogFragment.Builder(PlaylistDetailActivity.this)
                            .setType(HTDialogFragment.TYPE_WATCH)
                            .setImageUrl(track.getOverlayUrl())
                            .build()
                            .showDialog(getFragmentManager(), "dialog_video_watching");
                } else {
                    new HTDialogFragment.Builder(PlaylistDetailActivity.this)
                            .setType(HTDialogFragment.TYPE_WATCH)
                            .setImageUrl(track.getOverlayUrl())
                            .build()
                            .showDialog(getFragmentManager(), "dialog_video_watching");
                }
            }
        }
    };

    /**
     * Deletes the track on the server and changes local state only in the success callback. index
     * is the adapter position to animate away.
     */
    private void removeTrack(final Track track, final int index) {
        Request request = HerotalkiesSdk.getInstance().dataStore.deleteTrackFromPlaylist(playlistId, track.getId(), new Callbacks.TrackDeleteCallback() {
            @Override
            public void onTrackDeleted() {
                // The response can arrive after the activity is gone, so the views and the adapter
                // are touched only while it is alive.
                if (!isActivityDestroyed()) {
                    dataChanged = true;
                    // For example, a trackCount of 3 becomes 2, and the playlist's count string is
                    // set to "2". At 0 the button reads "Browse & Add", and play_all_tracks then
                    // opens the track browser.
                    trackCount--;
                    // List.remove(Object) drops the first element equal to this track, or nothing
                    // if none matches.
                    playlist.getTracks().remove(track);
                    playlist.setTracksCount(trackCount + "");
                    // The playlist is set on the adapter before the removal is announced, so its
                    // item count already reflects one fewer row when the removal animation runs.
                    playlistAdapter.setPlaylist(playlist);
                    playlistAdapter.notifyItemRemoved(index);
                    btPlayAll.setText((trackCount == 0) ? "Browse & Add" : "Play");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Adds three scroll listeners: two page loaders and one that switches the header style. Both
     * loaders check and set isLoading, so for a single scroll event the first one to fire claims
     * the request and the second skips it.
     */
    private void addScrollListeners() {
        rvPlaylistTracks.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // isLoading allows only one page request at a time. It is cleared when an appended
                // page arrives or a page request fails.
                if (hasMorePages && !isLoading) {
                    isLoading = true;
                    loadTracks(false, nextPageKey, false);
                }
            }
        });
        // Position 0 is the header row. While it is the first visible row, the bar is transparent
        // with no title; otherwise the bar gets the action-bar background and the playlist name.
        rvPlaylistTracks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (playlist != null) {
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        rlActions.setBackground(null);
                        toolbarTitle.setText("");
                    } else {
                        rlActions.setBackground(getResources().getDrawable(R.drawable.action_bar));
                        toolbarTitle.setText(playlist.getName());
                    }
                    // With the header at 0 and tracks from 1, position size + 1 is the row after
                    // the last track; with 5 loaded tracks it is 6. When that row is visible, the
                    // solid bar and the title are forced even if the header is also on screen, as
                    // with a short list.
                    if (layoutManager.findLastVisibleItemPosition() == playlist.getTracks().size() + 1) {
                        rlActions.setBackground(getResources().getDrawable(R.drawable.action_bar));
                        toolbarTitle.setText(playlist.getName());
                    }
                }
            }
        });
        rvPlaylistTracks.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!isLoading && hasMorePages) {
                    isLoading = true;
                    loadTracks(false, nextPageKey, false);
                }
            }
        });
    }

    /**
     * Stores the id and the playlist under the same keys that onCreate looks for, so a recreated
     * activity can skip the details fetch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null != playlistId) {
            outState.putString("ID", playlistId);
        }

        if (null != playlist)
            outState.putParcelable("HT_PLAYLIST", playlist);
    }

    /**
     * initial true replaces the track list and false appends to it. with_progress_bar controls
     * only whether the spinner is shown, and both success and failure hide it. On failure,
     * isLoading is reset so that a later scroll can retry the same page key.
     */
    public void loadTracks(boolean with_progress_bar, String page, final boolean initial) {
        if (with_progress_bar) progressBar.setVisibility(View.VISIBLE);
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchPlaylistsPage(playlistId, page,
                new Callbacks.PlaylistPageCallback() {
                    @Override
                    public void onTracks(ArrayList<Track> track_list, String currentPage, String prevPage,
                                  String nextPage, boolean hasMore) {
                        // The paging state is stored before updateTracks runs, so the next scroll
                        // uses the server's new key.
                        setPagingState(currentPage, prevPage, nextPage, hasMore);
                        updateTracks(track_list, initial);
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Only the next key and the more-pages flag are kept; currentPage and prevPage are not used.
     */
    private void setPagingState(String currentPage, String prevPage, String nextPage, boolean hasMore) {
        nextPageKey = nextPage;
        hasMorePages = hasMore;
    }

    /**
     * Requests the first page with key "0", then prepares the count and the adapter. parseInt
     * throws if the track-count string is not whole-number text. Writing the count back normalizes
     * it, so "007" becomes "7".
     */
    public void bindPlaylist() {
        loadTracks(false, nextPageKey, true);
        trackCount = Integer.parseInt(playlist.getTracksCount());
        btPlayAll.setText((trackCount == 0) ? "Browse & Add" : "Play");
        playlist.setTracksCount(trackCount + "");
        playlistAdapter = new PlaylistAdapter(PlaylistDetailActivity.this, playlist, trackClickListener, isPublicPlaylist);
        rvPlaylistTracks.setAdapter(playlistAdapter);
        // The scroll listeners are added 200 ms after the adapter is set, on a main-thread
        // handler. Scroll events in that window reach none of them, including the page loaders.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addScrollListeners();
            }
        }, 200);

        // The panel shows the playlist's name, so it is set up only here, once the playlist
        // exists.
        setupMoreOptionsPanel();
    }

    /**
     * The initial branch discards any tracks that came with the parcelled playlist and shows the
     * first page. The append branch reports the new rows starting one past the old size because of
     * the header row. For example, 20 loaded tracks plus 10 more insert rows 21 to 30. isLoading
     * is cleared only in the append branch, since only scroll requests set it.
     */
    public void updateTracks(ArrayList<Track> track_list, boolean initial) {
        if (initial) {
            playlist.getTracks().clear();
            playlist.getTracks().addAll(track_list);
            playlistAdapter.setPlaylist(playlist);
            playlistAdapter.notifyDataSetChanged();
        } else {
            int prev_size = playlist.getTracks().size();
            playlist.getTracks().addAll(track_list);
            playlistAdapter.setPlaylist(playlist);
            playlistAdapter.notifyItemRangeInserted(prev_size + 1, track_list.size());
            isLoading = false;
        }

        // The label follows trackCount, the server total, and not how many tracks are loaded.
        btPlayAll.setText((trackCount == 0) ? "Browse & Add" : "Play");
    }

    /**
     * Checks the loaded tracks, not trackCount. When none are loaded it opens the track browser
     * for this playlist, marks the data changed and closes this screen.
     */
    public void play_all_tracks(final View v) {
        if (playlist.getTracks().size() == 0) {
            IntentHelper.openPlaylistTracks(this, "Video Songs", playlist);
            dataChanged = true;
            finishWithResult();
            return;
        }

        if (HerotalkiesSdk.isLoggedIn() && HerotalkiesSdk.isPremium()) {
            CastManager castManager = CastManager.getInstance(this);
            if (castManager.isConnected2()) {
                // Casting starts from the first loaded track only.
                CastManager.getInstance(this).castSubContent(
                        this,
                        playlist.getTracks().get(0).getId(), playlist.getTracks().get(0).getName(),
                        playlist.getTracks().get(0).getOverlayUrl(),
                        new Callbacks.PlaybackCallback() {
                            @Override
                            public void onError(String error) {
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onPause() {
                                if (!isActivityDestroyed()) {
                                    DialogUtils.showStopPlayingDialog(PlaylistDetailActivity.this, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onStop() {

                            }
                        });
            } else {
                // Builds the same list as onItemClick, but playback starts at index 0.
                ArrayList<ContentItem> contentItems = new ArrayList<>();

                for (int i = 0; i < playlist.getTracks().size(); i++) {
                    Track track1 = playlist.getTracks().get(i);
                    // Same duration label as the per-track path. Example: 125 becomes minutes 2
                    // and seconds 5, so "2:05 min". A non-numeric duration throws here.
                    int duration = Integer.valueOf(track1.getDuration());

                    int minutes = (int) (duration / 60);
                    int seconds = duration % 60;

                    String durationText = "";
                    if (minutes > 0) {
                        durationText = durationText + minutes;
                        if (seconds > 0)
                            durationText = durationText + ":" + (seconds < 10 ? "0" : "") + seconds;
                        durationText = durationText + " min";
                    } else {
                        durationText = durationText + seconds;
                        durationText = durationText + " sec";
                    }

                    ContentItem item = new ContentItem(Integer.valueOf(track1.getId()), "tracks/", track1.getOverlayUrl());
                    item.setLabelsWithDetail(track1.getName(), track1.getContentName(), durationText, track1.getYear());
                    contentItems.add(item);
                }

                TrackList list = TrackList.ofPage(Integer.valueOf(playlist.getId()), 0, trackCount,
                        Integer.valueOf(nextPageKey), hasMorePages, contentItems, 1);
                list.setTitle(playlist.getName());

                // Passes the playlist name in the name argument, where onItemClick passes the
                // track name.
                IntentHelper.playTrackWithController(PlaylistDetailActivity.this, playlist.getTracks().get(0).getId(), playlist.getName(), 0, list);
            }
        } else {
            // Users who are not logged in or not premium get the watch dialog with the playlist's
            // artwork instead of a track's.
            new HTDialogFragment.Builder(this)
                    .setType(HTDialogFragment.TYPE_WATCH)
                    .setImageUrl(playlist.getOverlayUrl())
                    .build()
                    .showDialog(getFragmentManager(), "dialog_video_watching");
        }
    }

    /**
     * Only the back arrow's id is handled; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivArrowBack:
                finishWithResult();
                break;
        }
    }

    public void close_activity(View view) {
        finishWithResult();
    }


    /**
     * While the options panel is showing, back only slides it away. Otherwise the result is set
     * before leaving.
     */
    @Override
    public void onBackPressed() {
        if(rlHiddenViewContainer.getVisibility() == View.VISIBLE)
        {
            hide_more_options_panel(rlHiddenViewContainer);
            return;
        }
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Slides the options sheet up and shows its container. onBackPressed checks the container's
     * visibility to decide whether back should close the panel.
     */
    public void more_options(View view) {
        Animation slide_up = AnimationUtils.loadAnimation(PlaylistDetailActivity.this,
                R.anim.bottom_up);
        rlHiddenPlaylistOptionContainer.startAnimation(slide_up);
        rlHiddenPlaylistOptionContainer.setVisibility(View.VISIBLE);
        rlHiddenViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The views are hidden only when the slide-down ends, so the container counts as visible until
     * then, and a back press during the animation starts it again.
     */
    public void hide_more_options_panel(View view) {
        Animation slide_down = AnimationUtils.loadAnimation(PlaylistDetailActivity.this,
                R.anim.bottom_down);

        slide_down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlHiddenPlaylistOptionContainer.setVisibility(View.GONE);
                rlHiddenViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rlHiddenPlaylistOptionContainer.startAnimation(slide_down);
    }

    /**
     * Always returns RESULT_OK; the caller tells an edit apart by the "should_reload" flag.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("should_reload", dataChanged);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The container's bottom margin equals the navigation bar's height, so the sheet sits above a
     * bar the layout draws under. Each action has an icon and a label that share one listener.
     */
    private void setupMoreOptionsPanel() {
        ((ViewGroup.MarginLayoutParams) rlHiddenViewContainer.getLayoutParams()).setMargins(
                0,
                0,
                0,
                DisplayUtils.getNavigationBarHeight(this));

        tvHiddenPlaylistTitle.setText(playlist.getName());

        View.OnClickListener renameAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renamePlaylist();
            }
        };

        ivPlaylistHiddenRename.setOnClickListener(renameAction);
        tvPlaylistHiddenRename.setOnClickListener(renameAction);

        View.OnClickListener deleteAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeletePlaylist();
            }
        };
        ivPlaylistHiddenDelete.setOnClickListener(deleteAction);
        tvPlaylistHiddenDelete.setOnClickListener(deleteAction);

        tvPlalylistHiddenCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide_more_options_panel(view);
            }
        });

        // Opens the track browser for this playlist and closes this screen, marking the data
        // changed so the caller reloads.
        View.OnClickListener addAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                IntentHelper.openPlaylistTracks(PlaylistDetailActivity.this, "Video Songs", playlist);
                dataChanged = true;
                finishWithResult();
            }
        };

        ivPlaylistHiddenAdd.setOnClickListener(addAction);
        tvPlaylistHiddenAdd.setOnClickListener(addAction);
    }

    /**
     * Opens a text input prefilled with the current name. The local name and both title views
     * change only after the server callback, and dataChanged is set there too.
     */
    public void renamePlaylist() {
        new MaterialDialog.Builder(this)
                .title("Rename")
                .content("Enter new playlist name")
                .input("", playlist.getName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, final CharSequence input) {
                        // The spinner covers the request and is hidden by either callback.
                        progressBar.setVisibility(View.VISIBLE);
                        Request request = HerotalkiesSdk.getInstance().dataStore.renamePlaylist(playlistId, input.toString(), new Callbacks.PlaylistActionCallback() {
                            @Override
                            public void onPlaylistAction(boolean success, String successText) {
                                dataChanged = true;
                                progressBar.setVisibility(View.GONE);
                                playlist.setName(input.toString());
                                tvHiddenPlaylistTitle.setText(playlist.getName());
                                toolbarTitle.setText(playlist.getName());
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation. Yes sends the delete request, and No only cancels the dialog. The
     * dialog can also be dismissed by tapping outside it or pressing back.
     */
    public void confirmDeletePlaylist() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistDetailActivity.this);
        builder.setMessage("Are you sure to Delete entire playlist?")
                .setCancelable(true)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    final DialogInterface dialog, final int id) {
                                progressBar.setVisibility(View.VISIBLE);
                                Request delete_request = HerotalkiesSdk.getInstance().dataStore.deletePlaylist(playlistId, new Callbacks.PlaylistActionCallback() {
                                    @Override
                                    public void onPlaylistAction(boolean success, String successText) {
                                        // On success, the toast shows and the screen closes with
                                        // should_reload true, but only if the activity is still
                                        // alive when the response arrives.
                                        if (!isActivityDestroyed()) {
                                            dataChanged = true;
                                            progressBar.setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(), "Successfully Deleted!", Toast.LENGTH_SHORT).show();
                                            finishWithResult();
                                        }
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onError(HerotalkiesError error) {
                                        // On failure the screen stays open, so the user can try
                                        // again from the panel.
                                        Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                                HerotalkiesSdk.getInstance().requestQueue.add(delete_request);
                            }
                        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
