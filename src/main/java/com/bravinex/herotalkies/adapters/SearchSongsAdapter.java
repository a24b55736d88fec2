/*
 * Lists search results as song tiles in a RecyclerView, fed page by page through addItems, which
 * also keeps the latest query and paging info. bindTile fills each tile and wires a thumbnail tap.
 * For signed-in premium users, that tap either casts the track when a cast session is connected or
 * builds a TrackList of every loaded result and starts playback at the tapped position; other
 * users get a watch dialog. Signed-in users also get a SongActionsMenu on two buttons, which
 * reports a changed position back for redraw. The optional playlist field decides which icon the
 * add/remove button shows.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.PageInfo;
import base.com.bravinex.herotalkies.model.Playlist;

import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DialogUtils;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.widget.SongActionsMenu;

import java.util.ArrayList;

public class SearchSongsAdapter extends RecyclerView.Adapter {
    BaseActivity activity;
    /**
     * When true, each holder sizes its thumbnail to a fraction of the screen width.
     */
    boolean subcontentGrid;
    /**
     * query and playbackOptions are overwritten by every addItems call, so playback always uses
     * the values from the most recently added page.
     */
    String query;
    PageInfo playbackOptions;
    private ArrayList<Movie> items;
    /**
     * Set from outside the adapter; while it is null, each tile's add/remove button shows the more
     * icon.
     */
    public Playlist playlist;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTile((SongTileHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateTile(parent, viewType);
    }

    public SearchSongsAdapter(BaseActivity activity, boolean subcontentGrid){
        this.activity = activity;
        items = new ArrayList<>();
        this.subcontentGrid = subcontentGrid;
    }

    /**
     * The parameter shadows the field, so items.size() in the notify call is the size of the new
     * batch. For example, 20 existing results plus 10 new ones give notifyItemRangeInserted(20,
     * 10).
     */
    public void addItems(ArrayList<Movie> items, String query, PageInfo playbackOptions){
        int positionStart = this.items.size();
        this.items.addAll(items);
        this.query = query;
        this.playbackOptions = playbackOptions;
        notifyItemRangeInserted(positionStart, items.size());
    }

    /**
     * The count is saved before clearing because the list size drops to 0; an already empty list
     * sends no notification.
     */
    public void clear() {
        if(items.size()>0) {
            int countInstead = items.size();
            items.clear();
            notifyItemRangeRemoved(0, countInstead);
        }
    }

    /**
     * Every result uses the same layout, so viewType is ignored.
     */
    public SongTileHolder inflateTile(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_songs_tile,
                parent, false);
        return new SongTileHolder(view,subcontentGrid);
    }

    public void bindTile(final SongTileHolder holder, final int position) {
        final String imageUrl = items.get(position).getOverlayUrl();
        final Movie movie = items.get(position);
        Glide.with(activity).load(imageUrl).into(holder.thumbnail);

        holder.getTitleView().setText("" + items.get(position).getName());
        // The handler uses the position captured at bind time to pick the tapped result and its
        // playback start.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (HerotalkiesSdk.isPremium()) {

                        // With a cast session connected, only the tapped track is sent to the cast
                        // device; errors are shown as a toast, and a pause opens the stop-playing
                        // dialog.
                        if (CastManager.getInstance(activity).isConnected2()) {

                            Movie movie = items.get(position);

                            CastManager.getInstance(activity).castSubContent(activity,""+movie.getObjectId(), movie.getName(),
                                    movie.getThumbnailUrl(),
                                    new Callbacks.PlaybackCallback() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onError(String errorMessage) {
                                            Toast.makeText(activity,errorMessage, Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onPause() {
                                            DialogUtils.showStopPlayingDialog(activity,null);
                                        }

                                        @Override
                                        public void onStop() {
                                        }
                                    });
                        } else {

                            // Builds a ContentItem for every loaded result, not only the tapped
                            // one, so the track list covers all results; Integer.valueOf throws
                            // NumberFormatException if an object id is not numeric.
                            ArrayList<ContentItem> tracks = new ArrayList<>();

                            for (int i = 0; i < items.size(); i++) {
                                ContentItem contentItem = new ContentItem(Integer.valueOf(items.get(i).getObjectId()), "tracks/",
                                        items.get(i).getOverlayUrl());
                                contentItem.setLabelsWithDetail(items.get(i).getName(), null, null, null);
                                tracks.add(contentItem);
                            }
                            // The list starts at the tapped position and takes limit, total and
                            // hasMore from the last page added.
                            TrackList playlist = TrackList.ofPage(Integer.valueOf(items.get(position).getObjectId()), position,
                                    playbackOptions
                                            .limit,
                                    playbackOptions.total,
                                    playbackOptions.hasMore, tracks,3);
                            // Attaches the stored query and its category to the track list before
                            // playback starts.
                            playlist.setSearch(query, playbackOptions.category);

                            IntentHelper.playTrackFromPosition((BaseActivity) activity
                                    , "" + items.get(position).getObjectId(), items.get(position).getName(), items.get(position).getThumbnailUrl(),
                                    playlist, position);
                        }
                    } else {
                        // Signed in without premium: shows the watch dialog with the tapped
                        // result's image instead of playing.
                        new HTDialogFragment.Builder(activity
                        )
                                .setType(HTDialogFragment.TYPE_WATCH)
                                .setImageUrl(imageUrl)
                                .build()
                                .showDialog(activity.getFragmentManager(),
                                        "dialog_video_watching");
                    }

                } else {
                    // Not signed in: shows the same watch dialog.
                    new HTDialogFragment.Builder(activity
                    )
                            .setType(HTDialogFragment.TYPE_WATCH)
                            .setImageUrl(imageUrl)
                            .build()
                            .showDialog(activity.getFragmentManager(),
                                    "dialog_video_watching");
                }
            }
        });


        if (HerotalkiesSdk.isLoggedIn()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the adapter position unchanged, because this list has no header row.
                    SongActionsMenu menu = new SongActionsMenu(activity,v, movie,
                            position,playlist);
                    menu.callback = new SongActionsMenu.PositionCallback(){
                        @Override public void onPosition(int position) {
                            // Only positions 0 to getItemCount()-1 are refreshed. Out-of-range
                            // values are ignored.
                            if(position>=0&&getItemCount()>position) notifyItemChanged(position);
                        }
                    };
                    menu.showMenu();
                }
            };
            // Both controls share one listener, so either opens the same menu for this result.
            holder.getAddRemoveButton().setVisibility(View.VISIBLE);
            holder.getAddRemoveButton().setOnClickListener(onClickListener);

            holder.getMoreOptionsBg().setVisibility(View.VISIBLE);
            holder.getMoreOptionsBg().setOnClickListener(onClickListener);

            // Without a playlist the button shows a more icon. With a playlist it shows done when
            // the result is already in it, and add otherwise.
            if (playlist == null) {
                holder.getAddRemoveButton().setIcon(new com.mikepenz.iconics.IconicsDrawable(holder.getAddRemoveButton().getContext(), GoogleMaterial.Icon.gmd_more_horiz));
            } else {
                if (isInPlaylist(movie.getObjectId())) {
                    holder.getAddRemoveButton().setIcon(new com.mikepenz.iconics.IconicsDrawable(holder.getAddRemoveButton().getContext(), GoogleMaterial.Icon.gmd_done));
                } else {
                    holder.getAddRemoveButton().setIcon(new com.mikepenz.iconics.IconicsDrawable(holder.getAddRemoveButton().getContext(), GoogleMaterial.Icon.gmd_add));
                }
            }
        } else {
            // Holders are recycled, so controls shown by an earlier signed-in bind must be hidden
            // again.
            holder.getAddRemoveButton().setVisibility(View.GONE);
            holder.getMoreOptionsBg().setVisibility(View.GONE);
        }
    }

    /**
     * Non-static so the constructor can reach the adapter's activity to read the screen size and
     * resources.
     */
    public class SongTileHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView titleView;
        private IconicsImageView addRemoveButton;
        private View moreOptionsBg;


        public SongTileHolder(View itemView, boolean subcontentGrid) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_songs_tile);
            titleView = (TextView) itemView.findViewById(R.id.tv_song_title);
            addRemoveButton = (IconicsImageView) itemView.findViewById(R.id.ivPlaylistAddRemoveAction);
            moreOptionsBg = itemView.findViewById(R.id.ivMoreOptionsBg);

            if (subcontentGrid) {

                WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;
                // Tile width is the screen width divided by the grid-size integer, and height is
                // 0.5625 of that. For example, a 1080-pixel screen with a grid size of 3 gives
                // width 360 and height 202 (202.5 truncated). The division is integer division
                // before the multiply.
                int height = (int) (width / activity.getResources().getInteger(R.integer.SubcontentGridSize) * 0.5625);

                thumbnail.getLayoutParams().height = height;
                thumbnail.getLayoutParams().width = width / activity.getResources().getInteger(R.integer.SubcontentGridSize);

            }

        }

        public TextView getTitleView() {
            return titleView;
        }

        public IconicsImageView getAddRemoveButton() {
            return addRemoveButton;
        }

        public View getMoreOptionsBg() {
            return moreOptionsBg;
        }

    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns false when there is no playlist or the id is null, so playlist.hasTrack only ever
     * receives a non-null id.
     */
    private boolean isInPlaylist(String trackId) {
        return playlist != null && trackId != null && playlist.hasTrack(trackId);
    }
}
