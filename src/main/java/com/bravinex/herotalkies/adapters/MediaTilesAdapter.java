/*
 * Shows one collection in a RecyclerView: position 0 is a large artwork tile for the collection
 * itself, and each later position is a track at index position - 1. getItemViewType picks the
 * layout, inflateTile and the MediaTileHolder constructor look up only the views that layout
 * contains, and bindTile fills them from the shared collection field. Tapping the header opens the
 * details screen with a shared-element transition, and tapping a track goes to the
 * ItemClickListener. Signed-in users also get a SongActionsMenu per track, which reports a changed
 * track back so only that row is redrawn.
 */
package com.bravinex.herotalkies.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Episode;
import base.com.bravinex.herotalkies.model.Playlist;

import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.widget.SongActionsMenu;

import java.io.ByteArrayOutputStream;

public class MediaTilesAdapter extends RecyclerView.Adapter {


    /**
     * Receives the collection and the zero-based track index, not the adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(Movie2 item, int position);
    }

    private ItemClickListener itemClickListener;
    private Movie2 collection;
    BaseActivity activity;
    /**
     * These values must stay 0 and 1, because inflateTile and MediaTileHolder switch on the
     * literals 0 and 1 rather than on these fields.
     */
    public static int movieViewType = 0;
    public static int songViewType = 1;
    /**
     * Decides each track's add/remove icon; it stays null when the collection constructor is used,
     * and then every track shows the more icon.
     */
    private Playlist playlist;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTile((MediaTileHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateTile(parent, viewType);
    }

    /**
     * Leaves collection null, so setCollection must be called before the RecyclerView asks for
     * getItemCount or binds a row.
     */
    public MediaTilesAdapter(BaseActivity activity, ItemClickListener itemClickListener, Playlist playlist) {
        this.activity = activity;

        this.itemClickListener = itemClickListener;
        this.playlist = playlist;
    }


    public MediaTilesAdapter(BaseActivity activity, Movie2 collection, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.collection = collection;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only replaces the reference; rows are redrawn only once one of the adapter's notify methods
     * is called.
     */
    public void setCollection(Movie2 collection) {
        this.collection = collection;
    }


    /**
     * Only view types 0 and 1 are handled; for any other type view stays null, and
     * RecyclerView.ViewHolder rejects a null item view.
     */
    public MediaTileHolder inflateTile(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_tile_for_video_songs,
                        parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songs_tile,
                        parent, false);
                break;
        }
        return new MediaTileHolder(view, viewType);
    }

    // The first tile shows the collection itself, the rest show its tracks
    public int getItemViewType(int position) {

        if (position == 0) {
            return movieViewType;
        }

        return songViewType;
    }

    /**
     * Branches on position: position 0 binds the collection header, and any other position binds
     * the track at position - 1. It also attaches click handlers that capture this position.
     */
    public void bindTile(final MediaTileHolder holder, final int position) {

        if (position == 0) {

            // Glide.with refuses an activity that has already been destroyed, so in that case the
            // header is left unbound.
            if (!activity.isDestroyed()) {
                Glide.with(activity)
                        .load(collection.getThumbnailUrl())
                        .placeholder((Drawable) null)
                        .into(holder.getArtwork());
                // The transition name is the collection name, matching artworkPair below, so the
                // details screen can animate the same image into place.
                ViewCompat.setTransitionName(holder.getArtwork(), collection.getName());

                holder.getArtwork().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Renders the artwork as it is currently shown into a bitmap and
                        // PNG-encodes it at quality 100. The bytes travel in the "BitmapBytes"
                        // extra, so the details screen has the image alongside the transition.
                        holder.getArtwork().buildDrawingCache(true);
                        Bitmap b = holder.getArtwork().getDrawingCache(true);
                        ByteArrayOutputStream bs = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, bs);

                        byte[] bytesArray = bs.toByteArray();

                        Pair<View, String> artworkPair = Pair.create(holder.getArtwork(), collection.getName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation((BaseActivity) activity, artworkPair);

                        activity.startActivity(IntentHelper.detailsWithItemIntent(activity, collection.getObjectId(), collection).putExtra("BitmapBytes", bytesArray), options.toBundle());

                    }
                });
            }

        } else {
            // Converts the adapter position into a track index; for example, position 3 reads
            // track 2, because the header takes position 0.
            Episode song = collection.getTracks().get(position - 1);
            String imageUrl = collection.getTrackImageUrl(position - 1);

            Glide.with(activity)
                    .load(imageUrl)
                    .placeholder((Drawable) null)
                    .into(holder.getArtwork());


            // Concatenating with "" turns a null track name into the text "null" instead of
            // throwing.
            holder.getTitleView().setText("" + collection.getTrackName(position - 1));
            holder.getArtwork().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracts 1 so the listener gets the track index, matching
                    // ItemClickListener.
                    itemClickListener.onItemClick(collection, position - 1);
                }
            });

            // The playlist controls exist only for signed-in users; the else branch hides them for
            // everyone else.
            if (HerotalkiesSdk.isLoggedIn()) {
                holder.triangleBg.setVisibility(View.VISIBLE);
                holder.getAddRemoveButton().setVisibility(View.VISIBLE);
                holder.getAddRemoveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the track again when the click happens, so the menu gets whatever
                        // is at that index in the collection at that moment.
                        Episode song = collection.getTracks().get(position - 1);
                        SongActionsMenu menu = new SongActionsMenu(activity,v, collection,
                                song, position - 1, playlist);
                        // This callback adds 1 to turn a track index back into an adapter
                        // position.
                        menu.callback = new SongActionsMenu.PositionCallback() {
                            @Override public void onPosition(int position) {
                                int pos = position + 1;
                                // pos > 0 skips the header, and the upper bound keeps pos inside
                                // the list; for example, track 4 maps to position 5, which is
                                // refreshed only while getItemCount() is at least 6.
                                if (pos > 0 && getItemCount() > pos) {
                                    notifyItemChanged(pos);
                                }
                            }
                        };
                        menu.showMenu();
                    }
                });

                // The more-options view opens the same kind of menu as the add/remove button, with
                // the same position callback.
                holder.getMoreOptionsBg().setVisibility(View.VISIBLE);
                holder.getMoreOptionsBg().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Episode song = collection.getTracks().get(position - 1);
                        SongActionsMenu menu = new SongActionsMenu(activity,v,
                                collection, song, position - 1, playlist);
                        menu.callback = new SongActionsMenu.PositionCallback() {
                            @Override public void onPosition(int position) {
                                int pos = position + 1;
                                if (pos > 0 && getItemCount() > pos) {
                                    notifyItemChanged(pos);
                                }
                            }
                        };
                        menu.showMenu();
                    }
                });

                // Without a playlist the button shows a more icon. With a playlist it shows done
                // when the track is already in it, and add otherwise.
                if (playlist == null) {
                    holder.getAddRemoveButton().setIcon(new com.mikepenz.iconics.IconicsDrawable(holder.getAddRemoveButton().getContext(), GoogleMaterial.Icon.gmd_more_horiz));
                } else {
                    if (isInPlaylist(song.getObjectId())) {
                        holder.getAddRemoveButton().setIcon(new com.mikepenz.iconics.IconicsDrawable(holder.getAddRemoveButton().getContext(), GoogleMaterial.Icon.gmd_done));
                    } else {
                        holder.getAddRemoveButton().setIcon(new com.mikepenz.iconics.IconicsDrawable(holder.getAddRemoveButton().getContext(), GoogleMaterial.Icon.gmd_add));
                    }
                }
            } else {
                // Holders are recycled, so controls made visible by an earlier signed-in bind must
                // be hidden again explicitly.
                holder.triangleBg.setVisibility(View.GONE);
                holder.getAddRemoveButton().setVisibility(View.GONE);
                holder.getMoreOptionsBg().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when there is no playlist or the track has no id, so playlist.hasTrack only
     * ever receives a non-null id.
     */
    private boolean isInPlaylist(String trackId) {
        return playlist != null && trackId != null && playlist.hasTrack(trackId);
    }


    @Override
    public int getItemCount() {
        // One extra row for the header, so a collection with no tracks still yields a count of 1,
        // showing only the artwork.
        return collection.getTrackCount() + 1;
    }

    /**
     * Holds the views of either layout. For type 0 only artwork is looked up, so the title, button
     * and background getters return null for the header.
     */
    public static class MediaTileHolder extends RecyclerView.ViewHolder {
        private ImageView artwork;
        private TextView titleView;
        private IconicsImageView addRemoveButton;
        private View moreOptionsBg;
        public View triangleBg;


        public MediaTileHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case 0:
                    artwork = (ImageView) itemView.findViewById(R.id.movie_image);
                    break;
                case 1:
                    artwork = (ImageView) itemView.findViewById(R.id.iv_songs_tile);
                    titleView = (TextView) itemView.findViewById(R.id.tv_song_title);
                    addRemoveButton = (IconicsImageView) itemView.findViewById(R.id.ivPlaylistAddRemoveAction);
                    moreOptionsBg = itemView.findViewById(R.id.ivMoreOptionsBg);
                    triangleBg = itemView.findViewById(R.id.triangleBg);
                    break;
            }


        }


        public ImageView getArtwork() {
            return artwork;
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

}
