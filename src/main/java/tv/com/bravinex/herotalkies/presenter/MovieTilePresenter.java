/*
 * Shows movie posters as focusable tiles in a Leanback row. onCreateViewHolder inflates the tile
 * layout from the presenter's context and caches its image view. onBindViewHolder loads the Movie2
 * thumbnail URL into that view with Glide, and onUnbindViewHolder clears the image so a recycled
 * tile starts empty.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.com.bravinex.herotalkies.model.Movie2;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class MovieTilePresenter extends Presenter {

    private final Context context;

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public MovieTilePresenter(Context context) {
        this.context = context;
    }

    public MovieTileViewHolder createViewHolder(ViewGroup parent) {
        // Inflates with the presenter's context rather than the parent's; attachToRoot is false,
        // so the grid adds the view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.tv_old_item_movie_tile_focusable, parent, false);
        return new MovieTileViewHolder(view);
    }


    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Movie2 movie = (Movie2) item;
        MovieTileViewHolder holder = (MovieTileViewHolder) viewHolder;

        // This local shadows the field and is the poster view's own context, so the Glide request
        // follows the lifecycle of the context the view lives in.
        Context context = holder.poster.getContext();
        Glide.with(context)
                .load(movie.getThumbnailUrl())
                .into((holder).poster);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((MovieTileViewHolder) viewHolder).poster.setImageDrawable(null);
    }

    private class MovieTileViewHolder extends TvFocusViewHolder {
        final View view;
        final ImageView poster;

        MovieTileViewHolder(View view) {
            super(view);
            this.view = view;
            this.poster = (ImageView) view.findViewById(R.id.movie_image);
        }
    }
}
