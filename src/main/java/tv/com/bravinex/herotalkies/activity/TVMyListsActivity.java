/*
 * Shows a paged TV grid of movies chosen by one of five modes named in the launching intent (year,
 * genre, cast/crew id, content type with filters, or the user's saved list), plus a detail panel
 * for whichever movie has focus. onCreate picks the mode, attaches the rows fragment with this
 * activity as its listener, and calls loadMovies for the first page. The fragment then calls back
 * with focus changes, clicks and requests for more. Each result callback stores hasMore and page
 * through showResults or appendResults. onLoadMore uses those two values and the loadingMore flag
 * to decide whether loadNextPage may start. The HD, CC and 5.1 toggles and the sort dialog change
 * the filter fields and restart the filtered search from page zero through reloadMovies.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.wang.avi.AVLoadingIndicatorView;

import common.logging.Logger;

import java.util.ArrayList;

import tv.com.bravinex.herotalkies.fragment.HomeRowsFragment;
import tv.com.bravinex.herotalkies.fragment.SelectionDialogFragment;

public class TVMyListsActivity extends BaseActivity2 implements HomeRowsFragment.RowListener {

    /**
     * Labels shown in the sort dialog. Position i maps to case i in the sort listener, and indexOf
     * on the current label picks the preselected row.
     */
    private ArrayList<String> sortOptions;
    @BindView(R.id.movieDetailHolder)
    View movieDetailHolder;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.tv_ivOverlay)
    ImageView movieBgImage;
    @BindView(R.id.tv_ivShadeTvOverlay)
    ImageView tv_ivShadeTvOverlay;
    @BindView(R.id.tv_tvTitle)
    TextView tv_tvTitle;
    /**
     * Made visible only in my_list mode, either for an empty first page or for a failed request.
     */
    @BindView(R.id.tv_tvNoResultFound)
    TextView tv_tvNoResultFound;
    @BindView(R.id.tvhd)
    TextView tvhd;
    @BindView(R.id.tvcc)
    TextView tvcc;
    /**
     * Holds "2.1" or "5.1", and is visible only for 5.1.
     */
    @BindView(R.id.tvSound)
    TextView tvSound;
    @BindView(R.id.tv_tvGenreLinLay)
    LinearLayout tv_tvGenreLinLay;
    @BindView(R.id.tv_tvDuration)
    TextView tv_tvDuration;
    @BindView(R.id.tv_tvYear)
    TextView tv_tvYear;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    @BindView(R.id.tvStory)
    TextView tvStory;
    /**
     * Its text doubles as state: select_sort_by_clicked looks it up in sortOptions to preselect
     * the dialog row.
     */
    @BindView(R.id.tv_sortByLabel)
    TextView tv_sortByLabel;

    private HomeRowsFragment homeRowsFragment;
    /**
     * Parsed once in onCreate from the "search_by" extra, and decides which data-store call
     * loadMovies and loadNextPage make.
     */
    private SearchMode searchMode;
    /**
     * True from the start of loadNextPage until that request's success or error callback runs.
     * onLoadMore and isLoadingMore read it so a second page request is not started meanwhile.
     */
    private boolean loadingMore;
    /**
     * Last hasMore reported by the data store. reloadMovies clears it, so no next page loads until
     * fresh results arrive.
     */
    private boolean hasMore;
    /**
     * Filter flags sent to searchWithFilters. Each click handler flips one of them and reloads
     * from page zero.
     */
    boolean hdOnly = false;
    boolean ccOnly = false;
    boolean fivePointOneOnly = false;

    /**
     * Sent unchanged to searchWithFilters. The initial value matches the first sort option,
     * "Newest First".
     */
    String sortOrder = "_Sort by Latest";
    /**
     * Never assigned in this class, so searchWithFilters always receives the empty string as its
     * text term.
     */
    private String searchText = "";
    /**
     * Filled from intent extras in onCreate. searchQuery carries the year or genre, and roleId
     * carries the cast/crew id, with 0 meaning none.
     */
    public String searchBy = null;
    public String contentType = null;
    public String searchQuery = null;
    public int roleId = 0;
    public String roleName = null;
    /**
     * Set from the page value of each result callback and sent back unchanged with the next
     * request; reloadMovies resets it to 0.
     */
    private int page = 0;

    /**
     * The "search_by" extra must equal one of these names exactly, because Enum.valueOf in
     * onCreate throws for null or for any other string.
     */
    private enum SearchMode {search_by_year, search_by_genre, search_by_role_id, search_by_type, my_list}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_my_lists);
        // Must follow setContentView so the bound ids exist in the inflated layout.
        ButterKnife.bind(this);
        // The extras are read only when "search_by" is present; otherwise the public fields keep
        // their defaults.
        if (extras.containsKey("search_by")) {
            this.searchBy = getIntent().getExtras().getString("search_by");
            this.contentType = getIntent().getExtras().getString("type");
            this.searchQuery = getIntent().getExtras().getString("search_query");
            this.roleId = getIntent().getExtras().getInt("role_id", 0);
            this.roleName = getIntent().getExtras().getString("role_name");
        }
        searchMode = SearchMode.valueOf(searchBy);
        // initialising sort options
        sortOptions = new ArrayList<>();
        // The order matters: index 2 ("A - Z"), for example, selects "_Sort by A to Z" in the sort
        // listener.
        sortOptions.add("Newest First");
        sortOptions.add("Highly Rated First");
        sortOptions.add("A - Z");
        sortOptions.add("Z - A");
        sortOptions.add("Oldest First");

        // On a fresh start the fragment is created and added. After recreation the FragmentManager
        // has already restored it, so it is looked up in the container instead of a second one
        // being added. In both cases the listener is set on this new activity instance.
        if (savedInstanceState == null) {
            homeRowsFragment = new HomeRowsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, homeRowsFragment).commit();
            homeRowsFragment.setListener(this);
        } else {
            homeRowsFragment = (HomeRowsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            homeRowsFragment.setListener(this);
        }

        // Loader and detail panel start hidden until loadMovies runs and the first focus event
        // arrives.
        this.progressBar.setVisibility(View.GONE);
        this.movieDetailHolder.setVisibility(View.GONE);
        // The shade image overlays the backdrop; onItemSelected2 shows and hides it together with
        // movieBgImage.
        Glide.with(this).load("http://media.example/Images/Android/Tv_Overlay_Shade.png?w=1920").into(tv_ivShadeTvOverlay);
        loadMovies();
    }

    /*  Loading movies based on selected option(like movies by year,movies by genre,movies by artists,filtered movies,movies in watchlist  */
    private void loadMovies() {
        // Shown here, and hidden by the success or error callback of whichever request the branch
        // makes.
        this.progressBar.setVisibility(View.VISIBLE);
        switch (searchMode) {

            case search_by_year:
                // Guards Integer.parseInt against non-numeric text: "2019" passes, while "20a9"
                // makes no request at all.
                if (isValidNumber(searchQuery, 10)) {
                    // The first load always asks for page 0, whereas loadNextPage passes
                    // this.page.
                    HerotalkiesSdk.getInstance().dataStore.searchByYear("", contentType, Integer.parseInt(searchQuery), null, 0, new Callbacks.SearchCallback() {
                        @Override
                        public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                            // With contentType "Movies" and searchQuery "2019", the title becomes
                            // "Movies Released in 2019".
                            showResults(hasMore, page, totalItemsCount, movies, contentType + " Released in " + searchQuery);
                            progressBar.setVisibility(View.GONE);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError herotalkiesError) {
                            Toast.makeText(TVMyListsActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                break;
            case search_by_role_id:
                // A roleId of 0 means no id was passed, so no request is made.
                if (roleId != 0) {
                    HerotalkiesSdk.getInstance().dataStore.searchByCastAndCrewId("", contentType, roleId, null, page, new Callbacks.SearchCallback() {

                        @Override
                        public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                            // Without a content type the row title is just roleName; with "Movies"
                            // it becomes "Movies of " followed by roleName.
                            String title = roleName;
                            if (contentType != null) {
                                title = contentType + " of " + roleName;
                            }
                            showResults(hasMore, page, totalItemsCount, movies, title);
                            progressBar.setVisibility(View.GONE);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onError(HerotalkiesError herotalkiesError) {
                            Toast.makeText(TVMyListsActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                break;
            case search_by_genre:
                HerotalkiesSdk.getInstance().dataStore.searchByGenre(searchQuery, contentType, null, this.page, new Callbacks.SearchCallback() {
                    @Override
                    public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                        // The title is the genre followed by the content type, e.g. "Action
                        // Movies".
                        showResults(hasMore, page, totalItemsCount, movies, searchQuery + " " + contentType);
                        progressBar.setVisibility(View.GONE);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError herotalkiesError) {
                        Toast.makeText(TVMyListsActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });
                break;
            case search_by_type:
                // By-type mode runs the filtered search from page zero, which also reveals the
                // filter bar when contentType is "Movies".
                reloadMovies();
                break;
            case my_list:
                // fetchMyLists hands back a Request that the caller must queue. A null result queues
                // nothing.
                Request request = HerotalkiesSdk.getInstance().dataStore.fetchMyLists(Film.class, String.valueOf(this.page), new Callbacks.MyListsCallback() {
                    @Override
                    public void onMyLists(ArrayList<Movie> movies, String lastSyncTimeStamp, String totalItemsCount, String page, boolean hasMore) {

                        String title = "My Lists";
                        progressBar.setVisibility(View.GONE);
                        // Defaults apply when the store sends null or non-numeric strings. For
                        // page "2" and total "abc" the result is pageInt 2 and count 0. If page
                        // itself fails to parse, the try stops there, so count stays 0 even when
                        // the total is valid.
                        int count = 0;
                        int pageInt = 1;
                        try {
                            if (page != null) {
                                pageInt = Integer.valueOf(page);
                            }
                            if (totalItemsCount != null) {
                                count = Integer.valueOf(totalItemsCount);
                            }
                        } catch (NumberFormatException ignore) {

                        }
                        // An empty first page shows the no-result text instead of filling the
                        // grid, with a different message depending on login state.
                        if (movies.size() > 0) {
                            showResults(hasMore, pageInt, count, movies, title);
                        } else {
                            tv_tvNoResultFound.setVisibility(View.VISIBLE);
                            if (HerotalkiesSdk.isLoggedIn()) {
                                tv_tvNoResultFound.setText(getResources().getString(R.string.no_movie_in_my_list));
                            } else {
                                tv_tvNoResultFound.setText(getResources().getString(R.string.user_not_logged_in_error_message));

                            }
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(HerotalkiesError herotalkiesError) {
                        // Errors in my_list mode go to the same text view as a generic message,
                        // not to a toast.
                        tv_tvNoResultFound.setVisibility(View.VISIBLE);
                        tv_tvNoResultFound.setText(getResources().getString(R.string.error_string));
                        progressBar.setVisibility(View.GONE);
                    }
                });
                if (request != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                }

                break;
            default:
                Logger.log("Should not be here in this switch statement");
                break;
        }
    }

    /**
     * Called only from reloadMovies, and only when contentType equals "Movies".
     */
    private void showFilters() {
        ((LinearLayout) findViewById(R.id.tv_filters_layout)).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the grid contents. The last parameter is used as the row title, not as a content
     * type. The stored hasMore and page drive onLoadMore and loadNextPage. Once onDestroy has
     * cleared homeRowsFragment, late callbacks only update those two fields.
     */
    private void showResults(boolean hasMore, int page, int totalItemsCount, ArrayList<Movie> movies, String contentType) {
        this.hasMore = hasMore;
        this.page = page;
        if (homeRowsFragment != null) {
            homeRowsFragment.setTitle(contentType);
            homeRowsFragment.setTotal(totalItemsCount + "");
            homeRowsFragment.showItems(movies);
            homeRowsFragment.setHasMore(hasMore);
        }
    }

    /**
     * Like showResults, but it adds to the existing items and leaves the title and total as they
     * were.
     */
    private void appendResults(boolean hasMore, int page, int totalItemsCount, ArrayList<Movie> movies) {
        this.hasMore = hasMore;
        this.page = page;
        if (homeRowsFragment != null) {
            homeRowsFragment.setHasMore(hasMore);
            homeRowsFragment.appendItems(movies);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Clearing the reference makes callbacks that arrive after destruction skip the fragment
        // in showResults and appendResults.
        homeRowsFragment = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Callback when an item is selected. This is passed to {@see HomeRowsFragment}
     *
     * @implNote Callback when an item is selected. This is passed to {@see HomeRowsFragment}
     */

    @Override
    public void onItemSelected2(Movie movie) {
        // A null movie means no item has focus, so the detail panel, backdrop and shade are
        // hidden.
        if (movie != null) {
            this.movieBgImage.setVisibility(View.VISIBLE);
            this.tv_ivShadeTvOverlay.setVisibility(View.VISIBLE);
            Glide.with(this).load(movie.getOverlayUrl()).into(movieBgImage);
            this.movieDetailHolder.setVisibility(View.VISIBLE);
            this.tv_tvTitle.setText(movie.getName());
            if (movie.getHd()) {
                tvhd.setText("HD");
            } else {
                tvhd.setText("SD");
            }
            this.tvhd.setVisibility(View.VISIBLE);
            // getRating must return a string that parses as a float; Float.parseFloat throws
            // NumberFormatException otherwise.
            this.ratingBar.setRating(Float.parseFloat(movie.getRating()));
            this.ratingBar.setVisibility(View.VISIBLE);
            if (movie.getCc()) {
                this.tvcc.setVisibility(View.VISIBLE);
            } else {
                this.tvcc.setVisibility(View.GONE);
            }
            // Any audio channel other than "2.1" (case-insensitive) is labelled "5.1", and only
            // the 5.1 label is visible. For example, "7.1" shows as "5.1".
            if (movie.getAudioChannel().equalsIgnoreCase("2.1")) {
                this.tvSound.setText("2.1");
                this.tvSound.setVisibility(View.GONE);
            } else {
                this.tvSound.setText("5.1");
                this.tvSound.setVisibility(View.VISIBLE);
            }

            // Genres arrive as one comma-and-space string, so "Action, Drama" becomes two chips.
            // Old chips are removed first so that each focus change starts from an empty row.
            String genres[] = movie.getGenres().split(", ");
            tv_tvGenreLinLay.removeAllViews();
            for (int i = 0; i < genres.length; i++) {

                // Inflated with a null parent, so the layout params are set by hand below. Each
                // chip is made non-focusable and non-clickable, for display only.
                View myGenreLayout = ((LayoutInflater) tv_tvGenreLinLay.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tv_textview_genre, null);

                TextView tv_genre_dynamic = (TextView) myGenreLayout.findViewById(R.id.tv_genre_dynamic);
                tv_genre_dynamic.setText(genres[i]);
                tv_genre_dynamic.setFocusable(false);
                tv_genre_dynamic.setClickable(false);
                tv_genre_dynamic.setBackground(getResources().getDrawable(R.drawable.tv_details_button_bg));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Adds a 20-pixel end gap after each chip, since setMarginEnd takes pixels.
                params.setMarginEnd(20);
                myGenreLayout.setLayoutParams(params);
                tv_tvGenreLinLay.addView(myGenreLayout);
            }

            this.tv_tvDuration.setText(DisplayUtils.formatMinutes(movie.getDuration()));
            this.tv_tvYear.setText(movie.getReleaseYear());
            this.tvStory.setText(movie.getSynopsis());

        } else {
            this.movieDetailHolder.setVisibility(View.GONE);
            this.movieBgImage.setVisibility(View.GONE);
            this.tv_ivShadeTvOverlay.setVisibility(View.GONE);
        }

    }

    /**
     * Callback when an item is clicked. This is passed to {@see HomeRowsFragment}
     *
     * @implNote Callback when an item is clicked. This is passed to {@see HomeRowsFragment}
     */

    @Override
    public void onItemClicked2(Movie movie) {
        // Serials open through a different launcher method than single films.
        if (movie.isSerial()) {
            ActivityLauncher.openMovieDetailWithSerial(this, movie);
        } else {
            ActivityLauncher.openMovieDetail(this, movie);
        }
    }

    @Override
    public void onLoadMore() {
        // The fragment asks for more items. The request is skipped when the last page reported no
        // more, or when a page request is still running.
        if (this.hasMore && !this.loadingMore) {
            loadNextPage();
        }
    }

    public void loadNextPage() {
        // Set before the request, so repeated onLoadMore calls during it do nothing. Each success
        // and error callback below clears it.
        this.loadingMore = true;
        switch (searchMode) {
            case search_by_year:
                if (isValidNumber(searchQuery, 10)) {
                    // Sends the page value the store returned last.
                    HerotalkiesSdk.getInstance().dataStore.searchByYear("", contentType, Integer.parseInt(searchQuery), null, this.page, new Callbacks.SearchCallback() {
                        @Override
                        public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                            loadingMore = false;
                            appendResults(hasMore, page, totalItemsCount, movies);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError herotalkiesError) {
                            loadingMore = false;
                            Toast.makeText(TVMyListsActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            case search_by_role_id:
                if (roleId != 0) {
                    HerotalkiesSdk.getInstance().dataStore.searchByCastAndCrewId("", contentType, roleId, null, this.page, new Callbacks.SearchCallback() {

                        @Override
                        public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                            loadingMore = false;
                            appendResults(hasMore, page, totalItemsCount, movies);
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onError(HerotalkiesError herotalkiesError) {
                            loadingMore = false;
                            Toast.makeText(TVMyListsActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                break;
            case search_by_genre:
                HerotalkiesSdk.getInstance().dataStore.searchByGenre(searchQuery, contentType, null, this.page, new Callbacks.SearchCallback() {
                    @Override
                    public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                        loadingMore = false;
                        appendResults(hasMore, page, totalItemsCount, movies);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError herotalkiesError) {
                        loadingMore = false;
                        Toast.makeText(TVMyListsActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case search_by_type:
                // Uses the same filter and sort fields as reloadMovies, so the appended pages
                // match the first one.
                HerotalkiesSdk.getInstance().dataStore.searchWithFilters(hdOnly, ccOnly, fivePointOneOnly, sortOrder, searchText, contentType, this.page, new Callbacks.SearchCallback() {
                    @Override
                    public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                        loadingMore = false;
                        appendResults(hasMore, page, totalItemsCount, movies);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError herotalkiesError) {
                        loadingMore = false;
                    }
                });
                break;
            case my_list:

                // Queued the same way as in loadMovies, and the callback applies the same page 1
                // and count 0 defaults.
                Request request = HerotalkiesSdk.getInstance().dataStore.fetchMyLists(Film.class, String.valueOf(this.page), new Callbacks.MyListsCallback() {
                    @Override
                    public void onMyLists(ArrayList<Movie> movies, String lastSyncTimeStamp, String totalItemsCount, String page, boolean hasMore) {
                        int count = 0;
                        int pageInt = 1;
                        try {
                            if (page != null) {
                                pageInt = Integer.valueOf(page);
                            }
                            if (totalItemsCount != null) {
                                count = Integer.valueOf(totalItemsCount);
                            }
                        } catch (NumberFormatException ignore) {

                        }
                        // Unlike the first load, an empty page here just appends nothing.
                        appendResults(hasMore, pageInt, count, movies);
                        loadingMore = false;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError herotalkiesError) {
                        loadingMore = false;
                    }
                });
                if (request != null) {
                    HerotalkiesSdk.getInstance().requestQueue.add(request);
                }
                break;
        }
    }

    /**
     * Accepts an optional leading '-' followed by at least one digit valid in radix.
     * Character.digit returns -1 for anything else. In radix 10, "-12" is true, while "", "-" and
     * "1-2" are false. A null value throws at isEmpty.
     */
    public boolean isValidNumber(String value, int radix) {

        if (value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // A minus is skipped only at index 0, and only when more characters follow it.
            if (i == 0 && value.charAt(i) == '-') {
                if (value.length() == 1)
                    return false;
                else
                    continue;
            }
            if (Character.digit(value.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isLoadingMore() {
        return this.loadingMore;
    }

    /**
     * Styles the view with the new state !hdOnly, then flips the field and restarts the filtered
     * search from page zero.
     */
    public void hd_only_clicked(View view) {
        setFilterChecked((TextView) view, !this.hdOnly);
        if (this.hdOnly) {
            this.hdOnly = false;
        } else {
            this.hdOnly = true;
        }
        progressBar.setVisibility(View.VISIBLE);
        reloadMovies();
    }

    /**
     * Always runs searchWithFilters, whatever searchMode is, from page 0 with hasMore cleared. The
     * results replace the grid through showResults.
     */
    private void reloadMovies() {
        this.page = 0;
        this.hasMore = false;
        HerotalkiesSdk.getInstance().dataStore.searchWithFilters(this.hdOnly, this.ccOnly, this.fivePointOneOnly, this.sortOrder, this.searchText, this.contentType, this.page, new Callbacks.SearchCallback() {
            @Override
            public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> movieIds, int itemsStartIndex, int totalItemsCount, int page, boolean hasMore) {
                showResults(hasMore, page, totalItemsCount, movies, contentType);
                // Exact, case-sensitive match on the content type.
                if (contentType.equals("Movies")) {
                    showFilters();
                }
                progressBar.setVisibility(View.GONE);
            }
        }, new ErrorListener() {

            @Override
            public void onError(HerotalkiesError herotalkiesError) {
                Toast.makeText(TVMyListsActivity.this, herotalkiesError.getDefaultMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void cc_only_clicked(View view) {
        setFilterChecked((TextView) view, !this.ccOnly);
        if (this.ccOnly) {
            this.ccOnly = false;
        } else {
            this.ccOnly = true;
        }

        progressBar.setVisibility(View.VISIBLE);
        reloadMovies();
    }

    public void fivepointone_only_clicked(View view) {
        setFilterChecked((TextView) view, !this.fivePointOneOnly);
        if (this.fivePointOneOnly) {
            this.fivePointOneOnly = false;
        } else {
            this.fivePointOneOnly = true;
        }

        progressBar.setVisibility(View.VISIBLE);
        reloadMovies();
    }

    /**
     * The selected state and bold face mark a checked filter. Each call installs a new focus
     * listener that captures checked, so on losing focus a checked filter turns red and an
     * unchecked one white, and any focused filter turns white. The colour changes only on the next
     * focus change.
     */
    public void setFilterChecked(TextView textView, boolean checked) {
        if (checked) {
            textView.setSelected(true);
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setSelected(false);
            textView.setTypeface(null, Typeface.NORMAL);
        }
        final boolean chkd = checked;
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView mTextView = (TextView) v;
                if (hasFocus) {
                    mTextView.setTextColor(Color.WHITE);
                } else {
                    if (chkd) {
                        mTextView.setTextColor(Color.RED);
                    } else {
                        mTextView.setTextColor(Color.WHITE);
                    }
                }
            }
        });
    }

    /**
     * Opens the sort dialog. Choosing an option sets sortOrder from its index, updates the label,
     * and reloads from page zero.
     */
    public void select_sort_by_clicked(View view) {

        SelectionDialogFragment.ItemSelectListener sortListener = new SelectionDialogFragment.ItemSelectListener() {
            @Override
            public void onItemSelected(String selectedItem) {
                // "Highly Rated First" is index 1, which gives "_Sort by Rating High". A label not
                // in sortOptions gives -1, which matches no case and leaves sortOrder unchanged.
                switch (sortOptions.indexOf(selectedItem)) {
                    case 0:
                        sortOrder = "_Sort by Latest";
                        loadMovies();
                        break;
                    case 1:
                        sortOrder = "_Sort by Rating High";
                        loadMovies();
                        break;
                    case 2:
                        sortOrder = "_Sort by A to Z";
                        loadMovies();
                        break;
                    case 3:
                        sortOrder = "_Sort by Z to A";
                        loadMovies();
                        break;
                    case 4:
                        sortOrder = "_Sort by Oldest";
                        loadMovies();
                        break;
                    case 5:
                        sortOrder = "_Sort by Rating Low";
                        loadMovies();
                        break;
                }
                progressBar.setVisibility(View.VISIBLE);
                // The label text is kept so the next dialog preselects this option.
                tv_sortByLabel.setText(selectedItem);
                reloadMovies();
            }

            // ItemSelectListener declares Parcelable's methods. writeToParcel writes nothing, so
            // no listener state goes into a parcel.
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        };

        FragmentManager fm = getSupportFragmentManager();
        // This is -1 when the label text matches no option.
        int selectedIndex = sortOptions.indexOf(tv_sortByLabel.getText().toString());
        SelectionDialogFragment sortDialog = SelectionDialogFragment.newInstance("Sort By", sortOptions, sortListener, selectedIndex);
        sortDialog.show(fm, "TAG_SORTBY");
    }
}
