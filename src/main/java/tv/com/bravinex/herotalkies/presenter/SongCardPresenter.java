/*
 * Shows Episode items as cards with artwork and a title in a Leanback row. onCreateViewHolder
 * inflates a focusable card, and onBindViewHolder loads the episode image through Glide with the
 * presenter's context, then sets the title. The holder recolors the title as focus moves: white
 * when focused, the song_title_unfocused color otherwise.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Episode;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class SongCardPresenter extends Presenter {

    public Context context;

    public SongCardPresenter(Context context) {
        this.context = context;
    }

    /**
     * Finds its artwork and title views through the view field inherited from TvFocusViewHolder,
     * read after super(v) has run.
     */
    public static class SongViewHolder extends TvFocusViewHolder {
        private ImageView artwork;
        private TextView title;

        public SongViewHolder(View v) {
            super(v);
            this.artwork = (ImageView) this.view.findViewById(R.id.iv_songs_tile);
            this.title = (TextView) this.view.findViewById(R.id.tv_song_title);
        }

        public TextView getTitleView() {
            return title;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The superclass handler runs first, so whatever TvFocusViewHolder does on focus still
            // happens before the title color changes.
            super.onFocusChange(view, hasFocus);
            if (hasFocus) {
                title.setTextColor(Color.parseColor("#ffffff"));
            } else {
                title.setTextColor(view.getResources().getColor(R.color.song_title_unfocused));
            }
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_browse_sub_content_video_presenter, parent, false);
        // Set focusable in code, so the card can take D-pad focus even if the layout does not
        // declare it.
        v.setFocusable(true);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Episode video = (Episode) item;
        SongViewHolder vh = (SongViewHolder) viewHolder;

        String imageUrl = video.getImageUrl();
        Glide.with(context)
                .load(imageUrl)
                .into((vh).artwork);

        vh.getTitleView().setText(video.getTitle());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((SongViewHolder) viewHolder).artwork.setBackground(null);
    }
}
