/*
 * Shows a grid of cast members that the user can select for filtering, keeping the selection in
 * two forms: a boolean array indexed like the actor list and a list of the selected members. Both
 * are built from the arguments, every toggle updates both, and the result is reported to the host
 * activity through FilterCallback, which also hears the scroll direction. The fragment passes its
 * own array reference to the adapter and to the callback. clearSelection resets everything and
 * needs onViewCreated to have run.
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

import base.com.bravinex.herotalkies.model.CastMember;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.RoleAdapter;
import com.bravinex.herotalkies.callback.FilterCallback;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

public class FilterActorsFragment extends Fragment {
    @BindView(R.id.rvYear)
    RecyclerView mRecyclerView;

    private GridLayoutManager layoutManager;
    private RoleAdapter adapter;

    /**
     * Read from the arguments in onCreateView; selectedPositions[i] says whether actors.get(i) is
     * selected.
     */
    ArrayList<CastMember> actors;
    ArrayList<CastMember> selectedActors = new ArrayList<>();
    /**
     * Must be no longer than actors, or the loop in onViewCreated throws on actors.get(i).
     */
    boolean selectedPositions[];

    FilterCallback callback;

    FragmentActivity activity;

    public static FilterActorsFragment newInstance(ArrayList<CastMember> actors, final boolean[] selectedItems) {
        FilterActorsFragment fragment = new FilterActorsFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("items", actors);
        bundle.putBooleanArray("selected_positions", selectedItems);
        fragment.setArguments(bundle);
        return fragment;
    }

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
        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        // Read here so both arrays are ready before onViewCreated uses them.
        actors = getArguments().getParcelableArrayList("items");
        selectedPositions = getArguments().getBooleanArray("selected_positions");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // The host activity must implement FilterCallback, or this cast throws ClassCastException.
        callback = (FilterCallback)getActivity();
        int columns = getResources().getInteger(R.integer.mobile_filter_image_grid_columns);
        layoutManager = new GridLayoutManager(view.getContext(),columns);
        mRecyclerView.setLayoutManager(layoutManager);

        // collect the actors that start out selected
        selectedActors.clear();
        // Rebuilt from the array after the clear above, so recreating the view does not add
        // duplicates; for example, [true, false, true] selects actors 0 and 2.
        for(int i = 0; i < selectedPositions.length; i++) {
            if (selectedPositions[i]) {
                selectedActors.add(actors.get(i));
            }
        }

        adapter = new RoleAdapter(getActivity(), true, actors, selectedPositions, new RoleAdapter.RoleToggleListener() {

            @Override
            public void onRoleToggled(CastMember castMember, boolean selected, int position) {
                // The array is updated before the list so both forms agree when the callback
                // fires.
                selectedPositions[position] = selected;
                if(selected){
                    selectedActors.add(castMember);
                    callback.onItemsChanged(selectedActors, selectedPositions);
                } else {
                    // Found with equals; if the member is not in the list, nothing is removed and
                    // the callback is not called.
                    int index = selectedActors.indexOf(castMember);
                    if(index != -1) {
                        selectedActors.remove(index);
                        callback.onItemsChanged(selectedActors, selectedPositions);
                    }

                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Top padding is the action bar size plus 40dp; bottom padding is 40dp.
        int paddingTop = (int) (getResources().getDimension(R.dimen.ActionBarSize)+ DisplayUtils.dpToPx(40, getActivity()));;
        int paddingBottom = (int) (DisplayUtils.dpToPx(40, getActivity()));;

        mRecyclerView.setPadding(0, paddingTop, 0, paddingBottom);
        // Let the items scroll into the padded area
        mRecyclerView.setClipToPadding(false);



        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any positive dy reports true; zero or negative dy reports false.
                if (dy > 0) {
                    callback.onToggled(true);
                } else {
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
     * Needs onViewCreated to have run, since adapter and callback are null before that.
     */
    public void clearSelection() {
        selectedActors.clear();
        for(int i = 0; i < selectedPositions.length; i++){
            selectedPositions[i] = false;
        }
        adapter.clearSelections();
        callback.onItemsChanged(selectedActors, selectedPositions);
    }

}
