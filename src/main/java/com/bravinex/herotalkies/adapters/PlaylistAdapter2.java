/*
 * Feeds a RecyclerView with playlist tiles inflated from tile_playlists, each showing either one
 * overlay image or a two-by-two grid of up to four track images, plus a title and a "N Videos -
 * duration" line. onCreateViewHolder builds a PlaylistViewHolder that sizes its tile from the
 * screen width and picks overlay or grid visibility from wideTiles and overlayMode as they stand
 * at that moment. onBindViewHolder then loads the images with Glide and wires each clickable image
 * to the shared OnPlaylistClickListener. The backing list is changed through addPlaylists and
 * clearPlaylists, which send range notifications, or replaced outright through setPlaylists.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;

/**
 * Playlist Adapter to hold a list of playlists
 */

public class PlaylistAdapter2 extends RecyclerView.Adapter {

    /**
     * Backing list, read by position in bindTile and by size in getItemCount; it starts empty and
     * is replaced by the list given to the second constructor or to setPlaylists, after which adds
     * and clears change the caller's list.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnPlaylistClickListener listener;
    Context context;
    /**
     * Read only when a holder is created: true sizes tiles by the BrowseGridSize column count,
     * false by the fixed 1.7 divisor in resizeTile.
     */
    public boolean wideTiles;
    /**
     * Read at holder creation to choose overlay or grid visibility, and at every bind to choose
     * which images to load; changing it leaves already created holders with their old visibility.
     */
    boolean overlayMode;

    /**
     * Assigns the playlists field to itself, so the list stays the empty one from the field
     * initializer until addPlaylists or setPlaylists fills it.
     */
    public  PlaylistAdapter2(Context context, OnPlaylistClickListener listener,boolean wideTiles,boolean overlayMode){
        this.listener = listener;
        this.playlists = playlists;
        this.context = context;
        this.wideTiles = wideTiles;
        this.overlayMode = overlayMode;
    }
    /**
     * Stores the caller's list reference itself, so the caller and the adapter see each other's
     * changes to it.
     */
    public  PlaylistAdapter2(Context context, ArrayList<Playlist> playlists, OnPlaylistClickListener listener,boolean wideTiles,boolean overlayMode){
        this.listener = listener;
        this.playlists = playlists;
        this.context = context;
        this.wideTiles = wideTiles;
        this.overlayMode = overlayMode;
    }

    /**
     * @param overlayMode Whether the tiles should be displayed as single overlay images
     */
    public void setOverlayMode(boolean overlayMode){
        // Sends no notification, so only later binds and newly created holders see the new value.
        this.overlayMode = overlayMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns PlaylistViewHolder instances.
        bindTile((PlaylistViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTile(parent, viewType);
    }

    /**
     * Inflates without attaching to parent because RecyclerView attaches item views itself; the
     * holder constructor does the sizing and visibility setup.
     */
    public PlaylistViewHolder createTile(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tile_playlists, parent, false);
        return new PlaylistViewHolder(v);
    }

    public void bindTile(final PlaylistViewHolder holder, int position) {
        // position must be within 0 to size-1 of the current list.
        final Playlist playlist = playlists.get(position);
        // Overlay mode loads the playlist's single overlay URL; grid visibility is not touched
        // here and depends on the holder constructor having hidden the grid container.
        if (overlayMode){
            Glide.with(holder.itemView.getContext()).load(playlist.getOverlayUrl()).into(holder.getOverlay());

            holder.getOverlay().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onPlaylistClick(playlist);
                    }
                }
            });
        }else {
            // Grid mode fills the four slots from the first four tracks, and a slot with no
            // matching track gets its own fixed drawable. With two tracks, for example, tracks 0
            // and 1 fill the top row and the bottom row shows playlist_bottom_left and
            // playlist_bottom_right.
            if (playlist.getTracks().size() > 0) {
                Glide.with(context).load(((Track) playlist.getTracks().get(0)).getOverlayUrl()).into(holder.topLeftImage);

                if (playlist.getTracks().size() > 1) {
                    Glide.with(context).load(((Track) playlist.getTracks().get(1)).getOverlayUrl()).into(holder.topRightImage);
                } else {
                    Glide.with(context).load(R.drawable.playlist_top_right).into(holder.topRightImage);
                }

                if (playlist.getTracks().size() > 2) {
                    Glide.with(context).load(((Track) playlist.getTracks().get(2)).getOverlayUrl()).into(holder.bottomLeftImage);
                } else {
                    Glide.with(context).load(R.drawable.playlist_bottom_left).into(holder.bottomLeftImage);
                }

                if (playlist.getTracks().size() > 3) {
                    Glide.with(context).load(((Track) playlist.getTracks().get(3)).getOverlayUrl()).into(holder.bottomRightImage);
                } else {
                    Glide.with(context).load(R.drawable.playlist_bottom_right).into(holder.bottomRightImage);
                }

                // All four grid images report the same playlist, so a tap anywhere on the grid
                // opens it.
                holder.topLeftImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onPlaylistClick(playlist);
                        }
                    }
                });

                holder.topRightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onPlaylistClick(playlist);
                        }
                    }
                });

                holder.bottomLeftImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onPlaylistClick(playlist);
                        }
                    }
                });

                holder.bottomRightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            listener.onPlaylistClick(playlist);
                        }
                    }
                });

                // The grid is re-shown, and the placeholder overlay hidden, here because a recycled
                // holder may last have been bound to an empty playlist, which swaps them.
                holder.getOverlay().setVisibility(View.GONE);
                holder.topLeftImage.setVisibility(View.VISIBLE);
                holder.topRightImage.setVisibility(View.VISIBLE);
                holder.bottomLeftImage.setVisibility(View.VISIBLE);
                holder.bottomRightImage.setVisibility(View.VISIBLE);
            } else {
                // An empty playlist shows the overlay view with the playlist_top_left drawable and
                // hides the four grid images, which the non-empty branch above turns back on.
                holder.getOverlay().setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.playlist_top_left).into(holder.getOverlay());
                holder.getOverlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlaylistClick(playlist);
                        }
                    }
                });
                holder.topLeftImage.setVisibility(View.GONE);
                holder.topRightImage.setVisibility(View.GONE);
                holder.bottomLeftImage.setVisibility(View.GONE);
                holder.bottomRightImage.setVisibility(View.GONE);
            }
        }

        // Title and detail are set in both modes; the detail reads "<count> Videos - <duration>"
        // from the model's values.
        holder.getTitle().setText(playlist.getName());
        holder.getDetail().setText(playlist.getTracksCount() + " Videos - " + playlist.getDuration() );
    }

    @Override
    public int getItemCount() {
        // Counts the current backing list, so a list swapped in by setPlaylists is counted at
        // once.
        return playlists.size();
    }

    /**
     * Inner, non-static class, so its constructor can read the adapter's context, wideTiles and
     * overlayMode.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private ImageView overlay;

        private TextView titleView, detailView;

        public ImageView topLeftImage, topRightImage, bottomLeftImage, bottomRightImage;

        RelativeLayout tileContainer;
        /**
         * Holds the four-image grid; shown in grid mode and hidden in overlay mode.
         */
        PercentRelativeLayout privateContainer;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            overlay = (ImageView)itemView.findViewById(R.id.ivPlaylistOverlay);
            titleView = (TextView) itemView.findViewById(R.id.tvPlaylistTitle);
            detailView = (TextView) itemView.findViewById(R.id.tvPlaylistDetail);
            topLeftImage = (ImageView) itemView.findViewById(R.id.ivTile_TopLeft);
            topRightImage = (ImageView) itemView.findViewById(R.id.ivTile_TopRight);
            bottomLeftImage = (ImageView) itemView.findViewById(R.id.ivTile_BottomLeft);
            bottomRightImage = (ImageView) itemView.findViewById(R.id.ivTile_BottomRight);
            tileContainer = (RelativeLayout)itemView.findViewById(R.id.rlContainer);
            privateContainer = (PercentRelativeLayout)itemView.findViewById(R.id.rlPrivatePlaylistContainer);


            // wideTiles true passes smaller=false, dividing by the column count; false passes
            // smaller=true, dividing by 1.7.
            if (wideTiles){
                resizeTile(tileContainer,false);
            }else {
                resizeTile(tileContainer,true);
            }

            // Set once per holder; bindTile toggles the overlay and the single grid images but
            // never privateContainer.
            if (overlayMode){
                privateContainer.setVisibility(View.GONE);
                overlay.setVisibility(View.VISIBLE);
            }else {
                privateContainer.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.GONE);
            }
        }

        /**
         * Sets width to the screen width divided by a multiplier and height to width times
         * 0.5636364, each truncated to whole pixels. On a 1080 px wide screen with smaller=true:
         * 1080 / 1.7 ≈ 635.29, giving width 635 and height ≈ 358.07, so 358. With smaller=false
         * and 3 columns: width 360, height ≈ 202.91, so 202.
         */
        private void resizeTile(View view, boolean smaller){
            int numberOfColumns = context.getResources().getInteger(R.integer.BrowseGridSize);
            double multiplier = 1.0;
            if (smaller){
                multiplier = 1.7;
            }else {
                multiplier = numberOfColumns;

            }

            WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // Uses the whole display width, not the RecyclerView's width, so parent padding is not
            // subtracted.
            windowManager.getDefaultDisplay().getMetrics(dm);

            float screenWidth = dm.widthPixels;
            double width = screenWidth / multiplier;
            double height = width * 0.5636364;

            // Changes the existing layout params in place without calling setLayoutParams; this
            // runs in the holder constructor, before the tile's first layout.
            view.getLayoutParams().width =  (int) (width);
            view.getLayoutParams().height =  (int) (height);

            // Only the bottom margin changes, to 4 dp; the cast requires the container's params to
            // extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            mlp.setMargins(mlp.leftMargin, mlp.topMargin,mlp.rightMargin, (int)DisplayUtils.dpToPx(4, context));
        }

        public ImageView getOverlay() {
            return overlay;
        }

        public TextView getTitle() {
            return titleView;
        }

        public TextView getDetail() {
            return detailView;
        }
    }

    /**
     * Add a list of playlists
     * @param playlists list of playlists to be added
     */
    public void addPlaylists(ArrayList<Playlist> playlists){
        int sizeBeforeAdd = this.playlists.size(); // This line needs to be before we add the new playlists
        this.playlists.addAll(playlists);
        // With 5 playlists shown and 3 added, positions 5 to 7 are announced as inserted; a null
        // argument throws from addAll before any notification.
        notifyItemRangeInserted(sizeBeforeAdd, playlists.size());
    }

    /**
     * Replaces the list reference with the caller's list; unlike addPlaylists and clearPlaylists
     * it sends no change notification.
     */
    public void setPlaylists(ArrayList<Playlist> playlists){
        this.playlists = playlists;
    }

    public void clearPlaylists(){
        // Sends nothing when already empty; the size is saved first because clear() resets it to
        // zero.
        if (playlists.size() > 0){
            int sizeBeforeClear = playlists.size();
            playlists.clear();
            notifyItemRangeRemoved(0, sizeBeforeClear);
        }
    }

    /**
     * Listener for clicks on individual playlists
     */
    public interface OnPlaylistClickListener {
        /**
         * Receives the playlist bound to the tile that was tapped.
         */
        void onPlaylistClick(Playlist playlist);
    }

}
