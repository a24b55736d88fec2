/*
 * Draws continue-watching tiles: a Movie's overlay image with a progress bar that shows how far
 * playback has reached. onCreateViewHolder hands off to createViewHolder, which inflates the tile
 * using the presenter's context. onBindViewHolder loads the image through Glide and sets the bar's
 * range and position. onUnbindViewHolder clears the image drawable so a recycled tile does not
 * show the previous picture.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import base.com.bravinex.herotalkies.model.Movie;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class ContinueWatchingPresenter extends Presenter {

    private final Context context;

    public ContinueWatchingPresenter(Context context) {
        this.context = context;
    }
    public ContinueWatchingViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.tv_continue_tile, parent, false);

        return new ContinueWatchingViewHolder(view);
    }


    /**
     * Inner holder that caches the overlay image and the progress bar, so each bind avoids view
     * lookups.
     */
    private class ContinueWatchingViewHolder extends TvFocusViewHolder {
        final View view;
        private ImageView overlay;
        private ProgressBar progressBar;

        ContinueWatchingViewHolder(View view) {
            super(view);
            this.view = view;

            this.overlay = (ImageView) view.findViewById(R.id.ivOverlay);
            this.progressBar = (ProgressBar) view.findViewById(R.id.pbContinue);
        }

    }


    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Movie movie = (Movie) item;
        ContinueWatchingViewHolder movieHolder = (ContinueWatchingViewHolder)viewHolder;
        Glide.with(movieHolder.overlay.getContext())
                .load(movie.getOverlayUrl())
                .into(movieHolder.overlay);
        // The bar's maximum is watchedSeconds when that is positive, otherwise durationSeconds
        // times 60. For example, watchedSeconds 0 and durationSeconds 90 give a maximum of 5400,
        // and resumeSeconds 2700 then fills half the bar.
        if(movie.getWatchedSeconds()>0) {
            movieHolder.progressBar.setMax(movie.getWatchedSeconds());
        }else{
            movieHolder.progressBar.setMax(movie.getDurationSeconds() * 60);
        }
        // ProgressBar clamps progress to its maximum, so a resume position above the maximum shows
        // a full bar.
        movieHolder.progressBar.setProgress(movie.getResumeSeconds());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ContinueWatchingViewHolder)viewHolder).overlay.setImageDrawable(null);
    }
}
