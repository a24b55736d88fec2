/*
 * Renders a thumbnail-and-title tile for home rows and playlist lists. onBindViewHolder accepts
 * either a TvHomeFragment.ItemRow, which holds a playlist or an episode, or a bare Playlist. It
 * picks a title and image URL from whichever it finds, sets the title and starts a Glide load into
 * the thumbnail. The compact flag, fixed at construction, decides whether a bare Playlist also
 * shows its title, a track-count detail line and a lighter background. The holder's focus handler
 * switches the title and detail text between focused and unfocused colours.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Episode;
import base.com.bravinex.herotalkies.model.Playlist;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;
import tv.com.bravinex.herotalkies.fragment.TvHomeFragment;

public class PublicPlaylistPresenter extends Presenter {

    public Context context;
    /**
     * When true, bare Playlist items show only the image, with no title or detail.
     */
    public boolean compact = false;

    public PublicPlaylistPresenter(Context c){
        this.context = c;
    }

    public PublicPlaylistPresenter(Context c, boolean compact){
        this.context = c;
        this.compact = compact;
    }
    // View is inflated
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View cardView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tv_browse_public_playlist_presenter, viewGroup, false);
        cardView.setFocusable(true);
        return new PublicPlaylistViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        // Both start empty, so an item of neither accepted type still gets an empty title and URL.
        String title = "";
        String imgUrl = "";
        PublicPlaylistViewHolder publicPlaylistViewHolder = (PublicPlaylistViewHolder)viewHolder ;
        // Reset to black on every bind because the non-compact Playlist branch sets a lighter
        // colour, which a recycled holder would otherwise keep.
        publicPlaylistViewHolder.getContainer().setBackgroundColor(Color.parseColor("#000000"));

        if (o instanceof TvHomeFragment.ItemRow) {
            TvHomeFragment.ItemRow row = (TvHomeFragment.ItemRow) o;
            // A row flagged as a playlist whose playlist is null falls through to the episode
            // check. If the episode is also null, nothing is chosen and the empty defaults remain.
            if (row.isPlaylist && row.playlist != null){
                Playlist playlist = row.playlist;
                imgUrl = playlist.getOverlayUrl();
                title = playlist.getName();
                publicPlaylistViewHolder.getTitle().setVisibility(View.GONE);

            }
            else if (row.episode != null) {
                Episode episode = row.episode;
                imgUrl = episode.getThumbnailUrl();
                title = episode.getName();
                publicPlaylistViewHolder.getTitle().setVisibility(View.VISIBLE);
            }

        }
        else if (o instanceof Playlist) {
            Playlist playlist = (Playlist) o;
            title = playlist.getName();
            imgUrl = playlist.getOverlayUrl();

            if(compact){
                publicPlaylistViewHolder.getTitle().setVisibility(View.GONE);
            }
            else {
                publicPlaylistViewHolder.getTitle().setVisibility(View.VISIBLE);
                publicPlaylistViewHolder.getDetail().setVisibility(View.VISIBLE);
                // For example, a count of 12 gives the text 12 tracks - followed by whatever
                // getDuration returns.
                String tracksDetailString = playlist.getTracksCount() + " tracks - " + playlist.getDuration();
                publicPlaylistViewHolder.getDetail().setText(tracksDetailString);
                publicPlaylistViewHolder.getContainer().setBackgroundColor(Color.parseColor("#111111"));
            }
        }

        publicPlaylistViewHolder.getTitle().setText(title);
        Glide.with(context).load(imgUrl).into(publicPlaylistViewHolder.thumbnail);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        PublicPlaylistViewHolder cardViewHolder = (PublicPlaylistViewHolder) viewHolder;
        // Only the thumbnail's background is cleared; the image loaded by Glide stays until the
        // next bind replaces it.
        cardViewHolder.thumbnail.setBackground(null);
    }

    public static class PublicPlaylistViewHolder extends TvFocusViewHolder {

        private ImageView thumbnail;
        private TextView titleView;
        private TextView detailView;
        private RelativeLayout container;


        public PublicPlaylistViewHolder(View view) {
            super(view);

            this.thumbnail = (ImageView) view.findViewById(R.id.iv_songs_tile);
            this.titleView = (TextView) view.findViewById(R.id.tv_playlistTitle);
            this.detailView = (TextView) view.findViewById(R.id.tv_playlistDetail);
            this.container = (RelativeLayout) view.findViewById(R.id.tv_rlSubContentItem);
        }

        public TextView getTitle() {
            return titleView;
        }

        public TextView getDetail() {
            return detailView;
        }

        public RelativeLayout getContainer() {
            return container;
        }

        @Override
        public void onFocusChange(View v, boolean gainFocus) {
            super.onFocusChange(v, gainFocus);

            // Focused titles are plain white, while the detail colours come from resources in both
            // states.
            if (gainFocus) {

                titleView.setTextColor(Color.parseColor("#ffffff"));
                detailView.setTextColor(view.getContext().getResources().getColor(R.color.playlist_track_detail_focused));
            } else {

                titleView.setTextColor(v.getResources().getColor(R.color.song_title_unfocused));
                detailView.setTextColor(view.getContext().getResources().getColor(R.color.playlist_track_detail_unfocused));
            }

        }
    }
}
