/*
 * Renders a video tile whose title shows only for episodes. onBindViewHolder first makes the title
 * visible, then hides it again when the item is a playlist, whether wrapped in a
 * TvHomeFragment.ItemRow or bare. It takes the name and image URL from the playlist or the
 * episode. It then loads the thumbnail with Glide, sets the title text and paints both the
 * container and the title black, while the holder's focus handler toggles the title between white
 * and the unfocused colour.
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

public class SubContentVideoPresenter2 extends Presenter {

    /**
     * The Glide request context for thumbnail loads.
     */
    public Context context;

    public SubContentVideoPresenter2(Context c){
        this.context = c;
    }

    // View is inflated
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View cardView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tv_browse_sub_content_video_presenter, viewGroup, false);
        cardView.setFocusable(true);
        return new SubContentVideoViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        // The empty defaults cover items of neither accepted type and ItemRows that hold neither a
        // playlist nor an episode.
        String title = "";
        String imgUrl = "";
        ((SubContentVideoViewHolder) viewHolder).getTitle().setVisibility(View.VISIBLE);
        // The title was just made visible because a recycled holder may still have it hidden from
        // a playlist bind. The branches below hide it again for playlists.
        if (o instanceof TvHomeFragment.ItemRow) {
            TvHomeFragment.ItemRow row = (TvHomeFragment.ItemRow) o;
            // The playlist wins only when the row is flagged and the playlist is non-null;
            // otherwise the row's episode is used if present.
            if (row.isPlaylist && row.playlist != null){
                Playlist playlist = row.playlist;
                imgUrl = playlist.getOverlayUrl();
                title = playlist.getName();
                ((SubContentVideoViewHolder)viewHolder).getTitle().setVisibility(View.GONE);

            }
            else if (row.episode != null) {
                Episode episode = row.episode;
                imgUrl = episode.getThumbnailUrl();
                title = episode.getName();
            }

        }
        else if (o instanceof Playlist){

            Playlist playlist = (Playlist) o;
            title = playlist.getName();
            imgUrl = playlist.getOverlayUrl();
            ((SubContentVideoViewHolder)viewHolder).getTitle().setVisibility(View.GONE);
        }

        // The load starts after the type checks, so it targets whichever URL was chosen, or the
        // empty default.
        Glide.with(context).load(imgUrl)
                .into(((SubContentVideoViewHolder) viewHolder).thumbnail);

        ((SubContentVideoViewHolder) viewHolder).getTitle().setText(title);
        ((SubContentVideoViewHolder) viewHolder).getContainer().setBackgroundColor(Color.parseColor("#000000"));
        ((SubContentVideoViewHolder) viewHolder).getTitle().setBackgroundColor(Color.parseColor("#000000"));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        SubContentVideoViewHolder cardViewHolder = (SubContentVideoViewHolder) viewHolder;
        // Only the thumbnail's background is cleared on unbind.
        cardViewHolder.thumbnail.setBackground(null);
    }

    public static class SubContentVideoViewHolder extends TvFocusViewHolder {

        private ImageView thumbnail;
        private TextView titleView;
        private RelativeLayout container;

        public SubContentVideoViewHolder(View view) {
            super(view);

            this.thumbnail = (ImageView) view.findViewById(R.id.iv_songs_tile);
            this.titleView = (TextView) view.findViewById(R.id.tv_song_title);
            this.container = (RelativeLayout) view.findViewById(R.id.tv_rlSubContentItem);
        }

        public TextView getTitle() {
            return titleView;
        }

        public RelativeLayout getContainer() {
            return container;
        }

        /**
         * Only the title colour changes with focus; the container keeps the black set at bind.
         */
        @Override
        public void onFocusChange(View v, boolean gainFocus) {
            super.onFocusChange(v, gainFocus);

            if (gainFocus) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                titleView.setTextColor(v.getResources().getColor(R.color.song_title_unfocused));
            }

        }
    }
}
