/*
 * Shows the rental streaming period of a RentModel passed in the arguments under the key
 * rentModel, as text such as "48-hour streaming period".
 */
package com.bravinex.herotalkies.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.BaseFragment;
import base.com.bravinex.herotalkies.model.RentModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;

public class RentalTermFragment extends BaseFragment{

    @BindView(R.id.textView)
    TextView textView;

    RentModel rentModel = null;
    public RentalTermFragment() {
        // Required empty public constructor
    }

    /**
     * Copies every entry of b into a fresh bundle, so later additions to or removals from b do not
     * change the fragment's arguments.
     */
    public static RentalTermFragment newInstance(Bundle b){
        RentalTermFragment fragment = new RentalTermFragment();
        Bundle bundle = new Bundle();
        bundle.putAll(b);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rent_term, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses saved state when present, otherwise the arguments, which must then be non-null.
        if(savedInstanceState == null)
            savedInstanceState = getArguments();

        // Without the key, the field keeps its previous value and no text is set.
        if(savedInstanceState.containsKey("rentModel")){
            rentModel = savedInstanceState.getParcelable("rentModel");
          }

        if(rentModel != null){
            // getRentalHours() is concatenated as is, so 48 gives "48-hour streaming period".
            textView.setText(rentModel.getRentalHours() + "-hour streaming period");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the arguments into the saved state so the restore path in onActivityCreated finds
        // rentModel under the same key.
        if(getArguments() != null){
            outState.putAll(getArguments());
        }
    }
}
