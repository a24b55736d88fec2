/*
 * Inflates the plan layout, publishes its three price labels and its loading indicator through
 * static fields, and fills the trial message with the current user's trial length. The indicator
 * starts visible and stays so until some caller runs hideProgress. onDestroyView clears the static
 * fields only when they still belong to this instance's view.
 */
package com.bravinex.herotalkies.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;

import butterknife.ButterKnife;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Shows plan prices and a trial message. The price views and progress indicator are static so
 * other code can reach them, and they point at the most recently created view until it is destroyed.
 */
public class StandardPlanDetails extends Fragment {

    public static TextView basicPrice, standardPrice, familyPrice;
    public static AVLoadingIndicatorView basicProgress;
    /**
     * Set only when attached to an Activity context; the cast assumes that activity is a
     * FragmentActivity.
     */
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
        View view = inflater.inflate(R.layout.fragment_standardplan, container, false);
        basicPrice = (TextView) view.findViewById(R.id.tvBasicPrice);
        standardPrice = (TextView) view.findViewById(R.id.tvStandardPrice);
        familyPrice = (TextView) view.findViewById(R.id.tvFamilyPrice);
        basicProgress = (AVLoadingIndicatorView)view.findViewById(R.id.pbBasicProgress);
        basicProgress.setVisibility(View.VISIBLE);
        TextView trial = (TextView)view.findViewById(R.id.payment_message);
        // The trial day count is turned into a string and substituted into the plansline1a format
        // resource, so that resource's placeholder must accept a string.
        String line1 = String.format(getString(R.string.plansline1a),String.valueOf(HerotalkiesSdk.getCurrentUser().getTrialDays()));
        trial.setText(line1);
        return view;
    }

    /**
     * Does nothing before onCreateView has run or after the view is destroyed; then basicProgress is null.
     */
    public static void hideProgress(){
        if (basicProgress != null) {
            basicProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Compares by identity: if a newer instance has already replaced the statics with its own
        // views, destroying this older view leaves them alone. Example: instance A creates its
        // view, then B creates its view, then A's view is destroyed; basicProgress is now B's
        // indicator, so nothing is cleared.
        if (view != null && basicProgress == view.findViewById(R.id.pbBasicProgress)) {
            basicPrice = null;
            standardPrice = null;
            familyPrice = null;
            basicProgress = null;
        }
        super.onDestroyView();
    }


}
