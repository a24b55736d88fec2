/*
 * Shows a paged grid of movie tiles for one of several browse modes, chosen by the launching
 * intent's "search_by" extra: year, genre, cast or crew id, content type with filters, the user's
 * list, or a layout target. onCreate reads the extras, builds the grid and calls loadContent,
 * which clears the adapter, runs the data store query for the mode and hands the first page to
 * onFirstPageLoaded. An EndlessScrollListener then calls loadNextPage, which appends pages through
 * onNextPageLoaded while loadingMore blocks overlapping requests. In the type mode, the HD, CC and
 * 5.1 chips, the sort popup and the filter screen's result all change shared filter fields and
 * rerun reloadWithFilters, which bumps filterGeneration so that late next-page replies from an
 * older filter set are dropped.
 */
package com.bravinex.herotalkies.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.TransitionTileAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.EndlessScrollListener;
import com.bravinex.herotalkies.component.MenuAdapterFactory;
import com.wang.avi.AVLoadingIndicatorView;

import common.logging.Logger;

import java.util.ArrayList;

public class MovieGridActivity extends BaseActivity {
    /**
     * These three flags go to searchWithAppliedFilters on every filtered request. Each chip
     * handler flips one of them, and reset_filters clears all three.
     */
    boolean hdOnly = false;
    boolean ccOnly = false;
    boolean surroundOnly = false;
    /**
     * The SortItemClickListener switch assigns these strings, and they are sent as the sort
     * argument. This default is also the value reset_filters treats as "no sort chosen".
     */
    String sortOrder = "_Sort by Latest";
    /**
     * Passed as the text argument of every filtered search. It starts empty and reset_filters sets
     * it to null.
     */
    private String searchText = "";
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TransitionTileAdapter adapter;
    /**
     * hasMore comes from the latest page reply. loadingMore is true while a next-page request is
     * outstanding. The endless scroll listener checks both before it calls loadNextPage.
     */
    private boolean hasMore;
    private boolean loadingMore;
    /**
     * reloadWithFilters raises this counter each time. Filtered next-page callbacks capture it
     * when sent and drop their reply if it has changed since.
     */
    private int filterGeneration = 0;
    /**
     * Both come from the intent and are used only by the search_by_layout mode: target picks the
     * content list and title fills the header.
     */
    private String target = null;
    private String title = null;
    public String searchBy = null;
    public String type = null;
    public String searchQuery = null;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;

    @BindView(R.id.toolbar_browse_inner)
    Toolbar toolbar_browse_inner;

    /**
     * A value of 0 means no cast or crew id was given, and both role branches then send no
     * request.
     */
    public int roleId = 0;
    public String roleName = null;
    /**
     * Holds the currentPage reported by the latest reply. loadNextPage passes it unchanged to the
     * data store, and reloadWithFilters resets it to 0.
     */
    private int page = 0;
    /**
     * Filter selections returned by the filter screen. They stay null until the first RESULT_OK
     * and are cleared again by reset_filters.
     */
    ArrayList<String> genres;
    ArrayList<Integer> years;
    ArrayList<CastMember> actors;

    @BindView(R.id.tv_tvNoResultFound)
    TextView tv_tvNoResultFound;

    @BindView(R.id.btNoResult)
    Button btNoResult;

    @BindView(R.id.fabFilters)
    FloatingActionButton fabFilters;

    @BindView(R.id.circularRevealView)
    View circularRevealView;

    @BindView(R.id.lin_FiltersButtons)
    LinearLayout lin_FiltersButtons;

    @BindView(R.id.SearchHome)
            View SearchHome;

    @BindView(R.id.ivSort)
    View ivSort;
    /**
     * onActivityResult matches this value to recognise the filter screen's reply.
     */
    private final int filterRequestCode = 1;

    @BindView(R.id.txtHDFilter)
    TextView txtHDFilter;

    @BindView(R.id.txtCCFilter)
    TextView txtCCFilter;

    @BindView(R.id.txtSoundFilter)
    TextView txtSoundFilter;

    /**
     * SearchType.valueOf maps the "search_by" extra onto these constants, so the extra must spell
     * a constant name exactly, including case and underscores.
     */
    private enum SearchType {
        search_by_year, search_by_genre, search_by_role_id, search_by_type, my_list, search_by_layout
    }

    private SearchType searchType;

    /**
     * Set only when the forward circular reveal starts on Lollipop or later. onResume then knows
     * to play the reverse reveal once, when the user returns from the filter screen.
     */
    private boolean pendingReveal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_grid);

        // Every @BindView field is null until this bind, so it must run before the visibility
        // calls below.
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The status views start hidden, and loadContent or the callbacks show them as needed. The
        // search and sort icons are shown only by reloadWithFilters, so they appear only in the
        // filtered type mode.
        progressBar.setVisibility(View.GONE);
        tv_tvNoResultFound.setVisibility(View.GONE);
        btNoResult.setVisibility(View.GONE);
        SearchHome.setVisibility(View.GONE);
        ivSort.setVisibility(View.GONE);
        btNoResult.setOnClickListener(homeClickListener);

        if (Build.VERSION.SDK_INT >= 17) {
            // On API 17 and later the window may lay out beyond the normal screen limits.
            // loadContent sets explicit top and bottom padding on the grid.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // The mode fields are filled only when a "search_by" extra is present. Without it,
        // searchBy stays null when it reaches SearchType.valueOf.
        if (extras.containsKey("search_by")) {
            searchBy = getIntent().getExtras().getString("search_by");
            type = getIntent().getExtras().getString("type");
            searchQuery = getIntent().getExtras().getString("search_query");
            roleId = getIntent().getExtras().getInt("role_id", 0);
            roleName = getIntent().getExtras().getString("role_name");
            target = getIntent().getExtras().getString("target");
            title = getIntent().getExtras().getString("title");
        }

        // An extra that names no constant makes valueOf throw IllegalArgumentException here.
        searchType = SearchType.valueOf(searchBy);

        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // The column count comes from a resource integer, so it can differ by screen
        // configuration.
        layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.GridSize));
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TransitionTileAdapter(this);
        recyclerView.setAdapter(adapter);

        // The listener fires as the user nears the end of the grid. The guard drops the call when
        // the last reply said there is nothing more, or when a page request is still pending.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int last_fv) {
                if (!hasMore || loadingMore) return;
                loadNextPage();
            }
        });

        loadContent();

    }

    /**
     * Action for the empty-result button. A logged-in user leaves this screen and opens the
     * migration page with argument 2. Otherwise the login screen opens with a source label.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (HerotalkiesSdk.isLoggedIn()) {
                finish();
                IntentHelper.openMigrationPage(MovieGridActivity.this, 2);
            } else {
                IntentHelper.openLogin(MovieGridActivity.this, "My list page");
            }
        }
    };

    /**
     * Opens search by name for the current content type, passing null as the third argument.
     */
    public void search_clicked (View v)
    {
        IntentHelper.openSearchByName(MovieGridActivity.this, type, null);
    }

    /**
     * A fresh popup is built on each tap. It drops below the tapped view with a 10dp vertical
     * offset and is aligned to the right edge.
     */
    public void sort_clicked_browse(View sB)
    {
        sortPopup = createSortPopup();
        int yOffset = (int) DisplayUtils.dpToPx(10, this);
        PopupWindowCompat.showAsDropDown(sortPopup, sB, 0, yOffset, Gravity.RIGHT);
    }

    /**
     * Indexes 0 to 5 of this array must stay in step with the cases in SortItemClickListener,
     * because the tapped position alone picks the sort string. The labels shown here differ from
     * the strings that are sent.
     */
    private String[] sortOptions = {"Sort by Rating High", "Sort by Rating Low", "Sort A-Z", "Sort Z-A", "Sort by latest", "Sort by oldest"};
    PopupWindow sortPopup;

    /**
     * The popup is focusable, so it takes input focus while shown. Its width comes from a resource
     * integer and its height wraps the list.
     */
    public PopupWindow createSortPopup() {
        PopupWindow popupWindow = new PopupWindow(this);
        ListView listView = new ListView(this);
        listView.setAdapter(new MenuAdapterFactory().createMenuAdapter(sortOptions, this));
        listView.setOnItemClickListener(new SortItemClickListener());
        popupWindow.setFocusable(true);
        popupWindow.setWidth(getResources().getInteger(R.integer.DropDownWindowWidth));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(MovieGridActivity.this, R.drawable.popup_window_border));
        return popupWindow;
    }


    /**
     * Turns a tapped sort row into a new sortOrder and reloads the grid from the first page.
     */
    class SortItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            animation.setDuration(10);
            view.startAnimation(animation);

            String selectedItem = ((TextView) view).getText().toString();
            ((TextView) view).setText(selectedItem + " clicked");

            checkFiltersEmpty();
            // Example: tapping "Sort Z-A" at index 3 sets "_Sort by Z to A", and loadContent
            // clears the grid and reruns the current mode. A position outside 0 to 5 changes
            // nothing and triggers no reload.
            switch (i) {
                case (0):sortOrder = "_Sort by Rating High"; loadContent();
                    break;
                case (1):sortOrder = "_Sort by Rating Low"; loadContent();
                    break;
                case (2):sortOrder = "_Sort by A to Z"; loadContent();
                    break;
                case (3):sortOrder = "_Sort by Z to A"; loadContent();
                    break;
                case (4):sortOrder = "_Sort by Latest"; loadContent();
                    break;
                case (5):sortOrder = "_Sort by Oldest"; loadContent();
                    break;
            }

            // The popup closes after the reload has been started. Results arrive later through the
            // mode's callback.
            sortPopup.dismiss();
        }
    }

    /**
     * Replaces the grid contents with the first page and records the paging state that
     * loadNextPage and the scroll listener read.
     */
    private void onFirstPageLoaded(boolean hasMore, int currentPage, int totalCount, ArrayList<Movie> items)
    {
        this.hasMore = hasMore;
        this.page = currentPage;
        adapter.clearItems();
        adapter.addItems(items);
    }

    /**
     * Appends a later page without clearing, keeping the tiles already shown.
     */
    private void onNextPageLoaded(boolean hasMore, int currentPage, int totalCount, ArrayList<Movie> items)
    {
        this.hasMore = hasMore;
        this.page = currentPage;
        adapter.addItems(items);
    }

    /**
     * Starts a fresh first-page load for the current mode. It clears the grid, hides the empty
     * state and shows the progress bar until a callback hides it again.
     */
    private void loadContent() {

        adapter.clearItems();
        btNoResult.setVisibility(View.GONE);
        tv_tvNoResultFound.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Default grid padding is 65dp at the top and 80dp at the bottom. The Movies type case
        // raises the top to 106dp; that is also the case that later shows lin_FiltersButtons.
        int topPadding =(int) DisplayUtils.dpToPx(65,  this);
        int bottomPadding = (int) DisplayUtils.dpToPx(80, this);

        switch (searchType) {

            case search_by_year:

                // The query must be an optional minus sign followed by decimal digits. Otherwise
                // no request is sent for this mode.
                if (isValidNumber(searchQuery, 10)) {

                    tvTitle.setText(type + " Released in " + searchQuery);

                    // The first page is always requested as page 0 here.
                    HerotalkiesSdk.getInstance().dataStore.searchByYear("", type, Integer.parseInt(searchQuery), null, 0, new Callbacks.SearchCallback() {
                        @Override
                        public void onSearchResults(ArrayList<Movie> items, ArrayList<String> genres, int year1, int year2, int currentPage, boolean hasMore) {
                            onFirstPageLoaded(hasMore, currentPage, year2, items);
                            progressBar.setVisibility(View.GONE);
                        }

                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                break;
            case search_by_role_id:

                // With no id given (0), the header and the request are both skipped.
                if (roleId != 0) {

                    String txttitle = this.roleName;

                    // Example: type "Movies" and roleName "X" give the header "Movies of X".
                    // Without a type the header is the role name alone.
                    if (type!=null)
                        txttitle = type + " of " + this.roleName;

                    tvTitle.setText(txttitle);

                    HerotalkiesSdk.getInstance().dataStore.searchByCastAndCrewId("", type, this.roleId, null, page, new Callbacks.SearchCallback() {
                        @Override
                        public void onSearchResults(ArrayList<Movie> items, ArrayList<String> genres, int totalCount, int itemCount, int currentPage, boolean hasMore) {
                            onFirstPageLoaded(hasMore, currentPage, itemCount, items);
                            progressBar.setVisibility(View.GONE);
                        }

                    }, new ErrorListener() {

                        @Override
                        public void onError(HerotalkiesError error) {
                            Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }

                break;
            case search_by_genre:
                // Example: query "Action" with type "Movies" gives the header "Action Movies".
                tvTitle.setText(searchQuery+" "+type);
                HerotalkiesSdk.getInstance().dataStore.searchByGenre(searchQuery, type, null, page, new Callbacks.SearchCallback() {
                    @Override
                    public void onSearchResults(ArrayList<Movie> items, ArrayList<String> genres, int totalCount, int itemCount, int currentPage, boolean hasMore) {
                        onFirstPageLoaded(hasMore, currentPage, itemCount, items);
                        progressBar.setVisibility(View.GONE);
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });

                break;

            case search_by_type:

                // Only the "Movies" type gets the filter button and the taller top padding. Other
                // types still load through the filtered search, just without the button.
                if (type.equals("Movies")) {
                    topPadding = (int) DisplayUtils.dpToPx(106, this);
                    setupFilterButton();
                }

                reloadWithFilters();
                break;

            case my_list:
                tvTitle.setText("My Lists");
                // fetchMyLists and fetchMainContentList hand back a Volley request instead of sending it.
                // The request only goes out once it is added to requestQueue below.
                Request request = HerotalkiesSdk.getInstance().dataStore.fetchMyLists(Film.class,  String.valueOf(page), new Callbacks.MyListsCallback() {

                    @Override
                    public void onMyLists(ArrayList<Movie> result, String response, String totalCount,
                                   String currentPage, boolean hasMore) {

                        progressBar.setVisibility(View.GONE);

                        // Defaults apply when a string is null or not numeric. Example:
                        // currentPage "3" with totalCount "abc" parses the page as 3, then the
                        // exception leaves totalHits at 0.
                        int pageNumber = 1;
                        int totalHits = 0;
                        try {
                            if (currentPage != null)
                                pageNumber = Integer.valueOf(currentPage);
                            if (totalCount != null)
                                totalHits = Integer.valueOf(totalCount);
                        } catch (NumberFormatException nfe) {

                        }

                        // An empty list shows the empty state instead. Its message and button
                        // label depend on login state, and the button's action comes from
                        // homeClickListener.
                        if (result.size() > 0) {
                            onFirstPageLoaded(hasMore, pageNumber, totalHits, result);
                        }
                        else {
                            if (HerotalkiesSdk.isLoggedIn()) {
                                tv_tvNoResultFound.setText(getResources().getString(R.string.no_movie_in_my_list));
                                btNoResult.setText("Browse");
                            }
                            else {
                                tv_tvNoResultFound.setText(getResources().getString(R.string.user_not_logged_in_error_message));
                                btNoResult.setText("Login / Sign up");
                            }
                            btNoResult.setVisibility(View.VISIBLE);
                            tv_tvNoResultFound.setVisibility(View.VISIBLE);

                        }

                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(HerotalkiesError error) {
                        // On error the generic message shows with no button, since the button's
                        // browse or login actions do not apply here.
                        tv_tvNoResultFound.setVisibility(View.VISIBLE);
                        tv_tvNoResultFound.setText(getResources().getString(R.string.error_string));
                        progressBar.setVisibility(View.GONE);
                        btNoResult.setVisibility(View.GONE);
                    }
                });

                if (request != null) HerotalkiesSdk.getInstance().requestQueue.add(request);

                break;

            case search_by_layout:

                tvTitle.setText(title);

                // A layout target returns a single list. onLiveContent is ignored, so channel and
                // programme results never reach the grid.
                Request request1 = HerotalkiesSdk.getInstance().dataStore.fetchMainContentList(Movie.class, target, new Callbacks.ContentListCallback() {
                    @Override
                    public void onLiveContent(String path, ArrayList<Channel> channels, ArrayList<Programme> programmes, boolean isChannels) {

                    }

                    @Override
                    public void onContent(String path, ArrayList<Movie> items, Movie2 subContent, ArrayList<Playlist> playlists, boolean isSubContent, boolean isPlaylist) {
                        // hasMore is passed as false, so the scroll listener never asks for a
                        // second page in this mode.
                        onFirstPageLoaded(false, 0, items.size(), items);
                        progressBar.setVisibility(View.GONE);
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(HerotalkiesError error) {
                        Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });

                if (request1 != null) HerotalkiesSdk.getInstance().requestQueue.add(request1);
                break;

            default:
                Logger.log("Should not be here in this switch statement");
                break;

        }


        // When DisplayUtils.hasScreenOverflow reports false, the bottom padding drops from 80dp to
        // 50dp.
        if (!DisplayUtils.hasScreenOverflow(this)) {
            bottomPadding = (int) DisplayUtils.dpToPx(50, this);
        }
        // Padding is applied right after the request is sent, without waiting for its reply.
        recyclerView.setPadding(0, topPadding, 0, bottomPadding);
    }

    /**
     * Appends the next page for the current mode. loadingMore is raised first so the scroll
     * listener cannot start a second request. Each reply or error clears it, and layout mode falls
     * through to default because it never reports more pages.
     */
    public void loadNextPage() {
        loadingMore = true;

        switch (searchType) {

            case search_by_year:

                if (isValidNumber(searchQuery, 10)) {
                    HerotalkiesSdk.getInstance().dataStore.searchByYear("", type, Integer.parseInt(searchQuery), null, page, new Callbacks.SearchCallback() {


                        @Override
                        public void onSearchResults(ArrayList<Movie> items, ArrayList<String> genres, int year1, int year2, int currentPage, boolean hasMore) {
                            loadingMore = false;
                            onNextPageLoaded(hasMore, currentPage, year2, items);
                        }

                    }, new ErrorListener() {

                        @Override
                        public void onError(HerotalkiesError error) {
                            loadingMore = false;
                            Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }

                break;

            case search_by_genre:

                HerotalkiesSdk.getInstance().dataStore.searchByGenre(searchQuery, type, null, page, new Callbacks.SearchCallback() {


                    @Override
                    public void onSearchResults(ArrayList<Movie> items, ArrayList<String> genres, int totalCount, int itemCount, int currentPage, boolean hasMore) {
                        loadingMore = false;
                        onNextPageLoaded(hasMore, currentPage, itemCount, items);
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(HerotalkiesError error) {
                        loadingMore = false;
                        Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                    }
                });

                break;
            case search_by_role_id:

                if (roleId != 0) {

                    HerotalkiesSdk.getInstance().dataStore.searchByCastAndCrewId("", type, roleId, null, page, new Callbacks.SearchCallback() {
                        @Override
                        public void onSearchResults(ArrayList<Movie> items, ArrayList<String> genres, int totalCount, int itemCount, int currentPage, boolean hasMore) {
                            loadingMore = false;
                            onNextPageLoaded(hasMore, currentPage, itemCount, items);

                        }

                    }, new ErrorListener() {

                        @Override
                        public void onError(HerotalkiesError error) {
                            loadingMore = false;
                            Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;

            case my_list:

                Request request = HerotalkiesSdk.getInstance().dataStore.fetchMyLists(Film.class,  String.valueOf(page), new Callbacks.MyListsCallback() {

                    @Override
                    public void onMyLists(ArrayList<Movie> result, String response, String totalCount,
                                   String currentPage, boolean hasMore) {

                        int pageNumber = 1;
                        int totalHits = 0;
                        try {
                            if (currentPage != null)
                                pageNumber = Integer.valueOf(currentPage);
                            if (totalCount != null)
                                totalHits = Integer.valueOf(totalCount);

                        } catch (NumberFormatException nfe) {

                        }

                        onNextPageLoaded(hasMore, pageNumber, totalHits, result);
                        loadingMore = false;
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(HerotalkiesError error) {
                        loadingMore = false;
                    }
                });

                if (request != null) HerotalkiesSdk.getInstance().requestQueue.add(request);
                break;

            case search_by_type:
                // Captures the generation before sending. If the filters change while this request
                // is in flight, both callbacks below see a different filterGeneration and do
                // nothing.
                final int generation = filterGeneration;
                HerotalkiesSdk.getInstance().dataStore.searchWithAppliedFilters(null, type, hdOnly, ccOnly, surroundOnly, sortOrder, searchText, genres, years, actors, page, new Callbacks.FilteredSearchCallback() {


                    @Override
                    public void onGenreFacets(ArrayList<String> genres) {
                    }

                    @Override
                    public void onFilteredResults(ArrayList<Movie> items, ArrayList<String> genres, int totalCount, int itemCount, int currentPage, boolean hasMore) {
                        // reloadWithFilters has already cleared loadingMore for the new
                        // generation, so a stale reply must not touch it or append old tiles.
                        if (generation != filterGeneration) return;
                        loadingMore = false;
                        onNextPageLoaded(hasMore, currentPage, itemCount, items);
                    }

                }, new ErrorListener() {

                    @Override
                    public void onError(HerotalkiesError error) {
                        if (generation != filterGeneration) return;
                        loadingMore = false;
                    }
                });
                break;

            default:
                break;

        }

    }

    /**
     * Restarts the filtered search from page 0 with every current filter and the sort order. The
     * order of steps matters: paging state is reset and filterGeneration raised before the
     * request, so in-flight next-page replies are recognised as stale.
     */
    private void reloadWithFilters() {
        SearchHome.setVisibility(View.VISIBLE);
        ivSort.setVisibility(View.VISIBLE);
        page = 0;
        hasMore = false;
        filterGeneration++;
        loadingMore = false;
        tvTitle.setText(type);
        HerotalkiesSdk.getInstance().dataStore.searchWithAppliedFilters(null, type, hdOnly, ccOnly, surroundOnly, sortOrder, searchText, genres, years, actors, 0, new Callbacks.FilteredSearchCallback() {

            @Override
            public void onGenreFacets(ArrayList<String> genreNames) {
                // A null facet list keeps the previous genreList, which is what the filter screen
                // receives next time.
                if (genreNames != null) {
                    genreList = genreNames;
                }
            }

            @Override
            public void onFilteredResults(ArrayList<Movie> items, ArrayList<String> genres, int totalCount, int itemCount, int currentPage, boolean hasMore) {
                progressBar.setVisibility(View.GONE);
                // The filter chips row and the floating filter button are shown only for the
                // Movies type, and only after a successful first page.
                if (type.equals("Movies")) {
                    lin_FiltersButtons.setVisibility(View.VISIBLE);
                    checkFiltersEmpty();
                    if (!fabFilters.isShown()) {
                        fabFilters.show();
                    }
                }
                onFirstPageLoaded(hasMore, currentPage, itemCount, items);
            }

        }, new ErrorListener() {

            @Override
            public void onError(HerotalkiesError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), error.getDefaultMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Places the floating filter button above the navigation bar: a 16dp top margin, a right
     * margin of 16dp plus 7dp, and a bottom margin of 16dp plus the navigation bar height. It also
     * wires the button's tap.
     */
    private void setupFilterButton() {
        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        int navBarHeight = DisplayUtils.getNavigationBarHeight(this);
        int margin = (int) DisplayUtils.dpToPx(16, this);
        int offset = (int) DisplayUtils.dpToPx(7, this);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fabFilters.getLayoutParams();
        params.setMargins(0, margin, margin + offset, margin + navBarHeight);
        fabFilters.setLayoutParams(params);
        fabFilters.setClickable(true);
        fabFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] arr = new int [2];
                // On Lollipop and later a circular reveal grows from the button's screen position,
                // and the filter screen opens as the animation starts. Older versions open the
                // filter screen at once, with arr left as {0, 0}.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    pendingReveal = true;
                    fabFilters.getLocationOnScreen(arr);
                    // The end radius is the larger side of the reveal view. Example: a 1080 by
                    // 1920 view reaches radius 1920.
                    int maxRadius = Math.max(circularRevealView.getWidth(), circularRevealView.getHeight());
                    Animator animator = ViewAnimationUtils.createCircularReveal(circularRevealView, arr[0], arr[1], 0, maxRadius);
                    animator.setDuration(300);
                    circularRevealView.setVisibility(View.VISIBLE);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            IntentHelper.openFilters(MovieGridActivity.this, filterRequestCode, genreList, actorList, selectedGenrePositions, selectedYearPositions, selectedActorPositions, arr );
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                } else {
                    IntentHelper.openFilters(MovieGridActivity.this, filterRequestCode, genreList, actorList, selectedGenrePositions, selectedYearPositions, selectedActorPositions, arr );
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Last selections and option lists are handed to the filter screen so it reopens with the
     * previous choices. They are refreshed from each RESULT_OK and cleared by reset_filters.
     */
    boolean[] selectedGenrePositions;
    boolean[] selectedYearPositions;
    boolean[] selectedActorPositions;
    ArrayList<CastMember> actorList;
    ArrayList<String> genreList;


    /**
     * The reveal view is hidden on every resume. The reverse reveal plays only when pendingReveal
     * shows that the forward reveal opened the filter screen.
     */
    @Override
    protected void onResume() {

        super.onResume();
        circularRevealView.setVisibility(View.INVISIBLE);
        if (pendingReveal) {
            // Replaces the default activity transition with none, so the shrinking reveal is the
            // only return animation.
            overridePendingTransition(0, 0);
            pendingReveal = false;

            int[] arr = new int[2];
            fabFilters.getLocationOnScreen(arr);
            int maxRadius = Math.max(circularRevealView.getWidth(), circularRevealView.getHeight());
            // Runs the reveal backwards, from maxRadius down to 0, centred on the button's current
            // screen position. onAnimationEnd hides the view again.
            Animator animator = ViewAnimationUtils.createCircularReveal(circularRevealView, arr[0], arr[1], maxRadius, 0);
            animator.setDuration(300);
            circularRevealView.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    circularRevealView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A reply carries both the chosen filter values and the full option lists with their
        // selected positions. All are stored before reloadWithFilters, because the reload reads
        // genres, years and actors.
        if (requestCode == this.filterRequestCode) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                genres = intent.getStringArrayListExtra("genres_array_selected");
                years = intent.getIntegerArrayListExtra("years_array_selected");

                actors = intent.getParcelableArrayListExtra("actors_array_selected");

                genreList = intent.getStringArrayListExtra("genres_array");

                actorList = intent.getParcelableArrayListExtra("actors_array");
                selectedGenrePositions = intent.getBooleanArrayExtra("selected_genres_positions");
                selectedYearPositions = intent.getBooleanArrayExtra("selected_years_positions");
                selectedActorPositions = intent.getBooleanArrayExtra("selected_actors_positions");
                progressBar.setVisibility(View.VISIBLE);
                reloadWithFilters();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "No filters applied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each chip flips its flag, updates its look, then reloads page 0 with the new filter set.
     * cc_only_clicked and fivepointone_only_clicked follow the same steps.
     */
    public void hd_only_clicked(View view) {
        hdOnly = !hdOnly;
        setFilterChipState(txtHDFilter, hdOnly);
        reloadWithFilters();
    }

    public void cc_only_clicked(View view) {
        ccOnly = !ccOnly;
        setFilterChipState(txtCCFilter, ccOnly);
        reloadWithFilters();
    }

    public void fivepointone_only_clicked(View view) {
        surroundOnly = !surroundOnly;
        setFilterChipState(txtSoundFilter, surroundOnly);
        reloadWithFilters();

    }

    /**
     * Resets only when some filter or the sort differs from its default, so a tap with nothing set
     * sends no request. It clears the chips, the sort, the selections and the lists passed to the
     * filter screen, then reloads.
     */
    public void reset_filters(View view) {
        if (hdOnly || ccOnly || surroundOnly || (genres != null && genres.size() > 0) ||
                (years != null && years.size() > 0) ||
                (actors != null && actors.size() > 0) ||
                !sortOrder.equals("_Sort by Latest")) {

            hdOnly = false;
            ccOnly = false;
            surroundOnly = false;

            setFilterChipState(txtHDFilter, false);
            setFilterChipState(txtCCFilter, false);
            setFilterChipState(txtSoundFilter, false);

            sortOrder = "_Sort by Latest";
            genres = null;
            years = null;
            actors = null;
            genreList = null;
            actorList = null;
            selectedGenrePositions = null;
            selectedYearPositions = null;
            selectedActorPositions = null;

            searchText = null;
            reloadWithFilters();
        }
    }

    /**
     * The selected state drives the chip's drawable state. The text is white when on and the
     * browse_filter_not_selected colour when off.
     */
    public void setFilterChipState(TextView textView, boolean state) {
        textView.setSelected(state);
        if (state) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(ContextCompat.getColor(this, R.color.browse_filter_not_selected));
        }
        checkFiltersEmpty();
    }

    private void checkFiltersEmpty() {
        if (!hdOnly && !ccOnly && !surroundOnly && (genres == null || genres.size() <= 0) &&
                (years == null || years.size() <= 0) && (actors == null || actors.size() <= 0) &&
                !sortOrder.equals("_Sort by Latest")) {
        }
    }

    /**
     * Returns true for a non-empty string that has an optional leading minus followed only by
     * digits valid in the radix. Examples at radix 10: "2019" and "-5" are true, while "-" and
     * "20a1" are false; at radix 16, "20a1" is true.
     */
    public boolean isValidNumber(String number, int radix) {
        if (number.isEmpty()) {
            return false;
        }
        for (int i = 0; i < number.length(); i++) {
            // A minus sign is accepted only at index 0 and only when more characters follow it.
            if (i == 0 && number.charAt(i) == '-') {
                if (number.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }
            if (Character.digit(number.charAt(i),radix) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Plays the reverse slide, mirroring the slide-in set in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Back action for a view in the layout. It closes the screen with the same reverse slide as
     * the system back key.
     */
    public void back_pressed(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
