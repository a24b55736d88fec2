/*
 * Lists Track items as playlist rows that show an overlay image, the track name and a detail line.
 * The detail line is the formatted duration, a dash, the content name and then the year in
 * parentheses. onCreateViewHolder inflates the row and makes it focusable, and onBindViewHolder
 * fills it only for Track items. The holder recolours the title and the detail line as focus
 * moves.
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

import base.com.bravinex.herotalkies.model.Track;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class PlaylistTrackDetailPresenter extends Presenter {
    /**
     * Public and mutable; Glide.with uses whatever context this field holds at bind time.
     */
    public Context context;
    public PlaylistTrackDetailPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_playlist_track_presenter, parent, false);
        // Making the root focusable lets D-pad focus land on the row itself, which triggers the
        // holder's focus colours.
        view.setFocusable(true);
        return new PlaylistTrackDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items of any other type leave the row's views untouched, so a recycled row keeps the
        // previous track's image and text.
        if (item instanceof Track) {
            Track t = (Track) item;
            String imagePath = t.getOverlayUrl();
            Glide.with(context)
                    .load(imagePath)
                    .into(((PlaylistTrackDetailPresenter.PlaylistTrackDetailViewHolder) viewHolder).getTileImage());
            ((PlaylistTrackDetailPresenter.PlaylistTrackDetailViewHolder) viewHolder).getTitleView()
                    .setText(t.getName());

            //Duration
            int d = Integer.valueOf(t.getDuration());
            // Splits the count into whole minutes and leftover seconds. For example, 61 gives
            // "1.01 min", 600 gives "10 min" because zero seconds are dropped, and 45 gives "45
            // sec". A zero duration gives "0 sec".
            int mins = d / 60;
            int sec = d % 60;
            String duration = "";
            if (mins > 0) {
                duration = duration + mins + "";
                if (sec > 0) {
                    // Seconds below ten get a leading zero, so 61 reads 1.01 and not 1.1.
                    duration = duration + "." + (sec < 10 ? "0" : "") + sec;
                }
                duration = duration +" min";
            }else {
                duration = duration + sec + " sec";
            }
            ((PlaylistTrackDetailPresenter.PlaylistTrackDetailViewHolder) viewHolder).getDetailView()
                    .setText(duration + " - " + t.getContentName() + "(" + t.getYear() + ")");
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((PlaylistTrackDetailPresenter.PlaylistTrackDetailViewHolder) viewHolder).getTileImage().setBackground(null);
    }

    static public class PlaylistTrackDetailViewHolder extends TvFocusViewHolder {
        private ImageView tileImage;
        private TextView titleView;
        private TextView detailView;

        public PlaylistTrackDetailViewHolder(View view) {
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
            // Runs the base focus handling first. The focused title uses a literal white, and the
            // other three colours come from resources.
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
