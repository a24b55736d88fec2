/*
 * Shows the genre names passed in as arguments as a grid of toggles and reports the chosen genres
 * to the host activity, which must implement FilterCallback. Selection is kept twice, as a boolean
 * flag per position and as a list of selected names, and every toggle updates both before the
 * callback gets them. onViewCreated builds all of this state from the arguments, so the fragment
 * must be created through newInstance and clearSelection must not run before the view exists.
 * Scroll direction is also forwarded to the callback through onToggled.
 */
package com.bravinex.herotalkies.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.FilterTextAdapter;
import com.bravinex.herotalkies.callback.FilterCallback;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

public class FilterGenresFragment extends Fragment {
    @BindView(R.id.rvYear)
    RecyclerView mRecyclerView;
    private GridLayoutManager layoutManager;
    FilterTextAdapter adapter;
    String[] genreNames;
    /**
     * One flag per genre index; the same array is handed to the adapter and to every
     * onStringsChanged call.
     */
    boolean[] selectedPositions;
    ArrayList<String> selectedGenres = new ArrayList<>();
    FilterCallback callback;
    /**
     * The list and flags are stored under the keys that onViewCreated reads back; the flags must
     * be index-aligned with the list and no longer than it, because each set flag j is resolved
     * with genres.get(j).
     */
    public static FilterGenresFragment newInstance(ArrayList<String> items, boolean[] positions){
        FilterGenresFragment filterGenresFragment = new FilterGenresFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("items",items);
        bundle.putBooleanArray("selected_positions",positions);
        filterGenresFragment.setArguments(bundle);
        return filterGenresFragment;
    }
    FragmentActivity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    ArrayList<String> genres;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View filterGenresView = inflater.inflate(R.layout.fragment_filter, container, false);
        // Only runs on recreation, and onViewCreated reads the same argument again regardless.
        if(savedInstanceState != null){
            genres = getArguments().getStringArrayList("items");
        }
        return filterGenresView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // The host activity must implement FilterCallback, otherwise this cast throws
        // ClassCastException.
        callback = (FilterCallback)getActivity();
        layoutManager = new GridLayoutManager(view.getContext(),getResources().getInteger(R.integer.mobile_filter_text_grid_columns));
        mRecyclerView.setLayoutManager(layoutManager);
        genres = getArguments().getStringArrayList("items");
        selectedPositions = getArguments().getBooleanArray("selected_positions");
        // The adapter takes a String array, so the list is copied into one in the same order,
        // keeping positions aligned with selectedPositions.
        genreNames = new String[genres.size()];
        for(int i=0; i<genres.size(); i++){
            genreNames[i] = genres.get(i).toString();
        }
        // The list is cleared first so a recreated view does not add names twice; for example
        // items [Action, Drama, Comedy] with flags [false, true, true] give [Drama, Comedy].
        selectedGenres.clear();
        for(int j=0; j<selectedPositions.length; j++){
            if(selectedPositions[j]) {
                selectedGenres.add(genres.get(j));
            }
        }
        adapter = new FilterTextAdapter(genreNames, selectedPositions, getActivity(), new FilterTextAdapter.FilterToggleListener() {
            @Override
            public void onFilterToggled(String name, boolean isSelected, int position) {
                // The flag is written before either branch so the callback always receives the
                // updated array.
                selectedPositions[position] = isSelected;
                if(isSelected){
                    selectedGenres.add(name);
                    callback.onStringsChanged(selectedGenres,selectedPositions);
                }else{
                    // Removes the first matching name; if the name is not in the list, nothing is
                    // removed and no callback is made.
                    int genreNum = selectedGenres.indexOf(name);
                    if(genreNum != -1){
                        selectedGenres.remove(genreNum);
                        callback.onStringsChanged(selectedGenres,selectedPositions);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Top padding is the action bar height plus 40dp, bottom padding the navigation bar height
        // plus 40dp; disabling clip-to-padding lets items scroll through those areas instead of
        // being cut off.
        int additionalSpace = (int) (getResources().getDimension(R.dimen.ActionBarSize) + DisplayUtils.dpToPx(40, getActivity()));
//         added padding for navigation bar also
        int bottomSpace = (int) (DisplayUtils.getNavigationBarHeight(getActivity()) + DisplayUtils.dpToPx(40, getActivity()));
        mRecyclerView.setPadding(0, additionalSpace, 0, bottomSpace);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling (positive dy) reports true; upward scrolling and dy of
                // zero report false.
                if(dy>0){
                    callback.onToggled(true);
                }else {
                    callback.onToggled(false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Resets every flag, the list and the adapter, then reports an empty list; adapter and
     * selectedPositions are null until onViewCreated has run.
     */
    public void clearSelection(){
        selectedGenres.clear();
        for (int  i=0;i<selectedPositions.length;i++){
            selectedPositions[i]=false;
        }
        adapter.clearSelections();
        callback.onStringsChanged(selectedGenres, selectedPositions);
    }
}
