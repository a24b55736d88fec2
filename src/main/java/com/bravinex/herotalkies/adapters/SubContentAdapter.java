/*
 * Lists the tracks of a parent item as tiles with a poster and title, and starts playback when a
 * poster is tapped. A tap by a user who is not logged in, or not premium, shows a watch dialog;
 * otherwise the tracks are either queued on a connected cast device starting at the tapped one, or
 * turned into a track list for local playback. Logged-in users also get an options menu from the
 * add/remove button, its background or a long press, and the menu reports a position back so the
 * adapter can refresh that row.
 */
package com.bravinex.herotalkies.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.Media;
import base.com.bravinex.herotalkies.model.Movie;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaQueueItem;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastQueueManager;
import com.bravinex.herotalkies.htplayer.CastFunctions.MediaQueueLoader;
import com.bravinex.herotalkies.widget.SongActionsMenu;

import java.util.ArrayList;

/**
 * Adapter for displaying a list of sub contents
 *
 */

public class SubContentAdapter extends RecyclerView.Adapter<SubContentAdapter.SubContentViewHolder> {

    /**
     * ViewHolder for the items
     */
    public static class SubContentViewHolder extends RecyclerView.ViewHolder {
        private ImageView poster;
        private TextView titleView;
        /**
         * Shown only to logged-in users, together with the add/remove button and its background.
         */
        public View triangleBg;
        private IconicsImageView addRemoveButton;
        private View moreOptionsBg;

        public SubContentViewHolder(View itemView, int viewType) {
            super(itemView);

            // view reference
            poster = itemView.findViewById(R.id.iv_songs_tile);
            titleView = itemView.findViewById(R.id.tv_song_title);
            addRemoveButton = (IconicsImageView) itemView.findViewById(R.id.ivPlaylistAddRemoveAction);
            moreOptionsBg = itemView.findViewById(R.id.ivMoreOptionsBg);
            triangleBg = itemView.findViewById(R.id.triangleBg);
        }

        /*
         * Returns the poster for this viewholder
         *
         * @return the poster
         */
        public ImageView getPoster() {
            return poster;
        }

        /*
         * Returns the title view for this viewholder
         *
         * @return the title view
         */
        public TextView getTitle(){
            return titleView;
        }

        /*
         * Returns the button for editing playlist
         *
         * @return the add button view
         */
        public IconicsImageView getAddRemoveButton() {
            return addRemoveButton;
        }

        /*
         * Returns the background for the button for editing playlist
         *
         * @return the view
         */
        public View getMoreOptionsBg() {
            return moreOptionsBg;
        }

    }

    /**
     * Used as the Glide context, for the cast singletons, to run work on the UI thread and to show
     * dialogs and menus.
     */
    BaseActivity activity;
    private ArrayList<Media> items;
    /**
     * Supplies the labels, numeric object id and thumbnail used when building the local track
     * list.
     */
    private final Movie parentItem;
    /**
     * Passed unchanged to each options menu.
     */
    private final String parentKey;

    public SubContentAdapter(BaseActivity activity, ArrayList<Media> items, String parentKey, Movie parentItem) {
        this.activity = activity;
        this.items = items;
        this.parentItem = parentItem;
        this.parentKey = parentKey;
    }

    @Override
    public SubContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_subcontent_movie_inner, parent, false);
        return new SubContentViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final SubContentViewHolder holder, final int position) {
        // set poster
        final String bgUrl = items.get(position).getOverlayUrl();
        // The overlay URL is kept in a final local so the click handler can also pass it to the
        // dialog.
        Glide.with(activity).load(bgUrl).into(holder.getPoster());

        // set title
        holder.getTitle().setText(items.get(position).getName());

        // set on click listeners for each view, depending on login, premium and cast state
        holder.getPoster().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either failing check leads to the same watch dialog showing the tapped poster
                // image.
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (HerotalkiesSdk.isPremium()) {
                        if (CastManager.getInstance(activity).isConnected2()) {
                            // add the subcontents into the queue
                            ArrayList<MediaQueueLoader> topicLoaders = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                topicLoaders.add(new MediaQueueLoader(items.get(i).getId(), items.get(i).getName(), items.get(i).getOverlayUrl(), i));
                            }
                            CastQueueManager.getInstance(activity).setItems(topicLoaders);
                            CastQueueManager.getInstance(activity).setCurrentIndex(position);
                            CastQueueManager.getInstance(activity).getItemReady(position, new MediaQueueLoader.QueueItemCallback() {
                                @Override
                                public void onQueueItemReady(final MediaQueueItem item) {
                                    // The ready callback's work is posted to the UI thread, so
                                    // casting starts there whatever thread delivers the item.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // cast the track
                                            CastManager.getInstance(activity).castMedia(item.getMedia(), true, 0);
                                            CastManager.getInstance(activity).registerSessionListener();

                                            // append other tracks into the queue
                                            CastQueueManager.getInstance(activity).appendAllToQueue();
                                        }
                                    });
                                }
                            });
                        } else {
                            // make the content items
                            ArrayList<ContentItem> contentItems = new ArrayList<>();
                            for (int i = 0; i < items.size(); i++) {
                                // Each track becomes a content item under the "tracks/" path with
                                // its poster, labelled with its own name, the parent name and the
                                // parent release year.
                                ContentItem contentItem = new ContentItem(items.get(i).getId(), "tracks/", items.get(i).getOverlayUrl());
                                contentItem.setLabelsWithDetail(items.get(i).getName(), parentItem.getName(), "", parentItem.getReleaseYear());
                                contentItems.add(contentItem);
                            }

                            // play the selected track
                            TrackList trackList = TrackList.ofPage(Integer.valueOf(parentItem.getObjectId()),
                                    position, items.size(), 0, false, contentItems, 2);
                            // The track id is turned into a String by concatenation, and the
                            // tapped position is passed both inside the track list and directly.
                            IntentHelper.playTrackFromPosition(activity, items.get(position).getId() + "", items.get(position).getName(), parentItem.getThumbnailUrl(), trackList, position);
                        }
                    } else {
                        new HTDialogFragment.Builder(activity)
                                .setType(HTDialogFragment.TYPE_WATCH)
                                .setImageUrl(bgUrl)
                                .build()
                                .showDialog(activity.getFragmentManager(), "dialog_video_watching");
                    }
                } else {
                    new HTDialogFragment.Builder(activity)
                            .setType(HTDialogFragment.TYPE_WATCH)
                            .setImageUrl(bgUrl)
                            .build()
                            .showDialog(activity.getFragmentManager(), "dialog_video_watching");
                }
            }
        });

        // Login state is checked at bind time, so rows bound before a login change keep their old
        // controls until they are rebound.
        if (HerotalkiesSdk.isLoggedIn()) {
            holder.triangleBg.setVisibility(View.VISIBLE);
            holder.getAddRemoveButton().setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsMenu(v, position);
                }
            };
            // A long press anchors the menu on the add/remove button rather than the poster, and
            // returns true so the press is consumed.
            holder.getPoster().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsMenu(holder.getAddRemoveButton(), position);
                    return true;
                }
            });
            holder.getAddRemoveButton().setOnClickListener(onClickListener);
            holder.getMoreOptionsBg().setVisibility(View.VISIBLE);
            // The button and its background share one listener, so both open the same menu.
            holder.getMoreOptionsBg().setOnClickListener(onClickListener);
        } else {
            // Holders are recycled, so the long-press listener and the option views from a
            // logged-in binding are removed or hidden here.
            holder.triangleBg.setVisibility(View.GONE);
            holder.getPoster().setOnLongClickListener(null);
            holder.getAddRemoveButton().setVisibility(View.GONE);
            holder.getMoreOptionsBg().setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh menu for the item at the given position each time and sets its callback
     * before showing it, so a reported position can refresh its row.
     */
    private void showOptionsMenu(View v, int position) {
        // show menu
        SongActionsMenu menu = new SongActionsMenu(activity, v, items.get(position), parentKey, position);
        menu.callback = new SongActionsMenu.PositionCallback() {
            @Override
            public void onPosition(int position) {
                // Only rows 0 to getItemCount() - 1 are refreshed by this callback;
                // out-of-range positions are ignored.
                if (position >= 0 && getItemCount() > position) {
                    notifyItemChanged(position);
                }
            }
        };
        menu.showMenu();
    }

    @Override
    public int getItemCount() {
        // The count reads the current list, which the callback's range check also uses.
        return items.size();
    }
}
