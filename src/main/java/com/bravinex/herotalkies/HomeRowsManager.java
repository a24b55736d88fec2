/*
 * Builds the home page's horizontal content rows from the dashboard row list and fills each row
 * lazily with fetched content. createRows inflates one RecyclerView per row, records the rows in
 * load order and maps each row id to its RecyclerView, holding back the "Continue Watching" row so
 * it can be inserted at a fixed slot. loadRows, loadMoreRows and onRowScrolled then request rows
 * in batches, tracked by loadedCount, and loadRow swaps in an adapter chosen by the kind of
 * content the callback reports. The continue-watching list, its adapter and its row view are
 * shared state that refreshContinueWatching and the content callback both update.
 */
package com.bravinex.herotalkies;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Episode;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.adapters.ContinueAdapter;
import com.bravinex.herotalkies.adapters.MediaTilesAdapter;
import com.bravinex.herotalkies.adapters.MovieTileAdapter;
import com.bravinex.herotalkies.adapters.MovieTileAdapter2;
import com.bravinex.herotalkies.adapters.PlaylistAdapter2;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.epg.TimeUtils;
import com.bravinex.herotalkies.epg.data.EpgChannel;
import com.bravinex.herotalkies.epg.data.EpgRepository;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.livetv.mobile.adapter.ChannelAdapter;
import com.bravinex.herotalkies.livetv.mobile.adapter.ProgramAdapter;
import com.bravinex.herotalkies.service.AppIndexingService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages the dynamic rows sections on the home page.
 */
public class HomeRowsManager {
    /**
     * Items shown in the continue-watching row; the list object handed to ContinueAdapter in
     * onContent is this same reference, so changes here reach the adapter once it exists.
     */
    public ArrayList<Movie> continueWatchingItems = new ArrayList<>();
    /**
     * Null until the continue row's content has loaded in loadRow, so callers must check it before
     * use.
     */
    @Nullable
    public ContinueAdapter continueWatchingAdapter;
    /**
     * Kept so refreshContinueWatching can scroll back to the first tile after moving the current
     * content to the front.
     */
    public LinearLayoutManager continueWatchingLayoutManager;
    /**
     * Root view of the continue row, used only to switch its visibility; null until
     * addContinueWatchingRow runs.
     */
    private View continueWatchingRow;

    /**
     * Adds the continue watching row to the home page. This is separate from
     * {@link #createRows(ArrayList, ViewGroup)} so that the row can be inserted at a fixed position.
     *
     * @param container        Container that holds all the custom rows, not including the hardcoded ones
     * @param positionToInsert position at which the continue row is inserted into the list of the custom rows.
     * @param continueRow      the continue row object from the dashboard response
     */
    public void addContinueWatchingRow(ViewGroup container,
                                       int positionToInsert,
                                       ContentRow continueRow) {

        // The row is built from the same layout as ordinary rows, but its tiles RecyclerView is
        // registered under the continue row's id, so loadRow later replaces the placeholder
        // adapter.
        View row = LayoutInflater.from(container.getContext()).inflate(R.layout.home_page_row, container, false);
        continueWatchingRow = row;
        TextView title = row.findViewById(R.id.tvGroupName);
        TextView more = row.findViewById(R.id.tvHomeMore);

        // INVISIBLE rather than GONE keeps the header layout the same as other rows while offering
        // no "more" action.
        more.setVisibility(View.INVISIBLE);

        title.setVisibility(View.VISIBLE); //to show the title of the row.
        title.setText("Continue Watching");

        RecyclerView rvTiles = row.findViewById(R.id.rvTilesList);

        // Placeholder adapter shown until loadRow's callback sets a ContinueAdapter on this
        // RecyclerView.
        rvTiles.setAdapter(new MovieTileAdapter(true));

        continueWatchingLayoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTiles.setLayoutManager(continueWatchingLayoutManager);

        // Without this entry loadRow cannot find the view for the continue row's id and the row
        // would never receive content.
        rowViews.put(continueRow.getId(), rvTiles);

        // Inserting at an index places the row among the custom rows instead of appending it after
        // them.
        container.addView(row, positionToInsert);
    }

    /**
     * Moves the content held in the data store's currentContent to the front of the
     * continue-watching list, refreshing the adapter when it exists, then shows or hides the row
     * to match the list.
     */
    public void refreshContinueWatching() {
        if (continueWatchingItems == null) {
            continueWatchingItems = new ArrayList<>();
        }
        // When there is no current content the list is left untouched and only the row's
        // visibility is recomputed.
        Movie continueWatch = HerotalkiesSdk.getInstance().dataStore.currentContent;
        if (continueWatch != null) {

            // Removes an existing entry with the same object id so the content appears once.
            // Example: list A, B, C with current B gives B, A, C; a new item is simply prepended
            // and the list grows by one.
            for(int i = 0; i<this.continueWatchingItems.size(); i++)
            {
                if(this.continueWatchingItems.get(i).getObjectId().equals(continueWatch.getObjectId()))
                {
                    this.continueWatchingItems.get(i).setResumePosition(continueWatch.getResumePosition());
                    this.continueWatchingItems.get(i).setDuration(continueWatch.getDuration());
                    this.continueWatchingItems.remove(i);
                    break;
                }
            }
            // Index 0 puts the most recently watched content first; the layout manager is scrolled
            // there below so it is on screen.
            this.continueWatchingItems.add(0,continueWatch);

            // Before the continue row's content has loaded there is no adapter, so only the list
            // changes; onContent later assigns the fetched list to continueWatchingItems.
            if (continueWatchingAdapter != null) {
                continueWatchingAdapter.setItems(continueWatchingItems);
                continueWatchingAdapter.notifyDataSetChanged();
                continueWatchingLayoutManager.scrollToPosition(0);
            }
        }
        updateContinueWatchingVisibility();
    }

    /**
     * Shows the row when the list has items and hides it with GONE when empty; a null list or a
     * row that was never created leaves the view as it is.
     */
    private void updateContinueWatchingVisibility() {
        if (continueWatchingItems != null && continueWatchingItems.size() > 0 ) {
            if (continueWatchingRow != null) {
                continueWatchingRow.setVisibility(View.VISIBLE);
            }
        } else if (continueWatchingItems != null && continueWatchingRow != null) {
            continueWatchingRow.setVisibility(View.GONE);
        }
    }

    /**
     * Rows in the order they are loaded; loadRows walks this list from index loadedCount onward.
     */
    ArrayList<ContentRow> rowItems = new ArrayList<>();
    /**
     * Row id to the RecyclerView that loadRow fills; written by createRows and
     * addContinueWatchingRow.
     */
    HashMap<String, RecyclerView> rowViews = new HashMap<>();
    /**
     * Number of entries at the front of rowItems already requested, which is also the index of the
     * next row to load.
     */
    private int loadedCount = 0;

    private BaseActivity activity;

    public HomeRowsManager(BaseActivity activity) {
        this.activity = activity;
    }


    /**
     * Resets all row state, then inflates one row per entry except the continue row, which is
     * inserted afterwards. Rows are only created here; content arrives through loadRows. The
     * returned list is not filled by this method.
     */
    public ArrayList<LinearLayout> createRows(ArrayList<ContentRow> rows, final ViewGroup container) {
        rowItems.clear();
        loadedCount = 0;
        rowViews.clear();

        ArrayList<LinearLayout> customRows = new ArrayList<>();
        ContentRow coRo = null;
        for ( ContentRow contentRow : rows) {
            // A final copy lets the anonymous listeners below read the row of this iteration.
            final ContentRow currentRow = contentRow;//This variable can be used in the listeners below to refer back to the current row element
            View row = null;
            // Matched by a case-sensitive substring of the title, so any title containing
            // "Continue Watching" is treated as the continue row.
            if( !contentRow.getTitle().contains("Continue Watching")) { // The continue row is added separately at a fixed position
                row = LayoutInflater.from(container.getContext()).inflate(R.layout.home_page_row, container, false);

                TextView title = row.findViewById(R.id.tvGroupName);
                title.setText(contentRow.getTitle());

                final TextView more = row.findViewById(R.id.tvHomeMore);

                // The "more" action opens a different screen per row type; types matching none of
                // the branches do nothing on tap.
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentRow.getType().equalsIgnoreCase("Main Content")) {
                            IntentHelper.openMovieGridByLayout(activity, currentRow.getId(), currentRow.getTitle());
                        } else if (currentRow.getType().equalsIgnoreCase("Sub Content")) {
                            // Sub Content rows pass a track type as a string: 5 for "Video Songs",
                            // 8 for "Comedy Clips", and 0 for any other title.
                            int type = 0;
                            if(currentRow.getTitle().equals("Video Songs")) {
                                type = 5;
                            }
                            else if(currentRow.getTitle().equals("Comedy Clips"))
                            {
                                type = 8;
                            }
                            IntentHelper.openTrackContents(activity, ""+type, currentRow.getTitle());
                        } else if (currentRow.type.equalsIgnoreCase("Playlist")) {
                            IntentHelper.openBrowsePlaylists(activity);
                        } else if (currentRow.type.equalsIgnoreCase("channels")) {
                            IntentHelper.openMigrationSubPage(activity, 1, 1);
                        } else if (currentRow.type.equalsIgnoreCase("epgs")) {
                            IntentHelper.openMigrationSubPage(activity, 1, 0);
                        }
                    }
                });

                RecyclerView rvTiles = row.findViewById(R.id.rvTilesList);

                LinearLayoutManager rvLayoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false);

                rvTiles.setLayoutManager(rvLayoutManager);
                rvTiles.setAdapter(new MovieTileAdapter(false));

                // Highlights "more" in white once the last tile is on screen. Example: 3 visible
                // children, first visible position 7, 10 items gives 3 + 7 >= 10, so white; first
                // visible 5 gives 8 < 10, so the dimmed colour.
                rvTiles.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        super.onScrolled(rv, dx, dy);

                        int visibleItemCount = rvLayoutManager.getChildCount();
                        int totalItemCount = rvLayoutManager.getItemCount();
                        int pastVisiblesItems = rvLayoutManager.findFirstVisibleItemPosition();

                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            more.setTextColor(Color.WHITE);
                        } else {
                            more.setTextColor(more.getResources().getColor(R.color.home_row_more_non_highlighted));
                        }
                    }
                });

                // Only ordinary rows are queued here; the continue row is queued below at its
                // fixed slot.
                rowItems.add(contentRow);
                rowViews.put(currentRow.getId(), rvTiles);
            }
            // row stays null for the continue row, so only ordinary rows are appended to the
            // container.
            if( !contentRow.getTitle().contains("Continue Watching")) {
                container.addView(row); //This will load the row normally in linear layout format.
            }
            else
            {
                // Remembers the continue row so it can be queued and inserted once all other rows
                // are in place.
                coRo = contentRow; //to store content row of the continue row, so that it can be loaded later on
            }

        }

        //inserting continue watching row to 3rd position
        if(coRo != null) {
            // Index 1 makes the continue row the second row loaded; ArrayList.add throws
            // IndexOutOfBoundsException when rowItems is empty, so at least one other row must
            // precede it.
            rowItems.add(1, coRo);
            // Container index 2 is where the continue row's view is inserted among the children
            // already added.
            addContinueWatchingRow(container, 2, coRo);
        }

        return customRows;
    }


    /**
     * Load the specified <i>number</i> of rows. </br>
     * Use this method instead of {@link #loadRow(ContentRow)} because this keeps track of how many
     * rows are loaded in order to conditionally load more rows.
     *
     * @param number Number of rows to load.
     */
    public void loadRows(int number) {
        // Once loadedCount reaches the row count, further calls do nothing.
        if (loadedCount < rowItems.size()) {
            // Takes the smaller of the rows remaining and the number asked for. Example: 10 rows,
            // 8 loaded, number 4 gives count 2, loading indices 8 and 9.
            int count = rowItems.size() - loadedCount < number ? rowItems.size() - loadedCount : number;

            int start = loadedCount;
            // loadedCount advances before the requests start, so a repeated call does not request
            // the same rows again.
            loadedCount += count;
            for (int index = start; index < loadedCount; index++) {
                loadRow(rowItems.get(index));
            }
        }
    }

    /**
     * Are all the rows finished loading?
     *
     * @return true, if all the rows have tried loading, false, if not.
     */
    public boolean allRowsLoaded() {
        // Also true when rowItems is empty, since both sides are zero.
        return loadedCount == rowItems.size();
    }

    /**
     * Loads the next four rows that haven't been loaded yet.
     */
    public void loadMoreRows() {
        loadRows(4);
    }

    /**
     * Loads more rows once the scrolled-to row is within two rows of the last requested one.
     * Example with 8 loaded: row 5 gives 5 > 5, false, so nothing loads; row 6 triggers a load.
     */
    public void onRowScrolled(int rowPosition) {
        if (rowPosition > loadedCount - 3) {
            // Example with 8 loaded: row 6 loads 4 more (rows 8 to 11). Row 15 loads 15 - 8 + 1 = 8
            // (rows 8 to 15).
            loadRows(rowPosition >= loadedCount + 4 ? rowPosition - loadedCount + 1 : 4);
        }
    }

    /**
     * Requests one row's content and fills that row's RecyclerView when the callback arrives; the
     * request starts only once it is added to the SDK's request queue at the end.
     */
    private void loadRow(ContentRow currentRow) {
        // Looked up by row id from the map built in createRows; the anonymous callbacks below
        // capture this view.
        RecyclerView rvTiles = rowViews.get(currentRow.getId());

        Request request = HerotalkiesSdk.getInstance().dataStore.
                fetchLayoutContentList(Movie.class, currentRow, new Callbacks.ContentListCallback() {
                    @Override
                    public void onLiveContent(String mRowId, ArrayList channels, ArrayList programmes, boolean isChannelRow) {
                        // A channel row takes precedence; otherwise programmes are shown, and when
                        // both lists are empty or null the row keeps its current adapter.
                        if (isChannelRow && channels != null && channels.size() > 0) {
                            ChannelAdapter channelAdapter = new ChannelAdapter(activity, channels, -1, new ChannelAdapter.OnChannelClickListener() {
                                @Override
                                public void onChannelClick(Channel item) {
                                    EpgNavigator.openChannel(activity, item);
                                }
                            });
                            rvTiles.setAdapter(channelAdapter);
                        } else if (programmes != null && programmes.size() > 0) {
                            ProgramAdapter programAdapter = new ProgramAdapter(programmes, new ProgramAdapter.OnProgramClickListener() {
                                @Override
                                public void onProgramClick(Programme item, int position) {
                                    EpgChannel channel = EpgRepository.findChannel(activity, item.getChannel().getId());

                                    // Playback needs a signed-in user and a channel that is found
                                    // and playable; otherwise a live TV dialog is shown with the
                                    // channel overlay image.
                                    if (HerotalkiesSdk.isLoggedIn() && channel != null && channel.isPlayable()) {
                                        // With a cast session connected the programme is sent to
                                        // the cast device instead of the local player.
                                        if (CastManager.getInstance(activity).isConnected2()) {
                                            CastManager.getInstance(activity).castTimed(item, null);
                                        } else {
                                            // Builds a track list of every programme in the row so
                                            // playback can move between them, starting from the
                                            // tapped one.
                                            ArrayList<ContentItem> listItems = new ArrayList<>();
                                            int size = programmes.size();
                                            int trackPosition = position;
                                            for (int i = 0; i < size; i++) {
                                                Programme program = (Programme) programmes.get(i);
                                                EpgRepository.findChannel(activity, program.getChannel().getId());
                                                try {
                                                    ContentItem contentItem = ContentItem.createTimed(program.getId(), program.getChannel().getId(), program.getChannel().getTimezoneOffset(), program.getChannel().isTimeshifted(), TimeUtils.parseMillis(program.getStartAt()), 0L, "LIVETV", program.getChannel().getOverlay());
                                                    contentItem.setEmptyLabels(program.getChannel().getName(), program.getChannel().getName(), null);
                                                    listItems.add(contentItem);
                                                } catch (Exception e) {
                                                    // A programme whose item cannot be built is skipped,
                                                    // and if it precedes the tapped one the start index
                                                    // shifts down. Example: tapped at 3 with programme 1
                                                    // failing gives items from 0, 2, 3 and start index
                                                    // 2.
                                                    if (i < position) {
                                                        trackPosition--;
                                                    }
                                                }
                                            }
                                            // When no programme could be converted, null is passed
                                            // and playProgramme receives no track list.
                                            TrackList track = listItems.size() > 0 ? TrackList.ofTracks(trackPosition, listItems, 5) : null;
                                            EpgNavigator.playProgramme(activity, item, track);
                                        }

                                    } else {
                                        new HTDialogFragment.Builder(activity).setType(HTDialogFragment.TYPE_LIVE_TV).setImageUrl(item.getChannel().getOverlay()).build().showDialog(activity.getFragmentManager(), "dialog_video_watching");
                                    }
                                }
                            }, false, true);

                            rvTiles.setAdapter(programAdapter);
                        }
                    }

                    @Override
                    public void onContent(String mRowId, ArrayList items, Movie2 collection, ArrayList playlists, boolean isCollection, boolean isPlaylist) {

                        // Rows whose id starts with "continue" get the continue-watching adapter;
                        // the other branches are tried in order: collection, playlist, then plain
                        // movie items.
                        if (mRowId.startsWith("continue")) {
                            // The fetched list replaces the shared field, so later calls to
                            // refreshContinueWatching modify the list this adapter shows.
                            continueWatchingItems = items;
                            continueWatchingAdapter = new ContinueAdapter(continueWatchingItems, new ContinueAdapter.ContinueClickListener() {
                                @Override
                                public void onContinueClick(Movie item) {
                                    // Playing requires a signed-in user who is premium or has
                                    // purchased the item; everyone else sees the watch dialog with
                                    // the item's overlay image.
                                    if (HerotalkiesSdk.isLoggedIn() && (HerotalkiesSdk.isPremium() || item.isPurchased())) {
                                        if (CastManager.getInstance(activity).isConnected2()) {
                                            CastManager.getInstance(activity).castContent(activity, item, new Callbacks.PlaybackCallback() {
                                                @Override
                                                public void onError(String err) {
                                                    new MaterialDialog.Builder(activity)
                                                            .title("Error!!")
                                                            .content(err)
                                                            .positiveText("Ok")
                                                            .show();
                                                }

                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onPause() {
                                                    // The stop-playing dialog is shown only while the
                                                    // activity is still alive, so a pause reported after
                                                    // it is destroyed shows nothing.
                                                    if(!activity.isActivityDestroyed())
                                                        DialogUtils.showStopPlayingDialog(activity,null);
                                                }

                                                @Override
                                                public void onStop() {

                                                }
                                            });
                                        } else if (item.isSerial()) {
                                            // Serials open the episode screen using the view log's
                                            // episode and serial ids and the stored resume
                                            // seconds; other items open the video player directly.
                                            activity.startActivity(com.bravinex.herotalkies.IntentHelper.episodeIntent(activity, item.getViewLog().episodeId, item.getViewLog().serialId, item.getName(), item.getThumbnailUrl(), item.getResumeSeconds()));
                                        } else {
                                            com.bravinex.herotalkies.IntentHelper.openVideoPlayer(activity, item, true);
                                        }
                                    } else {
                                        new HTDialogFragment.Builder(activity).setType(HTDialogFragment.TYPE_WATCH).setImageUrl(item.getOverlayUrl()).build().showDialog(activity.getFragmentManager(), "dialog_video_watching");
                                    }
                                }
                            });
                            rvTiles.setAdapter(continueWatchingAdapter);
                            // Called after the adapter is set so the row is hidden when the
                            // fetched list is empty.
                            updateContinueWatchingVisibility();
                            AppIndexingService.saveMovies(items);
                        } else if (isCollection) {
                            MediaTilesAdapter mAdapter = new MediaTilesAdapter(activity, collection, new MediaTilesAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(Movie2 item, int position) {
                                    // The tapped position indexes the collection's track list, so
                                    // adapter positions must match track order.
                                    Episode track = item.getTracks().get(position);
                                    String fullImage = track.getImage();
                                    // Unlike the continue row, tracks need a premium account; a
                                    // purchase alone does not allow playback here.
                                    if (HerotalkiesSdk.isLoggedIn() && HerotalkiesSdk.isPremium()) {
                                        if (CastManager.getInstance(activity).isConnected2()) {
                                            CastManager.getInstance(activity).castSubContent(activity, track.getId(), track.getTitle(), track.getImage(), new Callbacks.PlaybackCallback() {
                                                @Override
                                                public void onError(String err) {
                                                    Toast.makeText(activity, err, Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onPause() {
                                                    if(!activity.isActivityDestroyed())
                                                        DialogUtils.showStopPlayingDialog(activity, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onStop() {

                                                }
                                            });
                                        } else {
                                            // Builds one ContentItem per track so the player gets
                                            // the whole collection, not only the tapped track.
                                            ArrayList<ContentItem> listItems = new ArrayList<>();
                                            for (int i = 0; i < item.getTracks().size(); i++) {
                                                // Integer.valueOf throws NumberFormatException for a
                                                // duration that is not a whole number, and nothing
                                                // here catches it.
                                                int cleanDuration = Integer.valueOf(item.getTracks().get(i).getDuration());
                                                String fullDuration = "";

                                                // Example: 125 seconds gives 2 and 5, shown as "2:05
                                                // mins". 120 seconds gives "2 mins".
                                                int mins = cleanDuration / 60;
                                                int seconds = cleanDuration % 60;

                                                if (mins > 0) {
                                                    fullDuration = "" + mins;
                                                    if (seconds > 0) {
                                                        fullDuration += ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
                                                    }
                                                    fullDuration += " mins";
                                                } else {
                                                    // Under a minute only seconds are shown. Example: 45
                                                    // seconds gives "45 sec"; exactly 0 gives "0 sec".
                                                    fullDuration += seconds;
                                                    fullDuration += " sec";
                                                }

                                                // The track id string is parsed to an int in the
                                                // same way, so a non-numeric id also throws.
                                                ContentItem contentItem = new ContentItem(Integer.valueOf(item.getTracks().get(i).getId()), "tracks/", item.getTracks().get(i).getTitle());
                                                contentItem.setLabelsWithDetail(item.getTracks().get(i).getTitle(), item.getName(), fullDuration, item.getTypeName());
                                                listItems.add(contentItem);
                                            }

                                            // The page starts at the tapped position and carries
                                            // the collection's total track count, which can be
                                            // larger than the tracks loaded here.
                                            TrackList trackList = TrackList.ofPage(Integer.valueOf(item.getObjectId()), position, item.getTrackCount(), 0, false, listItems, 2);
                                            IntentHelper.playTrackFromPosition(activity, track.getId(), track.getTitle(), track.getImage(), trackList, position);
                                        }
                                    } else {
                                        if (!HerotalkiesSdk.isLoggedIn()) {
                                            new HTDialogFragment.Builder(activity).setType(HTDialogFragment.TYPE_WATCH).setImageUrl(fullImage).build().showDialog(activity.getFragmentManager(), "dialog_video_watching");
                                        } else {
                                            new HTDialogFragment.Builder(activity).setType(HTDialogFragment.TYPE_WATCH).setImageUrl(fullImage).build().showDialog(activity.getFragmentManager(), "dialog_video_watching");
                                        }
                                    }
                                }
                            });
                            rvTiles.setAdapter(mAdapter);
                        } else if (isPlaylist) {
                            // Playlist rows open the playlist detail screen for a result when a
                            // playlist is tapped.
                            PlaylistAdapter2 playlistAdapter2 = new PlaylistAdapter2(activity, playlists, new PlaylistAdapter2.OnPlaylistClickListener() {
                                @Override
                                public void onPlaylistClick(Playlist item) {
                                    IntentHelper.openPlaylistDetailForResult(activity, item, true, 1);
                                }
                            }, false, true);
                            rvTiles.setAdapter(playlistAdapter2);
                        } else if (items != null) {
                            MovieTileAdapter2 mt2 = new MovieTileAdapter2(items, new MovieTileAdapter2.MovieClickListener() {
                                @Override
                                public void onMovieClick(Movie item, ImageView imageView) {
                                    // Copies the tapped image into PNG bytes at quality 100 and
                                    // passes them as the "BitmapBytes" extra, so the details
                                    // screen can show the same picture during the shared-element
                                    // transition.
                                    imageView.buildDrawingCache(true);
                                    Bitmap bmp = imageView.getDrawingCache(true);
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    byte[] byteArray = stream.toByteArray();

                                    // The transition pairs the tapped image with a name equal to
                                    // the item's name, so the details screen must use that name on
                                    // its target view.
                                    android.support.v4.util.Pair<View, String> p1 = android.support.v4.util.Pair.create(imageView, item.getName());
                                    ActivityOptionsCompat options = ActivityOptionsCompat.
                                            makeSceneTransitionAnimation(activity, p1);
                                    activity.startActivity(com.bravinex.herotalkies.IntentHelper.detailsWithItemIntent(activity, item.getObjectId(), item).putExtra("BitmapBytes", byteArray), options.toBundle());
                                }
                            });
                            rvTiles.setAdapter(mt2);
                            AppIndexingService.saveMovies(items);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {

                    }
                });

        // Adding to the Volley queue starts the request; the callbacks above run when it
        // completes.
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }
}
