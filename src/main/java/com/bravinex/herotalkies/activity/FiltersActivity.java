/*
 * onCreate reads the lists and the earlier flags, builds the year labels and shows a spinner while
 * loadLists fetches whichever list is missing. Once both lists exist, showTabs builds a pager with
 * one fragment per filter and a Clear/Apply bar. The fragments report each change through the
 * FilterCallback methods, which replace both the selected list and the flag array for that filter.
 * Flags are indexed in parallel with genres, years and actors, and apply sends all of this state
 * back to the caller.
 */
package com.bravinex.herotalkies.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import base.com.bravinex.herotalkies.ApiClient;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.CastMember;

import com.bravinex.herotalkies.callback.FilterCallback;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.FragmentTabsAdapter;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.FilterActorsFragment;
import com.bravinex.herotalkies.fragments.FilterGenresFragment;
import com.bravinex.herotalkies.fragments.FilterYearsFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Genre, year and actor filters for the movie grid, one tab each. The lists and the earlier
 * selections come in the extras; a list the caller doesn't have yet is loaded here. Apply returns
 * the selections under "genres_array_selected", "years_array_selected" and
 * "actors_array_selected", with the lists and flags to reopen the screen as it was.
 */
public class FiltersActivity extends BaseActivity implements FilterCallback {

    /**
     * Count passed to both top-genre and top-actor fetches.
     */
    private static final int TOP_COUNT = 50;
    /**
     * Oldest year offered. If the current year is Y, years holds Y - 1950 + 1 labels, running from
     * Y down to "1950".
     */
    private static final int FIRST_YEAR = 1950;

    private ArrayList<String> genres;
    private ArrayList<CastMember> actors;
    private String[] years;
    /**
     * Each array is parallel by index to its list. Each may be null or the wrong length until
     * showTabs replaces it.
     */
    private boolean[] selectedGenrePositions;
    private boolean[] selectedYearPositions;
    private boolean[] selectedActorPositions;

    /**
     * These start empty. showTabs fills them from the flags, and later the callbacks replace them
     * wholesale.
     */
    private ArrayList<String> selectedGenres = new ArrayList<>();
    private ArrayList<Integer> selectedYears = new ArrayList<>();
    private ArrayList<CastMember> selectedActors = new ArrayList<>();

    /**
     * Slots are filled by the adapter's instantiateItem as the pager creates pages, so a slot is
     * null until its page exists.
     */
    private final Fragment[] tabs = new Fragment[3];
    private LinearLayout root;
    private LinearLayout buttonBar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key absent from the extras leaves the field null, which loadLists treats as a list to
        // fetch.
        genres = extras.getStringArrayList("genres_array");
        actors = extras.getParcelableArrayList("actors_array");
        selectedGenrePositions = extras.getBooleanArray("selected_genres_positions");
        selectedYearPositions = extras.getBooleanArray("selected_years_positions");
        selectedActorPositions = extras.getBooleanArray("selected_actors_positions");

        // Labels run newest first, so index i holds currentYear - i and index 0 is the current
        // year.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        years = new String[currentYear - FIRST_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(currentYear - i);
        }

        // The layout holds only a spinner until both lists are available.
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        loadLists();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("genres_array", genres);
        outState.putParcelableArrayList("actors_array", actors);
        outState.putBooleanArray("selected_genres_positions", selectedGenrePositions);
        outState.putBooleanArray("selected_years_positions", selectedYearPositions);
        outState.putBooleanArray("selected_actors_positions", selectedActorPositions);
    }

    /**
     * Loads whichever list the caller did not pass, then shows the tabs.
     */
    private void loadLists() {
        // One listener serves both fetches. Any failure shows the message and finishes with
        // RESULT_CANCELED, so the caller receives no selections.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                Toast.makeText(FiltersActivity.this, error.getDefaultMessage(), Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        // Each call starts at most one request. Its callback stores the list and calls loadLists
        // again, so genres load, then actors, then the tabs are shown, without overlapping
        // requests.
        if (genres == null) {
            HerotalkiesSdk.getInstance().requestQueue.add(ApiClient.fetchTopGenres(TOP_COUNT, new Callbacks.GenreListCallback() {
                @Override
                public void onGenres(ArrayList<String> list) {
                    genres = list;
                    loadLists();
                }
            }, errorListener));
        } else if (actors == null) {
            HerotalkiesSdk.getInstance().requestQueue.add(ApiClient.fetchTopActors(TOP_COUNT, new Callbacks.ActorListCallback() {
                @Override
                public void onActors(ArrayList<CastMember> list) {
                    actors = list;
                    loadLists();
                }
            }, errorListener));
        } else if (!isActivityDestroyed()) {
            showTabs();
        }
    }

    /**
     * Both genres and actors are non-null here. loadLists runs this only once both are set, and
     * only once per activity instance.
     */
    private void showTabs() {
        // Flags that don't match the list (a list that changed since) start cleared.
        if (selectedGenrePositions == null || selectedGenrePositions.length != genres.size()) {
            selectedGenrePositions = new boolean[genres.size()];
        }
        if (selectedYearPositions == null || selectedYearPositions.length != years.length) {
            selectedYearPositions = new boolean[years.length];
        }
        if (selectedActorPositions == null || selectedActorPositions.length != actors.size()) {
            selectedActorPositions = new boolean[actors.size()];
        }
        // This rebuilds the selected values from the flags. For example, genres ["A","B","C"] with
        // flags [false,true,true] gives selectedGenres ["B","C"].
        for (int i = 0; i < genres.size(); i++) {
            if (selectedGenrePositions[i]) selectedGenres.add(genres.get(i));
        }
        for (int i = 0; i < years.length; i++) {
            // Years are selected as Integer values parsed back from their labels.
            if (selectedYearPositions[i]) selectedYears.add(Integer.valueOf(years[i]));
        }
        for (int i = 0; i < actors.size(); i++) {
            if (selectedActorPositions[i]) selectedActors.add(actors.get(i));
        }

        // The spinner gives way to the pager. Height 0 with weight 1 lets the pager take all the
        // height the button bar leaves.
        root.removeView(progressBar);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(R.id.filters_pager);
        PagerTabStrip strip = new PagerTabStrip(this);
        ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
        stripParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        stripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        stripParams.gravity = Gravity.TOP;
        // The tab strip is added as a pager child at the top and shows the titles given to
        // addFragment.
        viewPager.addView(strip, stripParams);
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        buttonBar = new LinearLayout(this);
        Button clear = new Button(this);
        clear.setText("Clear");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAll();
            }
        });
        Button apply = new Button(this);
        apply.setText("Apply");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apply();
            }
        });
        // Width 0 with weight 1 each splits the bar evenly between Clear and Apply.
        buttonBar.addView(clear, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(apply, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttonBar);

        // A limit of three keeps all three pages alive, so every slot in tabs stays valid once
        // created and clearAll can reach each fragment.
        viewPager.setOffscreenPageLimit(tabs.length);
        // This records each fragment by position, including fragments the manager hands back
        // instead of creating new ones.
        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager()) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                tabs[position] = fragment;
                return fragment;
            }
        };
        // The order here fixes positions 0, 1 and 2, which clearAll casts against. Each fragment
        // receives the same flag array held here.
        adapter.addFragment(FilterGenresFragment.newInstance(genres, selectedGenrePositions), "Genres");
        adapter.addFragment(FilterYearsFragment.newInstance(years, selectedYearPositions), "Years");
        adapter.addFragment(FilterActorsFragment.newInstance(actors, selectedActorPositions), "Actors");
        viewPager.setAdapter(adapter);
    }

    /**
     * Only fragments that have a view are cleared. The selections held in this activity change
     * only if a fragment reports back through the callbacks below.
     */
    private void clearAll() {
        if (tabs[0] instanceof FilterGenresFragment && tabs[0].getView() != null) {
            ((FilterGenresFragment) tabs[0]).clearSelection();
        }
        if (tabs[1] instanceof FilterYearsFragment && tabs[1].getView() != null) {
            ((FilterYearsFragment) tabs[1]).clearSelection();
        }
        if (tabs[2] instanceof FilterActorsFragment && tabs[2].getView() != null) {
            ((FilterActorsFragment) tabs[2]).clearSelection();
        }
    }

    /**
     * The full lists and flags go back with the selections, so the caller can pass them in again
     * next time and skip both fetches.
     */
    private void apply() {
        Intent data = new Intent();
        data.putStringArrayListExtra("genres_array_selected", selectedGenres);
        data.putIntegerArrayListExtra("years_array_selected", selectedYears);
        data.putParcelableArrayListExtra("actors_array_selected", selectedActors);
        data.putStringArrayListExtra("genres_array", genres);
        data.putParcelableArrayListExtra("actors_array", actors);
        data.putExtra("selected_genres_positions", selectedGenrePositions);
        data.putExtra("selected_years_positions", selectedYearPositions);
        data.putExtra("selected_actors_positions", selectedActorPositions);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * This is the actors tab's report. The list is copied, but the flag array is kept as given.
     */
    @Override
    public void onItemsChanged(ArrayList<CastMember> selected, boolean[] checked) {
        selectedActors = new ArrayList<>(selected);
        selectedActorPositions = checked;
    }

    /**
     * This is the years tab's report, with the list copied and the flags kept as given.
     */
    @Override
    public void onIntegersChanged(ArrayList<Integer> items, boolean[] checked) {
        selectedYears = new ArrayList<>(items);
        selectedYearPositions = checked;
    }

    /**
     * This is the genres tab's report, with the list copied and the flags kept as given.
     */
    @Override
    public void onStringsChanged(ArrayList<String> items, boolean[] checked) {
        selectedGenres = new ArrayList<>(items);
        selectedGenrePositions = checked;
    }

    /**
     * The lists report scrolling down with true: the buttons make room, and come back on the way
     * up.
     */
    @Override
    public void onToggled(boolean scrolledDown) {
        // buttonBar is null until showTabs runs, so toggles that arrive while loading are ignored.
        if (buttonBar != null) {
            buttonBar.setVisibility(scrolledDown ? View.GONE : View.VISIBLE);
        }
    }
}
