/*
 * Uses the same row layout as the track-detail presenter but binds EpisodeItem values. Each row
 * shows the episode image, its name and only the formatted duration. The presenter inflates a
 * focusable row and binds only EpisodeItem items, loading the image with the presenter's context.
 * The holder swaps its text colours when focus changes.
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

import base.com.bravinex.herotalkies.model.EpisodeItem;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class PlaylistTrackPresenter extends Presenter {
    /**
     * Public and mutable; Glide.with uses whatever context this field holds at bind time.
     */
    public Context context;
    public PlaylistTrackPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_playlist_track_presenter, parent, false);
        // Making the root focusable lets D-pad focus reach the row and fire the holder's focus
        // callback.
        view.setFocusable(true);
        return new PlaylistTrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items that are not EpisodeItem are skipped without error, so a recycled row keeps its
        // previous text and image.
        if (item instanceof EpisodeItem) {
            EpisodeItem e = (EpisodeItem) item;
            String imagePath = e.getImageUrl();
            Glide.with(context)
                    .load(imagePath)
                    .into(((PlaylistTrackPresenter.PlaylistTrackViewHolder) viewHolder).getTileImage());
            ((PlaylistTrackPresenter.PlaylistTrackViewHolder) viewHolder).getTitleView()
                    .setText(e.getName());

            //Duration
            int d = Integer.valueOf(e.getDuration());
            // The duration is read as whole seconds and split into minutes and the remainder.
            // Seconds follow a dot as two digits: 125 gives "2.05 min", and 180 gives "3
            // min".
            int mins = d / 60;
            int sec = d % 60;
            String duration = "";
            // Durations under one minute take the seconds branch, so 59 gives "59 sec".
            if (mins > 0) {
                duration = duration + mins + "";
                if (sec>0) {
                    // Seconds below ten are zero-padded, so 65 reads "1.05" and not "1.5".
                    duration = duration + "." + (sec < 10 ? "0" : "") + sec;
                }
                duration = duration +" min";
            }else {
                duration = duration + sec + " sec";
            }

            ((PlaylistTrackPresenter.PlaylistTrackViewHolder) viewHolder).getDetailView()
                    .setText(duration);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((PlaylistTrackPresenter.PlaylistTrackViewHolder) viewHolder).getTileImage().setBackground(null);
    }

    /**
     * Static holder that caches the image, title and detail views. It uses the same view ids as
     * PlaylistTrackDetailViewHolder because both presenters inflate the same layout.
     */
    static public class PlaylistTrackViewHolder extends TvFocusViewHolder {
        private ImageView tileImage;
        private TextView titleView;
        private TextView detailView;

        public PlaylistTrackViewHolder(View view) {
            super(view);
            tileImage = (ImageView) view.findViewById(R.id.iv_playlist_tile);
            titleView = (TextView) view.findViewById(R.id.tv_playlist_title);
            detailView = (TextView) view.findViewById(R.id.tv_playlist_detail);
        }

        public ImageView getTileImage() {
            return tileImage;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDetailView() {
            return detailView;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            if (hasFocus) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
                detailView.setTextColor(view.getResources().getColor(R.color.playlist_track_detail_focused));
            } else {
                titleView.setTextColor(view.getResources().getColor(R.color.playlist_track_title_unfocused));
                detailView.setTextColor(view.getResources().getColor(R.color.playlist_track_detail_unfocused));
            }
        }

    }
}
