/*
 * Shows a Movie as a video tile with an overlay image and a title that turns white when focused.
 * onCreateViewHolder hands off to createViewHolder, which inflates the tile using the presenter's
 * context. A bind loads the overlay URL into the thumbnail through Glide and sets the movie's
 * name. An unbind clears the thumbnail drawable so recycled tiles start blank.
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

import base.com.bravinex.herotalkies.model.Movie;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class SubContentVideoPresenter extends Presenter {

    private final Context context;

    public SubContentVideoPresenter(Context context) {
        this.context = context;
    }
    public SubContentVideoViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_browse_sub_content_video_presenter, parent, false);

        return new SubContentVideoViewHolder(view);
    }


    /**
     * Inner holder that looks up the thumbnail, the title and the item's RelativeLayout once, when
     * the tile is created.
     */
    private class SubContentVideoViewHolder extends TvFocusViewHolder {
         final View view;
        private ImageView thumbnail;
        private TextView titleView;
        private RelativeLayout subContentItem;

        SubContentVideoViewHolder(View view) {
            super(view);
            this.view = view;

            this.thumbnail = (ImageView) view.findViewById(R.id.iv_songs_tile);
            this.titleView = (TextView) view.findViewById(R.id.tv_song_title);
            this.subContentItem = (RelativeLayout) view.findViewById(R.id.tv_rlSubContentItem);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            if (hasFocus) {
                titleView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                titleView.setTextColor(view.getResources().getColor(R.color.song_title_unfocused));
            }
        }

    }


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        SubContentVideoPresenter.SubContentVideoViewHolder movieHolder = (SubContentVideoPresenter.SubContentVideoViewHolder)viewHolder;
        // Glide is tied to the thumbnail's own context here, not to the presenter's stored
        // context.
        Glide.with(movieHolder.thumbnail.getContext())
                .load(movie.getOverlayUrl())
                .into(movieHolder.thumbnail);
        // The name is passed to setText as it is, without the "" joining that SubContentPresenter
        // uses.
        movieHolder.titleView.setText(movie.getName());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((SubContentVideoPresenter.SubContentVideoViewHolder)viewHolder).thumbnail.setImageDrawable(null);
    }
}
