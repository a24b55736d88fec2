/*
 * Lists the tracks of one content id as vertical rows, where each row is a Movie2 whose tracks
 * scroll sideways as tiles. loadTracks fetches the first page through the SDK's data store with
 * the current sortParam and replaces all rows. The list's scroll listener calls loadMoreTracks
 * near the bottom, which passes the stored next-page token and appends rows. Both loaders share
 * the paging state in nextPage, hasMore, loadingMore and loadMoreRequest, and loadTracks resets
 * all of it. Choosing an order in the sort popup sets sortParam and reloads from page one. Tapping
 * a tile casts it, plays the row's tracks from that tile, or shows a watch dialog, depending on
 * login and premium state.
 */
package com.bravinex.herotalkies.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.Episode;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.MediaTilesAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.MenuAdapterFactory;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackContentsActivity extends BaseActivity {

    /**
     * Content id sent with every page request; stays null when the starting extras have no "id".
     */
    public String contentId = null;
    /**
     * Sort fragment passed to every page request; empty when no "sort_param" extra is given,
     * otherwise one of the four values set in SortClickListener.
     */
    public String sortParam = null;
    public String title = null;
    @BindView(R.id.toolbar_home)
    Toolbar toolbar;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.pbProgress)
    AVLoadingIndicatorView progressBar;

    /**
     * One map per row with the Movie2 under "movie"; getView also stores the row's horizontal
     * scroll position under "visibleItem", so it survives view recycling.
     */
    ArrayList<HashMap> tracks;
    ContentsAdapter adapter;
    /**
     * Spinner in the list footer, shown only while a further page loads below existing rows.
     */
    ProgressBar loadMoreProgress;
    PopupWindow sortPopup;
    /**
     * Token from the last successful page, passed back to fetch the page after it; null before the
     * first page arrives.
     */
    private String nextPage;
    /**
     * True while loadMoreTracks waits for an answer, so the scroll listener does not start a
     * second request for the same page.
     */
    private boolean loadingMore;
    /**
     * Set from each successful response; while false, scrolling requests no further pages.
     */
    private boolean hasMore;
    /**
     * The next-page request currently in flight, if any.
     */
    private Request loadMoreRequest;
    /**
     * Playlist from the "MY_PLAYLIST" extra, passed to search and to every tile adapter; may stay
     * null.
     */
    Playlist playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_songs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Window w = getWindow(); // in Activity's onCreate() for instance
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Binding must follow setContentView, because it looks up toolbar, listView and
        // progressBar in the inflated layout, and the lines below use them.
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Each extra is optional. A missing sort_param becomes an empty string so it can still be
        // passed to fetchContents.
        if (extras.containsKey("id")) {
            contentId = extras.getString("id");
        }
        if (extras.containsKey("title")) {
            title = extras.getString("title");
        }
        if (extras.containsKey("sort_param")) {
            sortParam = extras.getString("sort_param");
        } else sortParam = "";
        if (extras.containsKey("MY_PLAYLIST")) {
            playlist = (Playlist) extras.getParcelable("MY_PLAYLIST");
        }

        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
        progressBar.setVisibility(View.VISIBLE);
        final ImageView imSort = (ImageView) findViewById(R.id.ivSortContent);
        tracks = new ArrayList<HashMap>();
        LayoutInflater inflaterProgress = LayoutInflater.from(this);
        View footerView = inflaterProgress.inflate(R.layout.loadmore_progress, null);
        // The footer holds the load-more spinner and counts in the list's totalItemCount; it is
        // added before setAdapter, which older platform versions require.
        listView.addFooterView(footerView);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.lin_lay_progressBarOnLoadingMore);
        adapter = new ContentsAdapter(this);
        listView.setAdapter(adapter);
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loadingMore) {
                    // Fires once the last visible position comes within four of the end. With 20
                    // rows plus the footer, totalItemCount is 21 and the threshold is 17, so a
                    // first visible row of 10 with 7 visible starts loading. visibleItemCount of 0
                    // skips calls made before layout.
                    if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1 - 3) {
                        // With no rows yet the main progress bar is the one showing, so the footer
                        // spinner stays hidden.
                        if (tracks.size() > 0)
                            loadMoreProgress.setVisibility(View.VISIBLE);
                        loadMoreTracks();
                    }
                }

            }
        };
        listView.setOnScrollListener(onScrollListener);
        // hasMore starts false, so scroll callbacks do nothing until this first page reports more.
        loadTracks();
    }


    /**
     * Creates a {@link PopupWindow} with a dropdown to select the sort order
     */
    public PopupWindow createSortPopup() {
        PopupWindow sortPopup = new PopupWindow(this);
        ListView listView = new ListView(this);
        // Label order must match the positions handled in SortClickListener: 0 newest, 1 A-Z, 2
        // Z-A, 3 oldest.
        String[] menuItems = {"Newest First", "A - Z", "Z - A", "Oldest First"};
        ListAdapter adapter = new MenuAdapterFactory().createMenuAdapter(menuItems, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SortClickListener());

        // A focusable popup takes focus, so Back or a touch outside it dismisses it.
        sortPopup.setFocusable(true);
        sortPopup.setWidth(getResources().getInteger(R.integer.DropDownWindowWidth));
        sortPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        sortPopup.setContentView(listView);
        sortPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.popup_window_border));

        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                return;
            }
        });
        return sortPopup;
    }


    public void sort_clicked(View v) {
        // A new popup is built on each open; the field keeps it so SortClickListener can dismiss
        // it after a choice.
        this.sortPopup = this.createSortPopup();
        // 10 dp converted to pixels for the screen density, used as the vertical gap below the
        // anchor view.
        final int OFFSET = (int) DisplayUtils.dpToPx(10f, this);
        PopupWindowCompat.showAsDropDown(this.sortPopup, v, 0, OFFSET, Gravity.RIGHT);
    }

    public void searchclick(View view) {
        IntentHelper.openSearch(this, title, null, playlist);
    }

    public void backPressed(View v) {
        HomeActivity.selectedPosition = 0;
        onBackPressed();
    }

    /**
     * Keeps the chosen sort order across recreation; onCreate reads it back from "sort_param".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sort_param", sortParam);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Reverses the slide set on entry in onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_page_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Consumed with no action, so the item is not passed to the superclass.
            case R.id.action_search:

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void loadTracks() {
        progressBar.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.GONE);
        // A next-page request still running would append rows of the old order after the reload,
        // so it is cancelled here; Volley delivers no response for a cancelled request.
        if (loadMoreRequest != null) {
            loadMoreRequest.cancel();
            loadMoreRequest = null;
        }
        loadingMore = false;
        hasMore = false;
        nextPage = null;
        // Rows are cleared before the request goes out, so the list is empty while the progress
        // bar shows.
        clearTracks();
       // A null page token asks for the first page.
       Request request = HerotalkiesSdk.getInstance().dataStore.fetchContents(contentId, sortParam, null, new Callbacks.ContentPageCallback() {
            @Override
            public void onContents(ArrayList<Movie2> contentsList, String s, String e, String nextPage, boolean hasMore) {
                // Paging state is set only on success, so after an error it stays cleared and no
                // next page is requested.
                TrackContentsActivity.this.hasMore = hasMore;
                TrackContentsActivity.this.nextPage = nextPage;
                addTracks(contentsList);
                progressBar.setVisibility(View.GONE);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // After an error the list stays empty and only another loadTracks, such as a sort
                // choice, tries again.
                Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
       HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    /**
     * Clears all rows from the UI
     */
    private void clearTracks() {
        tracks.clear();
        adapter.notifyDataSetChanged();
    }

    public void loadMoreTracks() {
        // Set before the request is queued, so scroll callbacks that arrive in between do not
        // queue a second one.
        loadingMore = true;
        Request request = HerotalkiesSdk.getInstance().dataStore.fetchContents(contentId, sortParam, nextPage, new Callbacks.ContentPageCallback() {
            @Override
            public void onContents(ArrayList<Movie2> contentsList, String s, String e, String nextPage, boolean hasMore) {
                TrackContentsActivity.this.hasMore = hasMore;
                TrackContentsActivity.this.nextPage = nextPage;
                addTracks(contentsList);
                loadingMore = false;
                // INVISIBLE keeps the footer's space in the list, while loadTracks uses GONE.
                loadMoreProgress.setVisibility(View.INVISIBLE);

            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // Clearing the flag while hasMore stays true lets the next scroll near the end
                // retry the same nextPage.
                loadingMore = false;
                loadMoreProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Stored so that loadTracks can cancel it if the list is reloaded.
        loadMoreRequest = request;
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    private void addTracks(ArrayList<Movie2> moviesList) {
        HashMap<String, Object> mediaItem;
        // Each Movie2 gets its own map so that per-row view state such as "visibleItem" can be
        // added later; an empty list only refreshes the adapter.
        for (int i = 0; i < moviesList.size(); i++) {
            mediaItem = new HashMap<String, Object>();
            mediaItem.put("movie", moviesList.get(i));
            tracks.add(mediaItem);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles a choice in the sort popup by setting sortParam for the chosen position and
     * reloading from the first page.
     */
    class SortClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup's list was created with this activity as context, so the row's context is
            // the activity and its sortPopup is the popup on screen.
            TrackContentsActivity activity = (TrackContentsActivity) view.getContext();
            Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            anim.setDuration(10);
            (view).startAnimation(anim);
            ((TextView) view).setText(((TextView) view).getText().toString() + " clicked");
            progressBar.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    {
                        tracks.clear();
                        adapter.notifyDataSetChanged();
                        sortParam = "sort_by_released_date=1&";
                        loadTracks();
                    }break;

                case 1:
                    {
                        tracks.clear();
                        adapter.notifyDataSetChanged();
                        sortParam = "sort_by_title=1&";
                        loadTracks();
                    }
                    break;
                case 2:
                {
                    tracks.clear();
                    adapter.notifyDataSetChanged();
                    sortParam = "sort_by_title_reverse=1&";
                    loadTracks();
                }
                break;
                case 3:
                    {
                        tracks.clear();
                        adapter.notifyDataSetChanged();
                        sortParam = "sort_by_released_date_old=1&";
                        loadTracks();
                    }
                    break;
            }

            activity.sortPopup.dismiss();
        }

    }

    /**
     * Adapts tracks to list rows, where each row is a horizontal RecyclerView of tiles for one
     * Movie2.
     */
    private class ContentsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final Context context;

        public ContentsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tracks.size();
        }

        @Override
        public Object getItem(int position) {
            return tracks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TrackRowHolder holder;
            // A new row sets up its RecyclerView and horizontal layout manager once and keeps them
            // in a holder; recycled rows reuse both.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.video_songs_row, null);
                holder = new TrackRowHolder();
                holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.rvTilesList);
                holder.recyclerView.setHasFixedSize(false);
                // Set layout manager to position the items
                holder.layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
                holder.recyclerView.setLayoutManager(holder.layoutManager);
                convertView.setTag(holder);
            } else {
                holder = (TrackRowHolder) convertView.getTag();
            }
            final HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
            final Movie2 movie = (Movie2) item.get("movie");

            // A fresh tile adapter is made on each bind and carries this row's click handling and
            // the playlist.
            holder.rowAdapter = new MediaTilesAdapter(com.bravinex.herotalkies.activity.TrackContentsActivity.this, new MediaTilesAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Movie2 movie, int position) {
                    // Here movie and position come from the tile callback: the row's Movie2 and
                    // the tapped tile's index in its tracks.
                    Episode subMovie = movie.getTracks().get(position);
                    final String imageUrl = subMovie.getImageUrl();
                    // Logged-in premium users cast or play; all other users get the same watch
                    // dialog, whether they are logged out or not premium.
                    if (HerotalkiesSdk.isLoggedIn() && HerotalkiesSdk.isPremium()) {
                        // With a connected cast session, only the tapped track is cast, and
                        // nothing plays locally.
                        if (CastManager.getInstance(context).isConnected2()) {
                            CastManager.getInstance(context).castSubContent(context, subMovie.getId(), subMovie.getTitle(), subMovie.getImageUrl(), new Callbacks.PlaybackCallback() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onError(String errorMessage) {
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onPause() {
                                    // The cast callback can come after the activity is gone, so
                                    // the dialog is shown only while the activity is alive.
                                    if (!isActivityDestroyed()) {
                                        DialogUtils.showStopPlayingDialog(context, new DialogInterface.OnClickListener() {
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

                            // Builds a play queue of every track in the row, so playback can go on
                            // past the tapped tile.
                            ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
                            for (int j = 0; j < movie.getTracks().size(); j++) {
                                ContentItem item;
                                try {
                                    // Splits a duration in seconds into minutes and seconds. For
                                    // example, 125 gives "2:05 min", 45 gives "45 sec" and 0 gives
                                    // "0 sec".
                                    int duration = Integer.valueOf(movie.getTracks().get(j).getDuration());
                                    int dmin = duration / 60;
                                    int dsec = duration % 60;
                                    String durationstr = "";
                                    // Whole minutes leave out the seconds part, so 120 gives "2
                                    // min".
                                    if (dmin > 0) {
                                        durationstr += dmin;
                                        if (dsec > 0)
                                            durationstr += ":" + (dsec < 10 ? "0" : "") + dsec;
                                        durationstr += " min";
                                    } else {
                                        durationstr += dsec;
                                        durationstr += " sec";
                                    }
                                    item = new ContentItem(Integer.valueOf(movie.getTracks().get(j).getId()), "tracks/", movie.getTracks().get(j).getImageUrl());
                                    item.setLabelsWithDetail(movie.getTracks().get(j).getTitle(), movie.getName(), durationstr, movie.getGenres());
                                    contentItems.add(item);
                                } catch (NumberFormatException e) {
                                    item = new ContentItem(Integer.valueOf(movie.getTracks().get(j).getId()), "tracks/", movie.getTracks().get(j).getImageUrl());
                                    item.setLabelsWithDetail(movie.getTracks().get(j).getTitle(), movie.getName(), "", movie.getGenres());
                                    contentItems.add(item);
                                }
                            }
                            // Passes the row's object id parsed as an int, the tapped index, the
                            // row's track count and the queue built above; the other arguments are
                            // fixed.
                            TrackList trackList = TrackList.ofPage(Integer.valueOf(movie.getObjectId()), position, movie.getTrackCount(), 0, false, contentItems, 2);
                            // Playback starts at the tapped track inside that queue.
                            IntentHelper.playTrackFromPosition(context, subMovie.getId(), subMovie.getTitle(), subMovie.getImageUrl(), trackList, position);
                        }
                    } else if (!HerotalkiesSdk.isLoggedIn()) {
                        HTDialogFragment dialog = new HTDialogFragment.Builder(context).setType(HTDialogFragment.TYPE_WATCH).setImageUrl(imageUrl).build();
                        dialog.showDialog(getFragmentManager(), "dialog_video_watching");
                    } else {
                        HTDialogFragment dialog = new HTDialogFragment.Builder(context).setType(HTDialogFragment.TYPE_WATCH).setImageUrl(imageUrl).build();
                        dialog.showDialog(getFragmentManager(), "dialog_video_watching");
                    }
                }
            }, playlist);
            holder.rowAdapter.setCollection(movie);
            holder.recyclerView.swapAdapter(holder.rowAdapter, false);
            // Removes the listener added when this view showed another row; left in place, it
            // would write scroll positions into that row's map.
            holder.recyclerView.clearOnScrollListeners();
            // A recycled view keeps the scroll of the row it showed before, so each bind restores
            // this row's recorded tile, or the start for a row never scrolled.
            if (item.containsKey("visibleItem")) {
                holder.layoutManager.scrollToPosition(((Integer) item.get("visibleItem")).intValue());
            }else{
                holder.layoutManager.scrollToPosition(0);
            }
            holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Recorded on every scroll state change, including when scrolling settles; the
                    // value is -1 when no tile is fully visible.
                    int pos = holder.layoutManager.findLastCompletelyVisibleItemPosition();
                    item.put("visibleItem", pos);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

            });
            return convertView;
        }

        /**
         * Kept in the row view's tag; recyclerView and layoutManager are set once per view, while
         * rowAdapter is replaced on every bind.
         */
        private class TrackRowHolder {
            public RecyclerView recyclerView;
            public MediaTilesAdapter rowAdapter;
            public LinearLayoutManager layoutManager;
        }
    }




}
