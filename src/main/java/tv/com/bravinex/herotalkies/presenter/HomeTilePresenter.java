/*
 * Shows a Movie as a poster tile. The presenter inflates the tile with its own context, the inner
 * holder caches the single ImageView, and each bind loads the thumbnail URL into that view with
 * Glide. Unbinding sets the image drawable to null so a recycled tile does not keep the previous
 * poster.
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

public class HomeTilePresenter extends Presenter {

    private final Context context;

    public HomeTilePresenter(Context context) {
        this.context = context;
    }
    public HomeTileViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_home_tile, parent, false);

        return new HomeTileViewHolder(view);
    }


    private class HomeTileViewHolder extends TvFocusViewHolder {
        final View view;
        final ImageView image;

        HomeTileViewHolder(View view) {
            super(view);
            this.view = view;

            this.image = (ImageView) view.findViewById(R.id.movie_image);
        }
    }


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        // Both casts expect only Movie items and this presenter's own holders; any other type
        // throws ClassCastException.
        HomeTilePresenter.HomeTileViewHolder movieHolder = (HomeTilePresenter.HomeTileViewHolder)viewHolder;

        // Glide is tied to the image view's context here, not to the presenter's stored context.
        Glide.with(movieHolder.image.getContext())
                .load(movie.getThumbnailUrl())
                .into(movieHolder.image);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((HomeTilePresenter.HomeTileViewHolder)viewHolder).image.setImageDrawable(null);
    }
}
