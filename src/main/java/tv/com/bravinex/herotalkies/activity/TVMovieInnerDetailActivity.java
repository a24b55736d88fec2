/*
 * Shows the TV detail screen for one title, either a film or a series. It starts from whatever the
 * launching intent carries, then always refetches the full detail by movieId. The activity feeds a
 * TVMovieInnerDetailFragment, which calls back here for season selection, row focus and paging.
 * Reviews load in pages: the first page comes from loadRelatedMovies, and later pages from
 * loadNextPage. The shared fields currentPage and loadingNextPage keep the pages in order and
 * allow only one page fetch at a time. Ratings submitted from RatingDialogFragment are sent to the
 * server, and on success they update the rating bar.
 */
package tv.com.bravinex.herotalkies.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.Series2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.RatingDialogFragment;
import tv.com.bravinex.herotalkies.fragment.TVMovieInnerDetailFragment;

public class TVMovieInnerDetailActivity extends BaseActivity2 implements TVMovieInnerDetailFragment.DetailListener, RatingDialogFragment.RatingListener {

    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.tv_ivOverlay)
    ImageView movieBgImage;
    @BindView(R.id.tv_ivShadeTvOverlay)
    ImageView tv_ivShadeTvOverlay;

    /**
     * Not bound by ButterKnife; it is looked up by id only in setMovie's refresh branch and in
     * onRatingAdded, so tintRatingBar needs one of those to have run first.
     */
    RatingBar ratingBar;

    TVMovieInnerDetailFragment detailFragment = null;

    /**
     * Id used for every fetch here: detail, reviews and rating; it stays "" when the launching
     * bundle has no "ID".
     */
    String movieId = "";
    public Film movie = null;
    public boolean isSerial = false;
    /**
     * Holds the page number to request next; updateRelatedList overwrites it with the nextPage
     * value each response reports.
     */
    private int currentPage = 0;
    private boolean hasMorePages;
    /**
     * True while a page fetch is in flight; loadMore checks it, isLoading exposes it to the
     * fragment, and both callbacks of loadNextPage reset it.
     */
    private boolean loadingNextPage;
    private Series serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_movie_inner_detail);
        ButterKnife.bind(this);

        // The fragment must be found and given this listener before loadMovie, because the fetch
        // callbacks and bindMovieDetails push data into it.
        detailFragment =
                (TVMovieInnerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.tv_fragmentVideoSongs);
        detailFragment.listener = this;
        detailFragment.bindListener();

        if (extras.containsKey("ID"))
            movieId = getIntent().getStringExtra("ID");
        else
            timber.log.Timber.d("Did not find ID in bundle");

        if (extras.containsKey("MOVIE"))
            movie = extras.getParcelable("MOVIE");
        // Any other Movie comes as "MOVIE_BASIC": its flag and overlay stand in until the detail loads.
        Movie basicMovie = extras.getParcelable("MOVIE_BASIC");

        // The serial flag is chosen in order: an explicit "IS_SERIAL" extra first, then the full
        // movie's own flag, then the basic movie's flag; with none of them it stays false.
        if (extras.containsKey("IS_SERIAL"))
            isSerial = extras.getBoolean("IS_SERIAL");
        else if (movie != null) {
            isSerial = movie.isSeries();
        } else if (basicMovie != null) {
            isSerial = basicMovie.isSerial();
        }

        progressBar.setVisibility(View.GONE);
        // Until a full movie is available, the basic movie's overlay image fills the background.
        if (movie == null && basicMovie != null) {
            movieBgImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(basicMovie.getOverlayUrl()).into(movieBgImage);
        }

        // The detail is always fetched; the argument only controls whether the progress bar shows,
        // so it spins only when no full movie came in the intent.
        loadMovie(movie == null);

        // Binds right away with any movie from the intent, so the screen shows content before the
        // fetch returns; with nothing yet loaded, the call does nothing.
        bindMovieDetails();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the id and movie under the same "ID" and "MOVIE" keys that onCreate checks.
        if (movieId != null)
            outState.putString("ID", movieId);
        if (movie != null)
            outState.putParcelable("MOVIE", movie);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Actions are refreshed on return to the screen only once a movie is loaded and its status
        // string is not "0".
        if (movie != null && !movie.getStatus().equals("0")) {
            if (detailFragment != null) {
                detailFragment.refreshActions();
            }
        }
    }

    // loads movie if not found in bundle
    public void loadMovie(boolean shouldLoad) {
        if (shouldLoad) {
            progressBar.setVisibility(View.VISIBLE);
        }

        Request req = HerotalkiesSdk.getInstance().dataStore.fetchMovieDetail(movieId, new Callbacks.MovieDetailCallback() {
            @Override
            public void onMovieDetail(Film movie) {
                // isSerial is cleared after setMovie; serial is normally still null here, so
                // bindMovieDetails inside setMovie takes the movie branch anyway.
                setMovie(movie);
                progressBar.setVisibility(View.GONE);
                isSerial = false;
            }

            @Override
            public void onMovieDetail(Series series) {
                // isSerial is set before setSerial so that bindMovieDetails inside it takes the
                // series branch.
                isSerial = true;
                setSerial(series);
                progressBar.setVisibility(View.GONE);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                Toast.makeText(TVMovieInnerDetailActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(req);
    }

    public void bindMovieDetails() {

        // With neither a film nor a series loaded, nothing is bound; a series is used only when
        // isSerial is set and serial is present, otherwise the film is.
        if (movie != null || serial != null) {

            String name = "";
            String id = "";
            String image = "";
            if (isSerial && serial != null) {
                name = serial.movie.getName();
                id = serial.movie.getId();
                image = serial.movie.getBackgroundImageUrl();
                if (detailFragment != null) {
                    detailFragment.setSeries(serial);
                    detailFragment.refreshRows();
                }
            } else if (movie != null) {
                name = movie.getName();
                id = movie.getId();
                image = movie.getBackgroundImageUrl();
                if (detailFragment != null) {
                    detailFragment.setMovie(movie);
                    detailFragment.refreshRows();
                }
            }
            // The title's name and id are attached to crash reports as custom keys, so a later
            // crash shows which video was open.
            com.crashlytics.android.Crashlytics.setString("video_name", name);
            com.crashlytics.android.Crashlytics.setString("video_id", id);

            movieBgImage.setVisibility(View.VISIBLE);
            tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);

            Glide.with(TVMovieInnerDetailActivity.this).load("http://images.example/Images/Android/Tv_Overlay_Shade.png?w=1920").into(tv_ivShadeTvOverlay);
            Glide.with(TVMovieInnerDetailActivity.this).load(image).into(movieBgImage);
        }
    }

    public void setMovie(Film movie) {

        // using for first time
        if (this.movie == null) {
            this.movie = movie;
            bindMovieDetails();

            loadRelatedMovies();
        }
        // using for refreshing data
        else {
            this.movie = movie;

            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            // Float.parseFloat throws NumberFormatException if the average rating string is not
            // numeric.
            updateRating(Float.parseFloat(movie.getAverageRating()), movie.isUserRated());

            if (detailFragment != null) {
                detailFragment.setMovie(movie);
                detailFragment.addCastRow();
            }
            loadRelatedMovies();

            if (!movie.getStatus().equals("0")) {
                this.movie.setStatus(movie.getStatus());
            }

            if (!movie.getStatus().equals("0")) {
                if (detailFragment != null) {
                    detailFragment.refreshActions();
                }
            }
        }


    }

    private void updateRating(float rating, boolean userRated) {
    }


    /**
     * Each call rebinds the views, requests page one of the reviews again and refreshes the
     * fragment's actions.
     */
    public void setSerial(Series serial) {
        this.serial = serial;
        bindMovieDetails();
        loadRelatedMovies();

        if (detailFragment != null) {
            detailFragment.refreshActions();
        }
    }

    public void loadRelatedMovies() {
        // Always asks for page 1; its nextPage value then seeds currentPage for the paging in
        // loadNextPage.
        Request req = HerotalkiesSdk.getInstance().dataStore.fetchReviews(movieId, 1, new Callbacks.ReviewsCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviewArrayList, int totalResults,
                                        int currentPage, int nextPage, boolean hasMore) {
                if (reviewArrayList.size() > 0) {
                    // Only a logged-in user's own review is searched for; the first review whose
                    // user id matches (ignoring case) marks the title as rated, and the loop stops
                    // there.
                    if (HerotalkiesSdk.isLoggedIn()) {
                        for (Review review : reviewArrayList) {
                            if (HerotalkiesSdk.getCurrentUser().userId.equalsIgnoreCase(review.getUserId() + "")) {

                                // isSerial picks serial.movie or movie, and the chosen one must be
                                // non-null.
                                if (isSerial)
                                    serial.movie.setUserRated(true);
                                else
                                    movie.setUserRated(true);

                                updateRating(review.getRatingAsFloat(), true);
                                break;
                            }
                        }
                    }

                    // Runs only when the first page has at least one review; an empty first page
                    // leaves currentPage and hasMorePages unchanged.
                    updateRelatedList(reviewArrayList, hasMore, nextPage);

                    if (isSerial)
                        serial.movie.setReviews(reviewArrayList);
                    else
                        movie.setReviews(reviewArrayList);

                    detailFragment.addReviews(reviewArrayList);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {

            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(req);
    }

    @Override
    public void onSeasonSelected(String seasonNumberId) {
        // Episodes already loaded for a season are reused; otherwise they are fetched once and
        // stored on that season with setItems, so the next selection skips the request.
        final Series2 series = serial.getSeason(seasonNumberId);
        if (series.getItems().size() > 0) {
            detailFragment.showSeason(series);
        } else {
            Request req = HerotalkiesSdk.getInstance().dataStore.fetchEpisodes(serial.movie.getId(),
                    seasonNumberId, new Callbacks.EpisodesCallback() {
                        @Override
                        public void onEpisodes(ArrayList<EpisodeItem> episodes) {
                            series.setItems(episodes);
                            detailFragment.showSeason(series);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            Toast.makeText(TVMovieInnerDetailActivity.this, error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

            HerotalkiesSdk.getInstance().requestQueue.add(req);
        }
    }

    public void tintRatingBar(int color) {
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP); // for filled stars
        stars.getDrawable(0).setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP); // for empty stars
        stars.getDrawable(1).setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP); // for partial filled stars
    }

    public void play_movie(View view) {
    }

    @Override
    public void onDetailSelected() {
        // The resolved value of the dimension resource is read as a raw float and used as the
        // background alpha while the detail area has focus; row focus dims it to 0.25 instead.
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.tv_float_alpha_movie_bg, outValue, true);
        float alpha = outValue.getFloat();
        movieBgImage.setAlpha(alpha);
    }

    @Override
    public void onRowSelected() {
        movieBgImage.setAlpha(0.25f);
    }

    @Override
    public void loadMore() {
        // Drops a request while a page is still loading, so only one page fetch is ever in flight.
        if (!loadingNextPage) {
            loadNextPage();
        }
    }

    public void loadNextPage() {
        loadingNextPage = true;
        // Requests the page stored in currentPage; for example, page 1 reporting nextPage 2 sets
        // currentPage to 2, so this call fetches page 2.
        Request req = HerotalkiesSdk.getInstance().dataStore.fetchReviews(movieId, currentPage, new Callbacks.ReviewsCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviewArrayList, int totalResults,
                                        int currentPage, int nextPage, boolean hasMore) {
                updateRelatedList(reviewArrayList, hasMore, nextPage);
                loadingNextPage = false;
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // Clearing the flag on error lets a later loadMore try the same page again, since
                // currentPage is unchanged.
                loadingNextPage = false;
            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(req);
    }

    /**
     * The third argument receives the response's nextPage, so the field currentPage ends up
     * holding the page to fetch next.
     */
    private void updateRelatedList(ArrayList<Review> list, boolean hasMore, int currentPage) {
        this.hasMorePages = hasMore;
        this.currentPage = currentPage;
        if (detailFragment != null) {
            // An empty page still updates the paging fields but adds nothing to the fragment and
            // does not change its has-more state.
            if (list.size() > 0) {
                detailFragment.setHasMore(hasMore);
                detailFragment.appendReviews(list);
            }
        }
    }

    @Override
    public boolean isLoading() {
        return loadingNextPage;
    }

    /**
     * A null category id becomes ""; the series is used only when isSerial is set and serial is
     * loaded, otherwise the film is read.
     */
    public void filter_by_year(View view) {
        String id = "";
        String name = "";
        if (isSerial && serial != null) {
            id = serial.movie.getCategoryId() == null ? "" : serial.movie.getCategoryId();
            name = serial.movie.getYear();
        } else {
            id = movie.getCategoryId() == null ? "" : movie.getCategoryId();
            name = movie.getYear();
        }

        ActivityLauncher.openMyListsSearch(this, id, name, "search_by_year");
    }

    public void filter_by_genre(View view) {
        String id = "";
        // The clicked view must be a TextView, since its text is passed on as the genre name.
        String name = ((TextView) view).getText().toString();
        if (isSerial && serial != null) {
            id = serial.movie.getCategoryId() == null ? "" : serial.movie.getCategoryId();
        } else {
            id = movie.getCategoryId() == null ? "" : movie.getCategoryId();
        }
        ActivityLauncher.openMyListsSearch(this, id, name, "search_by_genre");
    }

    public void ratingbar_clicked(View view) {
        FragmentManager fm = getSupportFragmentManager();
        RatingDialogFragment ratingDialogFragment = RatingDialogFragment.newInstance();
        ratingDialogFragment.show(fm, "TAG_RATING");
    }

    @Override
    public void onRatingSubmitted(final float rating) {
        // The rating is final so the success callback can apply the same value to the bar; errors
        // are ignored and leave the bar as it was.
        Request req = HerotalkiesSdk.getInstance().dataStore.addRating(movieId, rating, new Callbacks.RatingSimpleCallback() {
            @Override
            public void onRatingAdded() {
                ratingBar = (RatingBar) findViewById(R.id.ratingBar);
                ratingBar.setRating(rating);
                tintRatingBar(R.color.user_rated_bar_color);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {

            }
        });

        HerotalkiesSdk.getInstance().requestQueue.add(req);
    }
}
