/*
 * Runs a search screen that reruns the search on every change to the text field, either across all
 * categories at once or inside one chosen category. The category list comes from the data store,
 * first from its cached copy and then from a network request. setCategories inserts the cast
 * category into that list and builds the spinner labels. spinnerPosition 0 selects the rows view,
 * where RowsSection builds one horizontal row per category and searches each of them in parallel.
 * Any other position selects categoryList.get(spinnerPosition - 1), which GridSection shows as a
 * paged grid. Both sections share the fragment's progress bar, empty-results text, keyboard flag
 * and category list.
 */
package com.bravinex.herotalkies.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.PageInfo;
import base.com.bravinex.herotalkies.model.Playlist;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.GridTileAdapter;
import com.bravinex.herotalkies.adapters.PlaylistAdapter2;
import com.bravinex.herotalkies.adapters.RoleAdapter2;
import com.bravinex.herotalkies.adapters.SearchSongsAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.EndlessScrollListener;
import com.bravinex.herotalkies.component.MenuAdapterFactory;

import java.util.ArrayList;
import java.util.List;

import common.logging.Logger;

/**
 * Acts as the click listener for the back arrow, the spinner label and the spinner arrow; onClick
 * tells them apart by view id.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance shares it. It starts at 200 and is overwritten in each
     * onCreateView with the value from DisplayUtils, then used as the bottom padding of the rows
     * container.
     */
    public static int bottomBarHeight = 200;
    // Position at which the "Cast and Crew" category is inserted into the category list
    public static int castCrewIndex = 1;
    public EditText searchEditText;
    /**
     * setMenuVisibility can be called before the view exists, so it only touches views once this
     * is true. It is set right after the views are bound.
     */
    boolean viewCreated = false;
    @BindView(R.id.ivSpinnerDownArrow)
    ImageView ivSpinnerDownArrow;
    @BindView(R.id.tvNoResults)
    TextView tvNoResults;
    @BindView(R.id.ivArrowBack)
    ImageView ivArrowBack;
    @BindView(R.id.searchProgress)
    ProgressBar searchProgress;
    @BindView(R.id.rlWhenPressed)
    RelativeLayout rlWhenPressed;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.toolbar_search)
    Toolbar toolbar_search;
    @BindView(R.id.cl_search_fragment)
    CoordinatorLayout cl_search_fragment;
    InputMethodManager inputMethodManager;
    public View rootView;
    /**
     * Found in the activity's layout, not in the fragment's view. Its text is the selected
     * category label, which setCategories and onSaveInstanceState read back.
     */
    TextView tvSpinner;
    /**
     * The grid handles a single category and the rows section handles "All Content".
     * updateResultsVisibility decides which of their containers is visible.
     */
    GridSection gridSection;
    RowsSection rowsSection;
    LinearLayout gridContainer;
    public LinearLayout rowsContainer;
    /**
     * Both icons are built once per view. updateBackIcon picks between them depending on
     * fromOtherActivity.
     */
    Drawable backDrawable;
    Drawable searchDrawable;
    /**
     * Every text change resets this to false. Result callbacks set it back to true one second
     * after a non-empty result arrives, and only then do the scroll and touch handlers hide the
     * keyboard.
     */
    public boolean canHideKeyboard = false;
    /**
     * 0 means "All Content" (rows). A value n greater than 0 means the grid for categoryList.get(n
     * - 1), because spinnerItems has one extra leading entry.
     */
    public int spinnerPosition = 0;
    PopupWindow spinnerPopup;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * When set, the spinner is hidden and the playlist is handed to the song adapter that the grid
     * creates for sub-content categories.
     */
    Playlist playlist;
    /**
     * Decides whether the back arrow finishes the activity or only clears the search text, and
     * which icon it shows.
     */
    public boolean fromOtherActivity = false;
    /**
     * Stays null until setCategories runs. enableSpinner checks for that, and the spinner views
     * stay disabled until then, so the popup is built only after the list exists.
     */
    public List<String> spinnerItems;
    /**
     * Inserted into categoryList at castCrewIndex. It is also the category put into the PageInfo
     * of cast results in the rows search, so findRow matches it by its section text "Cast and
     * Crew".
     */
    Category castCrewCategory = new Category("", "Cast and Crew", 0, 0, "Person", "");
    /**
     * Only used as the PageInfo category for playlist row results. A row receives them only if
     * categoryList holds a category whose section text is "Playlists".
     */
    Category playlistsCategory = new Category("", "Playlists", 0, 0, "Playlist", "");
    // Number of row searches that have not finished yet
    public int pendingRequests = 0;
    /**
     * Empty until setCategories replaces it. search and RowsSection.setQuery do nothing while it
     * is empty.
     */
    private ArrayList<Category> categoryList = new ArrayList<>();
    /**
     * Each rows search appends one request per category. The next rows search walks the whole list
     * and cancels what it finds.
     */
    private ArrayList<com.algolia.search.saas.Request> searchRequests = new ArrayList<>();
    /**
     * Summed over the callbacks of the current rows search and reset to 0 when a new one starts.
     * onRowFinished reads it to decide whether to show the empty-results text.
     */
    private int totalHits = 0;
    /**
     * Keeps setMenuVisibility from starting a second category request while one is still running.
     */
    private boolean loadingCategories = false;

    /**
     * Null name, start query and playlist are left out of the bundle. onViewCreated then falls
     * back through its containsKey checks to the label "All Content", no initial text and no
     * playlist.
     */
    public static SearchFragment newInstance(int spinnerPosition, String name, boolean fromOtherActivity, String startQuery, Playlist playlist) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromOtherActivity", fromOtherActivity);
        args.putInt("spinnerPosition", spinnerPosition);
        if (name != null)
            args.putString("spinnerName", name);
        if (startQuery != null)
            args.putString("start_query", startQuery);
        if (playlist != null)
            args.putParcelable("MY_PLAYLIST", playlist);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Showing uses toggleSoftInput with SHOW_FORCED. Hiding needs the search field's window token,
     * so it only works after onViewCreated has assigned searchEditText.
     */
    public void toggleKeyboard(boolean showIt) {
        if (showIt) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, so it is ready before any view callback calls toggleKeyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromOtherActivity", fromOtherActivity);
        outState.putInt("spinnerPosition", spinnerPosition);
        outState.putString("spinnerName", tvSpinner.getText().toString());
        if (playlist != null)
            outState.putParcelable("MY_PLAYLIST", playlist);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // A tap on the grid container hides the keyboard only while it has no child views, meaning
        // no grid has been set up yet.
        rootView.findViewById(R.id.lLSearchFragment).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gridContainer.getChildCount() == 0) {
                            toggleKeyboard(false);
                        }
                    }
                }
        );
        // Same rule for the rows container: the keyboard is hidden only while no rows have been
        // built.
        rootView.findViewById(R.id.lLSearchFragmentWithScroll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rowsContainer.getChildCount() == 0) {
                            toggleKeyboard(false);
                        }
                    }
                }
        );
        // Recomputed on every view creation and written to the shared static field before
        // onViewCreated uses it for padding.
        bottomBarHeight = DisplayUtils.getBottomBarHeight(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        // Must run before any bound view is used below. viewCreated then allows setMenuVisibility
        // to work on the views.
        ButterKnife.bind(this, view);
        viewCreated = true;
        // Arguments override the field defaults. A missing key leaves false, 0 or null in place.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("fromOtherActivity")) {
                fromOtherActivity = args.getBoolean("fromOtherActivity");
            }
            if (args.containsKey("spinnerPosition")) {
                spinnerPosition = args.getInt("spinnerPosition");
            }
            if (args.containsKey("MY_PLAYLIST")) {
                playlist = args.getParcelable("MY_PLAYLIST");
            }
        }
        toolbar_search.setTitle("Search");
        backDrawable = new IconicsDrawable(getActivity()).icon(GoogleMaterial.Icon.gmd_arrow_back).color(Color.parseColor("#ffffff"));
        searchDrawable = new IconicsDrawable(getActivity()).icon(GoogleMaterial.Icon.gmd_search).color(Color.parseColor("#ffffff"));
        searchEditText = (EditText) view.findViewById(R.id.etSearchText);
        tvSpinner = (TextView) getActivity().findViewById(R.id.tvSpinner);
        // setCategories later selects the spinner entry whose text equals this label. So a name
        // passed to newInstance chooses the starting category, and an unknown name falls back to
        // entry 0.
        if (args != null && args.containsKey("spinnerName")) {
            tvSpinner.setText(args.getString("spinnerName"));
        } else {
            tvSpinner.setText("All Content");
        }
        tvSpinner.setOnClickListener(this);

        gridContainer = (LinearLayout) view.findViewById(R.id.lLSearchFragment);
        rowsContainer = (LinearLayout) view.findViewById(R.id.lLSearchFragmentWithScroll);
        // Keeps the existing left, top and right padding and replaces only the bottom with
        // bottomBarHeight.
        rowsContainer.setPadding(rowsContainer.getPaddingLeft(), rowsContainer.getPaddingTop(), rowsContainer.getPaddingRight(), bottomBarHeight);
        gridSection = new GridSection(getActivity(), gridContainer, searchProgress, tvNoResults);
        rowsSection = new RowsSection(getActivity(), rowsContainer, searchProgress, tvNoResults);

        // Kept in a field so onDestroyView can remove the same instance from the scroll view's
        // observer.
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (!searchEditText.getText().toString().equals("") && canHideKeyboard) {
                    toggleKeyboard(false);
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        // Returns false so the touch still reaches the grid's children after the keyboard check.
        gridContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!searchEditText.getText().toString().equals("")) {
                    if (canHideKeyboard) {
                        toggleKeyboard(false);
                    }
                }
                return false;
            }
        });
        // Both spinner views start disabled. enableSpinner turns them on once spinnerItems has
        // been built.
        ivSpinnerDownArrow.setEnabled(false);
        tvSpinner.setEnabled(false);

        // Always requests fresh categories, even when the cached list below is applied first. Each
        // result goes through setCategories.
        loadCategories();
        ivArrowBack.setOnClickListener(this);
        ivSpinnerDownArrow.setOnClickListener(this);
        // In a playlist context the spinner is hidden, so the category chosen from the arguments
        // cannot be changed.
        if (playlist != null) {
            tvSpinner.setVisibility(View.INVISIBLE);
            ivSpinnerDownArrow.setVisibility(View.INVISIBLE);
        } else {
            tvSpinner.setVisibility(View.VISIBLE);
            ivSpinnerDownArrow.setVisibility(View.VISIBLE);
        }
        updateBackIcon();
        EditText editText = (EditText) getActivity().findViewById(R.id.etSearchText);
        // Every keystroke, and every setText on the field, clears canHideKeyboard and reruns
        // search with the whole current text. Setting the text to "" therefore also triggers a
        // search.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                canHideKeyboard = false;
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Cached categories are applied at once, so searching works before the network request
        // answers. An empty or null cache is skipped.
        ArrayList<Category> categories = HerotalkiesSdk.getInstance().dataStore.getSearchCategories();
        if (categories != null && categories.size() > 0)
            setCategories(HerotalkiesSdk.getInstance().dataStore.getSearchCategories());
        // The start query goes into the field only on first creation. After a restore,
        // savedInstanceState is non-null and the query is skipped. setCategories searches it again
        // in the named category once the categories are there.
        if (savedInstanceState == null && args != null && args.containsKey("start_query")) {
            searchEditText.setText(args.getString("start_query"));
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away. Nulling the field makes a repeated call skip the
        // removal.
        if (scrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The keyboard is hidden whenever the fragment pauses, whatever the search state.
        toggleKeyboard(false);
        super.onPause();
    }

    private void search(String q) {
        // Switches which container is visible before routing the query.
        updateResultsVisibility();
        // Grid mode maps the spinner index to a category. For example, spinnerPosition 2 reads
        // categoryList.get(1), which is the cast category while castCrewIndex is 1. Without
        // categories nothing is searched.
        if (spinnerPosition > 0) {
            if (categoryList != null && categoryList.size() > 0) {
                int index = spinnerPosition - 1;
                gridSection.showResults(categoryList.get(index), q);
            }
        } else {
            // Rows mode goes through setQuery, which skips text that equals the last rows query.
            rowsSection.setQuery(q);
        }
    }

    /**
     * The empty-results text is hidden in both modes. Only a result callback shows it again.
     */
    private void updateResultsVisibility() {
        if (spinnerPosition > 0) {
            rowsContainer.setVisibility(View.GONE);
            tvNoResults.setVisibility(View.GONE);
            gridContainer.setVisibility(View.VISIBLE);
        } else {
            rowsContainer.setVisibility(View.VISIBLE);
            tvNoResults.setVisibility(View.GONE);
            gridContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard is hidden first, and the popup is rebuilt from the current spinnerItems on each
     * click. It is dropped 10 dp below the arrow view.
     */
    public void spinner_clicked() {
        toggleKeyboard(false);
        spinnerPopup = createSpinnerPopup();
        int yOffset = (int) DisplayUtils.dpToPx(10.0F, getActivity());
        PopupWindowCompat.showAsDropDown(spinnerPopup, ivSpinnerDownArrow, 0, yOffset, 5);
    }

    /**
     * Returns null when the fragment has no activity. The list entries are copied into an array
     * for MenuAdapterFactory, and a tap on an entry is handled by SpinnerItemListener.
     */
    public PopupWindow createSpinnerPopup() {
        PopupWindow popup = null;
        if (getActivity() != null) {
            popup = new PopupWindow(getActivity());
            ListView sortListView = new ListView(getActivity());
            String[] items = new String[spinnerItems.size()];
            for (int i = 0; i < spinnerItems.size(); i++) {
                items[i] = spinnerItems.get(i);
            }

            sortListView.setAdapter(new MenuAdapterFactory().createMenuAdapter(items, getActivity()));
            sortListView.setDividerHeight(2);
            sortListView.setOnItemClickListener(new SpinnerItemListener());
            // Focusable so the popup's list receives input. Its width comes from an integer
            // resource and its height wraps the list.
            popup.setFocusable(true);
            popup.setWidth(getResources().getInteger(R.integer.DropDownWindowWidth));
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setContentView(sortListView);
            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_border));
        }
        return popup;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible && viewCreated) {
            enableSpinner();
            updateBackIcon();
            if (categoryList.size() == 0 && !loadingCategories) {
                loadCategories();
            }

            if (searchEditText.requestFocus()) {
                toggleKeyboard(true);
            }
        } else {
            if (viewCreated) {
                gridSection.clearResults();
                rowsSection.resetRows();
                searchEditText.setText("");
                toggleKeyboard(false);
            }
        }
    }

    /**
     * The arrow view is shown in both cases. Only its icon depends on fromOtherActivity.
     */
    private void updateBackIcon() {
        if (fromOtherActivity) {
            ivArrowBack.setImageDrawable(backDrawable);
            ivArrowBack.setVisibility(View.VISIBLE);
        } else {
            ivArrowBack.setImageDrawable(searchDrawable);
            ivArrowBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until spinnerItems exists, so the spinner cannot open an empty popup.
     */
    private void enableSpinner() {
        if (spinnerItems != null) {
            ivSpinnerDownArrow.setEnabled(true);
            tvSpinner.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivArrowBack:
                if (fromOtherActivity) {
                    getActivity().finish();
                } else {
                    searchEditText.setText("");
                }
                break;
            case R.id.tvSpinner:
                spinner_clicked();
                break;
            case R.id.ivSpinnerDownArrow:
                spinner_clicked();
                break;
        }
    }

    /**
     * The tapped position is used directly as an index into spinnerItems and as the new
     * spinnerPosition, so the popup must list entries in spinnerItems order.
     */
    class SpinnerItemListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Animation animainy;
            animainy = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            // A 10 ms fade-in on the tapped entry.
            animainy.setDuration(10);
            view.startAnimation(animainy);
            tvSpinner.setText(spinnerItems.get(position));

            Log.i("Selected item : ", spinnerItems.get(position));
            spinnerPosition = position;
            if (!searchEditText.getText().toString().equals("")) {
                toggleKeyboard(false);
            }
            // Both sections are cleared before switching. Setting lastQuery to null makes the next
            // rows search run even if the text has not changed.
            gridSection.clearResults();
            rowsSection.resetRows();
            rowsSection.lastQuery = null;

            // The search runs 500 ms later with whatever text the field holds then. The popup is
            // dismissed right away, before that search.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    search(searchEditText.getText().toString());
                }
            }, 500);
            spinnerPopup.dismiss();
        }
    }

    /**
     * The cast category is inserted into the list passed in, which then becomes categoryList
     * itself. That list must hold at least castCrewIndex entries, otherwise ArrayList.add throws
     * IndexOutOfBoundsException. spinnerItems is "All Content" followed by each section in
     * categoryList order, which is what the spinnerPosition - 1 lookup in search relies on. The
     * category that the label names is then selected and the field's text searched in it.
     */
    private void setCategories(ArrayList<Category> categories) {
        categoryList = categories;
        categoryList.add(castCrewIndex, castCrewCategory);

        spinnerItems = new ArrayList<String>();
        spinnerItems.add("All Content");
        for (int i = 0; i < categoryList.size(); i++) {
            Category category = categoryList.get(i);
            spinnerItems.add(category.getSection());
        }
        enableSpinner();
        selectCategory(new Category("", tvSpinner.getText().toString(), 0, 0, "", ""));
    }

    /**
     * The flag is cleared on both success and error. Only success calls setCategories, and an
     * error leaves the category list as it was.
     */
    private void loadCategories() {
        loadingCategories = true;
        Request categoriesRequest = HerotalkiesSdk.getInstance().dataStore.getSearchCategories(new Callbacks.BrowseListCallback() {
            @Override
            public void onBrowseList(ArrayList<Category> results) {
                setCategories(results);
                loadingCategories = false;
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                loadingCategories = false;
            }
        });
        // The request runs only once it is added to the SDK's Volley queue.
        HerotalkiesSdk.getInstance().requestQueue.add(categoriesRequest);
    }

    // Selects the spinner entry matching the category (or "All Content") and repeats the search
    private void selectCategory(Category category) {
        // Matches by section text against spinnerItems, so index i refers to categoryList.get(i -
        // 1). For example, "Cast and Crew" sits at spinnerItems index 2 because categoryList holds
        // it at index 1.
        int index = -1;
        for (int i = 0; i < spinnerItems.size(); i++) {
            if (category.getSection().equals(spinnerItems.get(i))) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            index = 0;
        }
        tvSpinner.setText(spinnerItems.get(index));
        Log.i("Selected item : ", spinnerItems.get(index));
        spinnerPosition = index;
        if (!searchEditText.getText().toString().equals("")) {
            toggleKeyboard(false);
        }

        // Unlike the popup listener, this clears neither section and does not reset lastQuery. In
        // rows mode with unchanged text, setQuery therefore skips the delayed search.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                search(searchEditText.getText().toString());
            }
        }, 500);
    }

    /**
     * Shows one category as a paged grid inside gridContainer. searchGrid fetches page 0 into
     * searchRequest, and the endless scroll listener fetches later pages into pageRequest through
     * loadNextPage. Which adapter is used follows the category's kind, checked in the same order
     * everywhere: cast or person, playlists, sub-content, then plain content.
     */
    private class GridSection {
        private final Context context;
        private final LinearLayout container;
        private final ProgressBar progressBar;
        private final TextView emptyView;
        private RecyclerView resultsView;
        private GridLayoutManager gridLayoutManager;
        private SearchSongsAdapter playlistAdapter = null;
        private GridTileAdapter contentAdapter = null;
        private RoleAdapter2 castCrewAdapter = null;
        private PlaylistAdapter2 subcontentAdapter = null;
        private Category category = null;
        private String query;
        /**
         * The page passed to the next loadNextPage. Each result callback overwrites it with the
         * value it reports.
         */
        private int nextPage = 0;
        /**
         * True while a page request is in flight. The scroll listener uses it to avoid overlapping
         * page loads.
         */
        private boolean isLoading;
        private boolean hasMore = false;
        private com.algolia.search.saas.Request pageRequest = null;
        com.algolia.search.saas.Request searchRequest = null;

        public GridSection(Context context, LinearLayout container, ProgressBar progressBar, TextView emptyView) {
            this.context = context;
            this.container = container;
            this.progressBar = progressBar;
            this.emptyView = emptyView;
        }

        public void showResults(Category category, String query) {
            // The grid is rebuilt only when the section text differs from the current one. The
            // same category keeps its adapters and just reruns the search. The first call, when
            // category is still null, always builds the grid.
            if (this.category == null || !this.category.getSection().equals(category.getSection())) {
                setupGrid(category);
            }
            this.category = category;
            searchGrid(query);
        }

        private void setupGrid(Category category) {
            // Paging is reset and the old grid view removed. A page request still in flight is
            // cancelled so its results cannot reach the new adapters.
            nextPage = 0;
            hasMore = false;

            gridContainer.removeAllViews();
            contentAdapter = null;
            playlistAdapter = null;
            castCrewAdapter = null;
            this.category = category;
            if (isLoading) {
                if (pageRequest != null) {
                    pageRequest.cancel();
                    pageRequest = null;
                }
                isLoading = false;
            }

            // Inflated against container but added to gridContainer. The constructor receives the
            // same layout for both.
            View gridView = LayoutInflater.from(context).inflate(R.layout.search_recycler_for_grid, container, false);
            resultsView = (RecyclerView) gridView.findViewById(R.id.rvTilesList);
            resultsView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // Cast and plain content use the GridSize column count. Playlists and sub-content use
            // SubcontentGridSize.
            if (category.isCastOrPerson()) {
                gridLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.GridSize));
                resultsView.setLayoutManager(gridLayoutManager);
                castCrewAdapter = new RoleAdapter2(context, true);
                resultsView.setAdapter(castCrewAdapter);
            } else if (category.isPlaylists()) {
                gridLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.SubcontentGridSize));
                resultsView.setLayoutManager(gridLayoutManager);
                subcontentAdapter = new PlaylistAdapter2(getActivity(), new PlaylistAdapter2.OnPlaylistClickListener() {
                    @Override
                    public void onPlaylistClick(Playlist playlist) {
                        IntentHelper.openPlaylistDetailForResult(getActivity(), playlist, true, 1);
                    }
                }, false, true);
                resultsView.setAdapter(subcontentAdapter);
            } else if (category.isSubContent()) {
                gridLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.SubcontentGridSize));
                resultsView.setLayoutManager(gridLayoutManager);
                playlistAdapter = new SearchSongsAdapter((BaseActivity) getActivity(), true);
                // The song adapter gets the fragment's playlist, which is null unless one was
                // passed in the arguments.
                playlistAdapter.playlist = playlist;
                resultsView.setAdapter(playlistAdapter);
            } else {
                gridLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.GridSize));
                resultsView.setLayoutManager(gridLayoutManager);
                contentAdapter = new GridTileAdapter(context, true);
                resultsView.setAdapter(contentAdapter);
            }
            // onLoadMore loads the next page only when the last response reported more and no page
            // request is running.
            resultsView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (hasMore && !isLoading) {
                        loadNextPage();
                    }
                }
            });

            gridContainer.addView(gridView);
        }

        private void loadNextPage() {
            // Uses the query stored by the last non-blank searchGrid. On error only isLoading is
            // cleared, so the next scroll asks for the same page again.
            isLoading = true;
            if (category.isCastOrPerson()) {
                pageRequest = HerotalkiesSdk.getInstance().dataStore.searchCastAndCrew(query, nextPage, new Callbacks.CastSearchCallback() {
                    @Override
                    public void onCastResults(ArrayList<CastMember> results, int limit, int total, int page, boolean more) {
                        hasMore = more;
                        nextPage = page;
                        if (results != null) {
                            castCrewAdapter.addRoles(results);
                        }
                        isLoading = false;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        isLoading = false;
                    }
                });
            } else if (category.isPlaylists()) {
                pageRequest = HerotalkiesSdk.getInstance().dataStore.searchPlaylists(query, nextPage, new Callbacks.PlaylistSearchCallback() {
                    @Override
                    public void onPlaylists(ArrayList<Playlist> results, String limit, String total, String page, boolean more) {
                        hasMore = more;
                        // The playlist page arrives as a string. A value that is not a number
                        // makes parseInt throw NumberFormatException.
                        nextPage = Integer.parseInt(page);
                        if (results != null) {
                            subcontentAdapter.addPlaylists(results);
                        }
                        isLoading = false;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        isLoading = false;
                    }
                });
            } else {
                // Browse results take hasMore and nextPage from the returned PageInfo. Sub-content
                // items also receive the query and that PageInfo.
                pageRequest = HerotalkiesSdk.getInstance().dataStore.searchByBrowseType(query, category, nextPage, new Callbacks.BrowseSearchCallback() {
                    @Override
                    public void onBrowseResults(ArrayList<Movie> results, PageInfo filter) {
                        hasMore = filter.hasMore;
                        nextPage = filter.total;
                        if (results != null) {
                            if (category.isSubContent()) {
                                playlistAdapter.addItems(results, query, filter);
                            } else {
                                contentAdapter.addItems(results);
                            }
                        }
                        isLoading = false;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        isLoading = false;
                    }
                });
            }
        }

        public void clearResults() {
            // Cancels the first-page request and empties the adapter of the current category kind.
            // Before any category has been shown, only the empty view is hidden.
            if (searchRequest != null) {
                searchRequest.cancel();
                searchRequest = null;
            }
            if (category != null) {
                if (category.isCastOrPerson()) {
                    castCrewAdapter.clearRoles();
                } else if (category.isPlaylists()) {
                    subcontentAdapter.clearPlaylists();
                } else if (category.isSubContent()) {
                    playlistAdapter.clear();
                } else {
                    contentAdapter.clearItems();
                }
            }
            emptyView.setVisibility(View.GONE);
        }

        private void searchGrid(final String q) {
            // Always clears first. A null, empty or whitespace-only query just hides the progress
            // bar and leaves the previous query stored.
            clearResults();
            if (q == null || q.trim().equals("")) {
                progressBar.setVisibility(View.GONE);
            } else {
                // Stored so later pages ask for the same text. Every branch then requests page 0
                // and, on success, appends results, hides progress, shows the empty view for no
                // results, or sets canHideKeyboard after one second.
                query = q;
                progressBar.setVisibility(View.VISIBLE);
                if (category.isCastOrPerson()) {
                    searchRequest = HerotalkiesSdk.getInstance().dataStore.searchCastAndCrew(q, 0, new Callbacks.CastSearchCallback() {
                        @Override
                        public void onCastResults(ArrayList<CastMember> results, int limit, int hits, int page, boolean more) {
                            Logger.debug("CastnCrew: searchKey: " + q + " hits: " + hits + "htCastCrewArrayList: " + results.size());
                            hasMore = more;
                            nextPage = page;
                            if (results != null) {
                                castCrewAdapter.addRoles(results);
                            }
                            progressBar.setVisibility(View.GONE);
                            if (results == null || results.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        canHideKeyboard = true;
                                    }
                                }, 1000);
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } else if (category.isPlaylists()) {
                    searchRequest = HerotalkiesSdk.getInstance().dataStore.searchPlaylists(q, 0, new Callbacks.PlaylistSearchCallback() {
                        @Override
                        public void onPlaylists(ArrayList<Playlist> results, String limit, String hits, String page, boolean more) {
                            hasMore = more;
                            // Same string page as in loadNextPage; a non-numeric value throws here
                            // as well.
                            nextPage = Integer.parseInt(page);
                            if (results != null) {
                                subcontentAdapter.addPlaylists(results);
                            }
                            progressBar.setVisibility(View.GONE);
                            if (results == null || results.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        canHideKeyboard = true;
                                    }
                                }, 1000);
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    searchRequest = HerotalkiesSdk.getInstance().dataStore.searchByBrowseType(q, category, 0, new Callbacks.BrowseSearchCallback() {
                        @Override
                        public void onBrowseResults(ArrayList<Movie> results, PageInfo filter) {
                            hasMore = filter.hasMore;
                            nextPage = filter.total;
                            if (results != null) {
                                if (category.isSubContent()) {
                                    playlistAdapter.addItems(results, q, filter);
                                } else {
                                    contentAdapter.addItems(results);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            if (results == null || results.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        canHideKeyboard = true;
                                    }
                                }, 1000);
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(HerotalkiesError error) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Searches every category in parallel, one horizontal row each. Rows are built once from
     * categoryList. Each query hides all rows and fires one request per category, and a row
     * becomes visible when its results are non-empty. pendingRequests counts the open requests
     * down in onRowFinished, which ends the progress display.
     */
    private class RowsSection {
        private final Context context;
        private final LinearLayout container;
        private final ProgressBar progressBar;
        private final TextView emptyView;
        private final ArrayList<RowHolder> rows;
        private String query;
        /**
         * Holds the text of the last rows search, so identical text does not fire a second set of
         * requests.
         */
        private String lastQuery = null;
        /**
         * Once set, later changes to categoryList do not rebuild the rows.
         */
        private boolean hasRows = false;

        public RowsSection(Context context, LinearLayout container, ProgressBar progressBar, TextView emptyView) {
            this.context = context;
            this.container = container;
            this.progressBar = progressBar;
            this.emptyView = emptyView;
            rows = new ArrayList<RowHolder>();
        }

        /**
         * lastQuery starts null, so the first call always searches, even for "". Before the
         * categories are there nothing is searched or recorded.
         */
        public void setQuery(String query) {
            if (categoryList.size() > 0 && (lastQuery == null || !lastQuery.equals(query))) {
                lastQuery = query;
                searchRows(query);
            }
        }

        /**
         * Hides every row, empties the adapter of its kind, and resets its paging, which also
         * cancels its page request. The empty view is hidden as well.
         */
        private void resetRows() {
            emptyView.setVisibility(View.GONE);
            for (int i = 0; i < rows.size(); i++) {
                RowHolder row = rows.get(i);
                row.itemView.setVisibility(View.GONE);
                if (row.category.isCastOrPerson()) {
                    row.castCrewAdapter.clearRoles();
                } else if (row.category.isPlaylists()) {
                    row.subcontentAdapter.clearPlaylists();
                } else if (row.category.isSubContent()) {
                    row.playlistAdapter.clear();
                } else {
                    row.contentAdapter.clearItems();
                }
                row.reset();
            }
        }

        private void populateRows(final ArrayList<Category> categories) {
            // Resetting before removing the views cancels the old rows' page requests before they
            // are dropped. New rows start hidden until results arrive.
            resetRows();
            container.removeAllViews();
            rows.clear();
            for (int i = 0; i < categories.size(); i++) {
                final Category category = categories.get(i);
                RowHolder row = createRow(category);
                container.addView(row.itemView);
                rows.add(row);
                row.itemView.setVisibility(View.GONE);
            }
            hasRows = true;
        }

        /**
         * Each row gets a label, a horizontal list, its own endless paging and exactly one adapter
         * chosen by category kind. The view-all button switches the spinner to that category
         * through selectCategory.
         */
        private RowHolder createRow(final Category category) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.home_page_row, container, false);
            TextView tvTag = (TextView) rowView.findViewById(R.id.tvGroupName);
            tvTag.setText(category.getSection());

            final RowHolder row = new RowHolder(rowView);
            row.viewAllButton = (TextView) rowView.findViewById(R.id.tvHomeMore);
            row.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectCategory(category);
                }
            });
            RecyclerView recyclerView = (RecyclerView) rowView.findViewById(R.id.rvTilesList);
            row.layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(row.layoutManager);
            // Loads more for this row only when its last response reported more and it has no
            // request running.
            recyclerView.addOnScrollListener(new EndlessScrollListener(row.layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    if (row.hasMore && !row.isLoading) {
                        loadMoreRow(row);
                    }
                }
            });
            row.category = category;
            if (row.category.isCastOrPerson()) {
                row.castCrewAdapter = new RoleAdapter2(context, false);
                recyclerView.setAdapter(row.castCrewAdapter);
            } else if (row.category.isPlaylists()) {
                row.subcontentAdapter = new PlaylistAdapter2(getActivity(), new PlaylistAdapter2.OnPlaylistClickListener() {
                    @Override
                    public void onPlaylistClick(Playlist playlist) {
                        IntentHelper.openPlaylistDetailForResult(getActivity(), playlist, true, 1);
                    }
                }, false, true);
                recyclerView.setAdapter(row.subcontentAdapter);
            } else if (category.isSubContent()) {
                row.playlistAdapter = new SearchSongsAdapter((BaseActivity) getActivity(), false);
                recyclerView.setAdapter(row.playlistAdapter);
            } else {
                row.contentAdapter = new GridTileAdapter(context, false);
                recyclerView.setAdapter(row.contentAdapter);
            }
            return row;
        }

        private void loadMoreRow(final RowHolder row) {
            // Uses the section's query, which holds the text of the latest rows search. Each
            // callback checks the row's kind again before handing results to an adapter.
            row.isLoading = true;
            if (row.category.isCastOrPerson()) {
                row.pageRequest = HerotalkiesSdk.getInstance().dataStore.searchCastAndCrew(query, row.page, new Callbacks.CastSearchCallback() {
                    @Override
                    public void onCastResults(ArrayList<CastMember> results, int limit, int total, int page, boolean more) {
                        row.hasMore = more;
                        row.page = page;
                        if (results != null && row.category.isCastOrPerson()) {
                            row.castCrewAdapter.addRoles(results);
                        }
                        row.isLoading = false;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        row.isLoading = false;
                    }
                });
            } else if (row.category.isPlaylists()) {
                row.pageRequest = HerotalkiesSdk.getInstance().dataStore.searchPlaylists(query, row.page, new Callbacks.PlaylistSearchCallback() {
                    @Override
                    public void onPlaylists(ArrayList<Playlist> results, String limit, String total, String page, boolean more) {
                        row.hasMore = more;
                        // The string page is converted with Integer.valueOf. A non-numeric value
                        // throws NumberFormatException.
                        row.page = Integer.valueOf(page);
                        if (results != null && results.size() > 0 && row.category.isPlaylists()) {
                            row.subcontentAdapter.addPlaylists(results);
                        }
                        row.isLoading = false;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        row.isLoading = false;
                    }
                });
            } else {
                row.pageRequest = HerotalkiesSdk.getInstance().dataStore.searchByBrowseType(query, row.category, row.page, new Callbacks.BrowseSearchCallback() {
                    @Override
                    public void onBrowseResults(ArrayList<Movie> results, PageInfo filter) {
                        row.hasMore = filter.hasMore;
                        row.page = filter.total;
                        if (results != null) {
                            if (row.category.isSubContent()) {
                                row.playlistAdapter.addItems(results, query, filter);
                            } else if (!row.category.isCastOrPerson()) {
                                row.contentAdapter.addItems(results);
                            }
                        }
                        row.isLoading = false;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        row.isLoading = false;
                    }
                });
            }
        }

        /**
         * Called once per category request, on success and on error alike. For example, 5
         * categories set pendingRequests to 5, and only the fifth callback hides progress, shows
         * or hides the empty text from totalHits, and arms canHideKeyboard after one second.
         */
        private void onRowFinished() {
            pendingRequests--;
            if (pendingRequests == 0) {
                progressBar.setVisibility(View.GONE);
                if (totalHits == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canHideKeyboard = true;
                    }
                }, 1000);
            }
        }

        /**
         * Returns the first row whose section text matches, or null. bindRowResults then drops
         * those results.
         */
        public RowHolder findRow(Category category) {
            for (int i = 0; i < rows.size(); i++) {
                RowHolder row = rows.get(i);
                if (row.category.getSection().equals(category.getSection())) {
                    return row;
                }
            }
            return null;
        }

        private void bindRowResults(ArrayList<Movie> results, ArrayList<CastMember> htCastCrewArrayList, ArrayList<Playlist> siteCommunityList, boolean isCastOrPerson, boolean isPlaylist, PageInfo filter) {
            // The flags decide which list and adapter apply. A row becomes visible only when its
            // list is non-empty, and the button shows filter.limit, so a limit of 37 reads "VIEW
            // ALL (37)". Paging state is stored even when nothing is shown.
            RowHolder row = findRow(filter.category);
            if (row != null) {
                if (isCastOrPerson && htCastCrewArrayList.size() > 0) {
                    row.castCrewAdapter.addRoles(htCastCrewArrayList);
                    row.itemView.setVisibility(View.VISIBLE);
                    row.viewAllButton.setText("VIEW ALL (" + filter.limit + ")");
                } else if (isPlaylist && siteCommunityList.size() > 0) {
                    row.subcontentAdapter.addPlaylists(siteCommunityList);
                    row.itemView.setVisibility(View.VISIBLE);
                    row.viewAllButton.setText("VIEW ALL (" + filter.limit + ")");
                } else if (filter.category.isSubContent() && results.size() > 0) {
                    row.playlistAdapter.addItems(results, query, filter);
                    row.itemView.setVisibility(View.VISIBLE);
                    row.viewAllButton.setText("VIEW ALL (" + filter.limit + ")");
                } else {
                    if (results != null && results.size() > 0) {
                        row.contentAdapter.addItems(results);
                        row.itemView.setVisibility(View.VISIBLE);
                        row.viewAllButton.setText("VIEW ALL (" + filter.limit + ")");
                    }
                }
                row.hasMore = filter.hasMore;
                row.page = filter.total;
            }
        }

        private void searchRows(final String q) {
            // Rows are built lazily on the first search after categories exist.
            if (!hasRows && categoryList.size() > 0) {
                populateRows(categoryList);
            }

            progressBar.setVisibility(View.VISIBLE);
            // Counters and query are set before the old requests are cancelled and the rows reset,
            // so late callbacks of the previous search add to the new totals.
            totalHits = 0;
            query = q;
            // Cancel earlier requests unless they are both finished and cancelled
            for (com.algolia.search.saas.Request oldRequest : searchRequests) {
                if (!oldRequest.isFinished() || !oldRequest.isCancelled()) {
                    oldRequest.cancel();
                }
            }

            resetRows();
            com.algolia.search.saas.Request request;
            // Empty text hides the progress bar and sends no requests, so all rows stay hidden and
            // pendingRequests keeps its last value.
            if (query.equals("")) {
                progressBar.setVisibility(View.GONE);
            } else {
                // Set to the category count before any request starts, so each category's callback
                // brings it one step closer to 0.
                pendingRequests = categoryList.size();
                for (int i = 0; i < categoryList.size(); i++) {
                    if (categoryList.get(i).isCastOrPerson()) {
                        final Category category = categoryList.get(i);
                        request = HerotalkiesSdk.getInstance().dataStore.searchCastAndCrew(q, 0, new Callbacks.CastSearchCallback() {
                            @Override
                            public void onCastResults(ArrayList<CastMember> results, int limit, int hits, int page, boolean more) {
                                // Cast hits are added to totalHits. The PageInfo carries
                                // castCrewCategory so findRow locates the "Cast and Crew" row.
                                totalHits = totalHits + hits;
                                PageInfo filter = new PageInfo(castCrewCategory, limit, hits, page, more);
                                bindRowResults(null, results, null, true, false, filter);
                                onRowFinished();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                onRowFinished();
                            }
                        });
                    } else if (categoryList.get(i).isPlaylists()) {
                        final Category category = categoryList.get(i);
                        request = HerotalkiesSdk.getInstance().dataStore.searchPlaylists(q, 0, new Callbacks.PlaylistSearchCallback() {
                            @Override
                            public void onPlaylists(ArrayList<Playlist> results, String limit, String hits, String page, boolean more) {
                                // The hit, limit and page strings are parsed as numbers, and a
                                // non-numeric value throws. playlistsCategory routes the results
                                // to the row labelled "Playlists".
                                totalHits = totalHits + Integer.parseInt(hits);
                                PageInfo filter = new PageInfo(playlistsCategory, Integer.valueOf(limit), Integer.valueOf(hits), Integer.valueOf(page), more);
                                bindRowResults(null, null, results, false, true, filter);
                                onRowFinished();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                onRowFinished();
                            }
                        });
                    } else {
                        request = HerotalkiesSdk.getInstance().dataStore.searchByBrowseType(q, categoryList.get(i), 0, new Callbacks.BrowseSearchCallback() {
                            @Override
                            public void onBrowseResults(ArrayList<Movie> results, PageInfo filter) {
                                // The returned PageInfo supplies the category that findRow
                                // matches. Its limit is added to totalHits.
                                bindRowResults(results, null, null, false, false, filter);
                                totalHits = totalHits + filter.limit;
                                onRowFinished();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                onRowFinished();
                            }
                        });
                    }
                    // Kept so the next searchRows call can cancel this request.
                    searchRequests.add(request);
                }
            }
        }

        /**
         * Per-row state. createRow sets exactly one of the four adapters to match the category
         * kind, and the other three stay null.
         */
        private class RowHolder {
            final View itemView;
            public GridTileAdapter contentAdapter;
            public SearchSongsAdapter playlistAdapter;
            public PlaylistAdapter2 subcontentAdapter;
            public RoleAdapter2 castCrewAdapter;
            public Category category;
            public boolean hasMore;
            public int page;
            public boolean isLoading;
            public LinearLayoutManager layoutManager;
            public TextView viewAllButton;
            public com.algolia.search.saas.Request pageRequest = null;

            public RowHolder(View itemView) {
                this.itemView = itemView;
            }

            /**
             * Paging goes back to page 0 with no more pages until new results set hasMore. Any
             * page request in flight is cancelled.
             */
            public void reset() {
                hasMore = false;
                page = 0;
                isLoading = false;
                if (pageRequest != null) {
                    pageRequest.cancel();
                }
                pageRequest = null;
            }
        }
    }
}
