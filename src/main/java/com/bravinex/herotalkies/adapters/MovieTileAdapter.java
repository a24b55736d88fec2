package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravinex.herotalkies.R;

/**
 * Adapter for displaying an empty MovieTile
 *
 */

public class MovieTileAdapter extends RecyclerView.Adapter<MovieTileAdapter.MovieTileViewHolder>{
    private final boolean continueStyle; // whether the style should be the "continue style" or not

    /**
     * The ViewHolder for this Adapter
     */
    public class MovieTileViewHolder extends RecyclerView.ViewHolder {
        /**
         * The continue style sizes the overlay image; otherwise the movie_image view is sized.
         */
        public MovieTileViewHolder(View itemView, boolean continueStyle) {
            super(itemView);

            // size the tiles
            sizeTile(continueStyle ? itemView.findViewById(R.id.ivOverlay) : itemView.findViewById(R.id.movie_image), continueStyle);
        }
    }

    public MovieTileAdapter(boolean continueStyle) {
        this.continueStyle = continueStyle;
    }

    @Override
    public MovieTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate view
        View view;
        // The continue style reuses continue_tile with its title emptied, because this adapter
        // binds no data.
        if(continueStyle) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.continue_tile, parent, false);
            ((TextView) view.findViewById(R.id.tvMovietitle)).setText("");
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_tile, parent, false);
        }

        return new MovieTileViewHolder(view, continueStyle);
    }

    /**
     * Nothing is bound; the tiles are empty placeholders.
     */
    @Override
    public void onBindViewHolder(MovieTileViewHolder holder, int position) { }

    @Override
    public int getItemCount() {
        // Shows one continue tile, or six movie tiles.
        return continueStyle ? 1 : 6;
    }

    /**
     * Sizes a tile based on the given style
     *
     * @param view the tile view
     * @param continueStyle whether or not the style is the "continue style"
     */
    public void sizeTile(View view, boolean continueStyle) {
        // For example, at 1080 px the continue tile is 635 x 358. A movie tile is 342 wide and 440
        // high, because the height uses the unrounded width of 342.857.
        double divisor = continueStyle ? 1.7 : 3.15;
        double ratio = continueStyle ? 0.5636364 : 1.2837;

        WindowManager wm = (WindowManager) view.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        double itemWidth = width / divisor;

        view.getLayoutParams().width = (int) itemWidth;
        view.getLayoutParams().height = (int) (ratio*itemWidth);
    }
}
