/*
 * Shows the year strings passed in as arguments as a grid of toggles and reports the chosen years,
 * parsed to Integer, to the host activity, which must implement FilterCallback. A boolean flag per
 * position and a list of selected year values are kept in step, and each toggle updates both
 * before calling onIntegersChanged. onViewCreated builds this state from the arguments, so the
 * fragment must be created through newInstance and clearSelection needs the view to exist first.
 * Scroll direction is forwarded through onToggled.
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

public class FilterYearsFragment extends Fragment {
    @BindView(R.id.rvYear)
    RecyclerView mRecyclerView;
    private GridLayoutManager layoutManager;
    private FilterTextAdapter adapter;
    String[] yearNames;
    boolean[] selectedPositions;
    FilterCallback callback;
    /**
     * Holds the selected years as numbers, parsed from the strings in yearNames.
     */
    ArrayList<Integer> selectedYears = new ArrayList<>();
    /**
     * Stores the year strings and flags under the keys read in onViewCreated; flags must be
     * index-aligned with items and no longer than them.
     */
    public static FilterYearsFragment newInstance(String[] items, boolean[] positions){
        FilterYearsFragment filterYearsFragment = new FilterYearsFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("items",items);
        bundle.putBooleanArray("selected_positions",positions);
        filterYearsFragment.setArguments(bundle);
        return filterYearsFragment;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // The host activity must implement FilterCallback, otherwise this cast throws
        // ClassCastException.
        callback = (FilterCallback)getActivity();
        layoutManager = new GridLayoutManager(view.getContext(),getResources().getInteger(R.integer.mobile_filter_text_grid_columns));
        yearNames = getArguments().getStringArray("items");
        selectedPositions = getArguments().getBooleanArray("selected_positions");
        mRecyclerView.setLayoutManager(layoutManager);
        // Cleared first so a recreated view does not add years twice; for example items ["2019",
        // "2020"] with flags [true, false] give [2019].
        selectedYears.clear();
        for(int j=0; j<selectedPositions.length; j++){
            if(selectedPositions[j]) {
                // Integer.valueOf throws NumberFormatException if a selected item is not a plain
                // integer string.
                selectedYears.add(Integer.valueOf(yearNames[j]));
            }
        }
        adapter = new FilterTextAdapter(yearNames, selectedPositions, getActivity(), new FilterTextAdapter.FilterToggleListener() {
            @Override
            public void onFilterToggled(String name, boolean isSelected, int position) {
                // The flag is written before either branch so the callback receives the updated
                // array.
                selectedPositions[position] = isSelected;
                if(isSelected){
                    selectedYears.add(Integer.valueOf(name));
                    callback.onIntegersChanged(selectedYears,selectedPositions);
                }else{
                // Passing an Integer makes indexOf match by value, and the resulting int index is
                // then used with remove(int); a missing year removes nothing and skips the
                // callback.
                int yearNum = selectedYears.indexOf(Integer.valueOf(name));
                    if(yearNum != -1){
                        selectedYears.remove(yearNum);
                        callback.onIntegersChanged(selectedYears,selectedPositions);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Top padding is the action bar height plus 40dp, bottom padding the navigation bar height
        // plus 40dp.
        int additionalSpace = (int) (getResources().getDimension(R.dimen.ActionBarSize) + DisplayUtils.dpToPx(40, getActivity()));
        // added padding for navigation bar also
        int bottomSpace = (int) (DisplayUtils.getNavigationBarHeight(getActivity()) + DisplayUtils.dpToPx(40, getActivity()));
        mRecyclerView.setPadding(0, additionalSpace, 0, bottomSpace);
        // Lets items scroll into the padded areas instead of being clipped at them.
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
     * Resets every flag, the list and the adapter, then reports an empty list; it needs
     * onViewCreated to have set adapter and selectedPositions first.
     */
    public void clearSelection() {
        selectedYears.clear();
        for (int i = 0; i < selectedPositions.length; i++) {
            selectedPositions[i] = false;
        }
        adapter.clearSelections();
        callback.onIntegersChanged(selectedYears, selectedPositions);
    }
}
