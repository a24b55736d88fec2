/*
 * Binds a list of movies to poster tiles that are sized to the screen width on every bind and
 * tagged with a transition name taken from the movie's name. A tap hands the movie and its poster
 * view to the MovieClickListener given at construction, so the caller can run a shared-element
 * transition. A long press shows the list menu. The list passed in is stored as it is, and this
 * class has no methods to add or clear items.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import base.com.bravinex.herotalkies.model.Movie;
import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.MyListMenu;
import com.bravinex.herotalkies.R;

import java.util.ArrayList;

public class MovieTileAdapter2 extends RecyclerView.Adapter {
    private ArrayList<Movie> items;
    private MovieClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTile((MovieTileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTileViewHolder(parent, viewType);
    }

    public interface MovieClickListener {

        void onMovieClick(Movie movie, ImageView imageView);
    }


    public MovieTileAdapter2( ArrayList<Movie> movies,MovieClickListener listener) {

        this.listener = listener;
        // The caller's list object is kept, so changes the caller makes to it appear only after
        // the caller notifies this adapter.
        this.items = movies;

    }

    public MovieTileViewHolder createTileViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.movie_tile, parent, false);
        MovieTileViewHolder vh = new MovieTileViewHolder(v);


        return vh;
    }

    public void bindTile(final MovieTileViewHolder holder, int position) {
        final Movie movie = items.get(position);


        Glide.with(holder.posterImage.getContext()).load(movie.getThumbnailUrl()).into(holder.posterImage);

        // Tiles with the same movie name get the same transition name.
        ViewCompat.setTransitionName(holder.posterImage, movie.getName());

        // Runs on each bind rather than in the holder, so every reused view is resized again.
        resizeTile(holder.posterImage);


        holder.getPosterImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is called without a null check, so a non-null listener must be
                // given to the constructor.
                listener.onMovieClick(movie, holder.getPosterImage());
            }
        });

        holder.getPosterImage().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                MyListMenu.showMyListMenu(movie, v, 0);
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MovieTileViewHolder extends RecyclerView.ViewHolder {

        private ImageView posterImage;

        public ImageView getPosterImage() {

            return posterImage;
        }


        public MovieTileViewHolder(View itemView) {

            super(itemView);


            posterImage = (ImageView) itemView.findViewById(R.id.movie_image);


        }

    }

    // fits about 3.15 tiles across the screen, height keeps the poster ratio
    public void resizeTile(View view) {

        WindowManager wm = (WindowManager) view.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // On a 1080-pixel screen a is about 342.86, so the tile is 342 pixels wide and 440 tall.
        double a = (width / 3.15);
        double b = 1.2837;
        int height = (int) (a * b);

        view.getLayoutParams().height = height;
        view.getLayoutParams().width = (int) a;
    }

}
