/*
 * Builds leanback tiles that show a series thumbnail. onCreateViewHolder hands off to createTile,
 * which inflates the tile layout with the stored context and wraps it in a holder that looks up
 * the image view once. On bind the item must be a TvHomeFragment.SeriesHeaderRow, and its series
 * Movie supplies the thumbnail URL that Glide loads. On unbind the image is cleared, so a recycled
 * tile does not show the previous series.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.com.bravinex.herotalkies.model.Movie;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;
import tv.com.bravinex.herotalkies.fragment.TvHomeFragment;

public class HomeTilePresenter2 extends Presenter {

    /**
     * Used only to get the LayoutInflater in createTile; binding loads through the image view's
     * own context instead.
     */
    private final Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createTile(parent);
    }

    private class HomeTileViewHolder extends TvFocusViewHolder {

        final View itemView;
        final ImageView image;

        HomeTileViewHolder(View view) {
            super(view);
            itemView = view;
            image = (ImageView) view.findViewById(R.id.movie_image);
        }
    }

    public HomeTilePresenter2(Context context) {
        this.context = context;
    }

    public HomeTileViewHolder createTile(ViewGroup parent) {
        // attachToRoot is false because the leanback row adds the view to the parent itself; the
        // parent is passed only for layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_tile, parent,
                false);
        return new HomeTileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TvHomeFragment.SeriesHeaderRow series = (TvHomeFragment.SeriesHeaderRow) item;
        Movie movie = series.series;
        HomeTileViewHolder holder = (HomeTileViewHolder) viewHolder;
        Glide.with(holder.image.getContext())
                .load(movie.getThumbnailUrl())
                .into(holder.image);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        HomeTileViewHolder holder = (HomeTileViewHolder) viewHolder;
        holder.image.setImageDrawable(null);
    }
}
