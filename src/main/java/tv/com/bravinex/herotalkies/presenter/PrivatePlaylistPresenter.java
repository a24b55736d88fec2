/*
 * Draws a playlist tile as a two-by-two mosaic of the first four tracks' overlay images, loaded
 * with Glide into fixed quadrants in reading order. When the playlist has fewer than four tracks,
 * showGrey fills each missing quadrant with its own grey. The shades lighten from top left to
 * bottom right, so an empty playlist shows four plain greys. Bind ignores items that are not a
 * Playlist and leaves the holder as it was.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class PrivatePlaylistPresenter extends Presenter {

    /**
     * The Glide request context for the quadrant loads.
     */
    public Context context;

    public PrivatePlaylistPresenter(Context c){
        this.context = c;
    }

    // View is inflated
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View cardView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tv_browse_private_playlist_presenter, viewGroup, false);
        // Made focusable so the D-pad can select the tile.
        cardView.setFocusable(true);
        return new PrivatePlaylistViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {

        if (o instanceof Playlist){
            Playlist playlist = (Playlist) o;
            // Quadrant k shows track k only when the list has more than k entries. For example,
            // with two tracks the top row loads tracks 0 and 1 and both bottom quadrants turn
            // grey.
            PrivatePlaylistViewHolder privatePlaylistViewHolder = ((PrivatePlaylistViewHolder)viewHolder);
            // top left
            if (playlist.getTracks().size()> 0){
                // Each entry is cast to Track, so the playlist's list must hold Track objects.
                Glide.with(this.context).load(((Track) playlist.getTracks().get(0)).getOverlayUrl()).into(privatePlaylistViewHolder.topLeftImage);
            } else {
                showGrey(privatePlaylistViewHolder.topLeftImage, Color.parseColor("#363632"));
            }

            // top right
            if (playlist.getTracks().size()> 1){
                Glide.with(this.context).load(((Track) playlist.getTracks().get(1)).getOverlayUrl()).into(privatePlaylistViewHolder.topRightImage);
            } else {
                showGrey(privatePlaylistViewHolder.topRightImage, Color.parseColor("#4a4a46"));
            }

            // bottom left
            if (playlist.getTracks().size()> 2){
                Glide.with(this.context).load(((Track) playlist.getTracks().get(2)).getOverlayUrl()).into(privatePlaylistViewHolder.bottomLeftImage);
            } else {
                showGrey(privatePlaylistViewHolder.bottomLeftImage, Color.parseColor("#5e5e5a"));
            }

            // bottom right
            if (playlist.getTracks().size()> 3){
                Glide.with(this.context).load(((Track) playlist.getTracks().get(3)).getOverlayUrl()).into(privatePlaylistViewHolder.bottomRightImage);
            } else {
                showGrey(privatePlaylistViewHolder.bottomRightImage, Color.parseColor("#72726f"));
            }
        }
    }

    /**
     * Clearing first matters for recycled holders: a load started for an earlier playlist could
     * otherwise finish later and replace the grey with that playlist's image.
     */
    private void showGrey(ImageView view, int colour) {
        // Cancels any pending load on the view, then shows the plain colour.
        Glide.clear(view);
        view.setImageDrawable(new ColorDrawable(colour));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Only the quadrants' backgrounds are cleared; the drawables set during bind stay in
        // place.
        PrivatePlaylistViewHolder cardViewHolder = (PrivatePlaylistViewHolder) viewHolder;
        cardViewHolder.topLeftImage.setBackground(null);
        cardViewHolder.topRightImage.setBackground(null);
        cardViewHolder.bottomLeftImage.setBackground(null);
        cardViewHolder.bottomRightImage.setBackground(null);

    }

    public static class PrivatePlaylistViewHolder extends TvFocusViewHolder {

        public ImageView topLeftImage;
        public ImageView topRightImage;
        public ImageView bottomLeftImage;
        public ImageView bottomRightImage;

        public PrivatePlaylistViewHolder(View view) {
            super(view);

            topLeftImage = (ImageView) view.findViewById(R.id.ivTile_TopLeft);
            topRightImage = (ImageView) view.findViewById(R.id.ivTile_TopRight);
            bottomLeftImage = (ImageView) view.findViewById(R.id.ivTile_BottomLeft);
            bottomRightImage = (ImageView) view.findViewById(R.id.ivTile_BottomRight);
        }

        /**
         * Adds nothing to the focus behaviour inherited from TvFocusViewHolder.
         */
        @Override
        public void onFocusChange(View v, boolean gainFocus) {
            super.onFocusChange(v, gainFocus);

        }
    }
}
