package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;

import base.com.bravinex.herotalkies.model.Movie;

import java.util.ArrayList;

/**
 * An Adapter for displaying a list of recently watched Movies pictures with a progress bar indicating how much of the movie has been watched
 *
 */

public class ContinueAdapter extends RecyclerView.Adapter<ContinueAdapter.ContinueViewHolder> {
    private ArrayList<Movie> items;
    private ContinueClickListener listener;

    /**
     * An OnClickListener for the items. The parent is notified through this interface when the items are clicked
     */
    public interface ContinueClickListener {
        void onContinueClick(Movie continueItem);
    }

    /**
     * The ViewHolder for the items
     */
    public class ContinueViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView poster;
        private ProgressBar progressBar;

        public ContinueViewHolder(View itemView) {
            super(itemView);

            // view reference
            poster = itemView.findViewById(R.id.ivOverlay);
            titleView = itemView.findViewById(R.id.tvMovietitle);
            progressBar = itemView.findViewById(R.id.pbContinue);

            // size view
            sizeView(poster);
        }

        /*
         * Size the child views correctly
         *
         * @param view the view to be sized
         */
        public void sizeView(View view) {
            WindowManager wm = (WindowManager) view.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // The tile is the screen width divided by 1.7, so about 1.7 tiles fit across. The
            // height is 0.5636364 of the width. For example, 1080 px gives 635 x 358.
            double itemWidth = width / 1.7;

            view.getLayoutParams().width = (int) itemWidth;
            view.getLayoutParams().height = (int) (0.5636364*itemWidth);
        }

        /*
         * Get the poster for this viewholder
         *
         * @return the poster
         */
        public ImageView getPoster() {
            return poster;
        }
    }

    public ContinueAdapter(ArrayList<Movie> items, ContinueClickListener listener) {
        this.listener = listener;
        this.items = items;
    }

    /*
     * Set the items in this adapter
     *
     * @param items the items to set
     */
    public void setItems(ArrayList<Movie> items){
        // Only the list reference is replaced. The caller has to notify the adapter for the new
        // items to be shown.
        this.items = items;
    }

    @Override
    public ContinueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.continue_tile, parent, false);

        return new ContinueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ContinueViewHolder holder, int position) {
        final Movie movie = items.get(position);

        // set poster image
        Glide.with(holder.poster.getContext()).load(movie.getOverlayUrl()).into(holder.poster);

        // set title
        holder.titleView.setText(movie.getName());

        // set progress
        if(movie.getWatchedSeconds() > 0)
            holder.progressBar.setMax(movie.getWatchedSeconds());
        else
            holder.progressBar.setMax(movie.getDurationSeconds()*60);
        // The bar's maximum is getWatchedSeconds when it is above zero, otherwise
        // getDurationSeconds times 60. Progress is always the resume seconds against that maximum.
        // For example, a duration of 120 gives a maximum of 7200, so 3600 resume seconds fills
        // half the bar.
        holder.progressBar.setProgress(movie.getResumeSeconds());

        // set click
        holder.getPoster().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the movie captured when this row was bound.
                listener.onContinueClick(movie);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
