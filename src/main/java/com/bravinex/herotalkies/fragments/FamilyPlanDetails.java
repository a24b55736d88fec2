/*
 * Inflates the plan details layout, shows the progress indicator at start, and sets the payment
 * message from the current user's plan price. The price views and the indicator are published
 * through static fields so other code can fill them and call hideProgress. onDestroyView clears
 * those fields only when they still belong to this instance's view.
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
 * The views are static so other code can fill prices and hide progress without an instance. They
 * refer to the most recently created view and are cleared when that view is destroyed.
 */
public class FamilyPlanDetails extends Fragment {
    public static TextView basicPriceView;
    public static TextView standardPriceView;
    public static TextView familyPriceView;
    public static AVLoadingIndicatorView progressView;
    FragmentActivity activity;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof Activity) {
            // The cast assumes any Activity host is a FragmentActivity; a plain Activity would
            // throw ClassCastException.
            activity = (FragmentActivity) context;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_familyplan, container, false);
        basicPriceView = (TextView) view.findViewById(R.id.tvBasicPrice);
        standardPriceView = (TextView) view.findViewById(R.id.tvStandardPrice);
        familyPriceView = (TextView) view.findViewById(R.id.tvFamilyPrice);
        progressView = (AVLoadingIndicatorView) view.findViewById(R.id.pbBasicProgress);
        // Stays visible until some caller runs hideProgress.
        progressView.setVisibility(View.VISIBLE);
        TextView message = (TextView) view.findViewById(R.id.payment_message);
        // The plan price is turned into a string and put into the plansline1a format; this needs a
        // current user.
        message.setText(String.format(getString(R.string.plansline1a), String.valueOf(HerotalkiesSdk.getCurrentUser().getPlanPrice())));
        return view;
    }

    /**
     * Has effect only while a view exists; otherwise progressView is null.
     */
    public static void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Compared by reference: if a newer instance has already replaced the statics, this check
        // fails, and the newer views are left in place.
        if (view != null && progressView == view.findViewById(R.id.pbBasicProgress)) {
            basicPriceView = null;
            standardPriceView = null;
            familyPriceView = null;
            progressView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
