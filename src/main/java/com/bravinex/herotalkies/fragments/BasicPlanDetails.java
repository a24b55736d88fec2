/*
 * Shows the basic plan page and fetches the prices for every plan page. onCreateView fills the
 * payment message with the current user's remaining days. Once onViewCreated has bound the views,
 * fetchPlans asks the session manager for prices. The success callback stores them as strings in
 * static Plans fields, writes them into this fragment's views and into the static views of
 * FamilyPlanDetails and StandardPlanDetails when those exist, refreshes the plan options and hides
 * every progress indicator.
 */
package com.bravinex.herotalkies.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.activity.Plans;
import com.wang.avi.AVLoadingIndicatorView;

public class BasicPlanDetails extends Fragment {
    FragmentActivity activity;
    @BindView(R.id.tvBasicPrice)
    TextView tvBasicPrice;
    @BindView(R.id.tvStandardPrice)
    TextView tvStandardPrice;
    @BindView(R.id.tvFamilyPrice)
    TextView tvFamilyPrice;
    @BindView(R.id.pbBasicProgress)
    AVLoadingIndicatorView pbBasicProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_basicplan, container, false);
        TextView payment_message = (TextView)view.findViewById(R.id.payment_message);
        // getCurrentUser is called without a login check, so a current user has to exist before
        // this screen is built.
        payment_message.setText(String.format(getString(R.string.plansline1a), String.valueOf(HerotalkiesSdk.getCurrentUser().getDaysRemaining())));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binding has to come first, since fetchPlans and its callback use the bound views.
        ButterKnife.bind(this,view );
        fetchPlans();
    }

    public void fetchPlans() {
        pbBasicProgress.setVisibility(View.VISIBLE);
        Request request = HerotalkiesSdk.getInstance().sessionManager.requestPlans(new Callbacks.FloatCallback() {
                    @Override
                    public void onResult(float basic, float standard, float family, String affiliate) {
                        // Concatenating with "" gives Java's float text; for example, 99f becomes
                        // "99.0".
                        Plans.basicPrice = basic+"";
                        Plans.standardPrice = standard+"";
                        Plans.familyPrice = family+"";
                        Plans.affiliate = affiliate;
                        // Every successful fetch preselects the standard price and replaces any
                        // earlier selection.
                        Plans.selectedPrice=Plans.standardPrice;
                        tvBasicPrice.setText(Plans.basicPrice);
                        tvStandardPrice.setText(Plans.standardPrice);
                        tvFamilyPrice.setText(Plans.familyPrice);

                        // The static price views of FamilyPlanDetails and StandardPlanDetails are
                        // null while their view does not exist, e.g. once the plans are left.
                        if (FamilyPlanDetails.basicPriceView != null) {
                            FamilyPlanDetails.basicPriceView.setText(Plans.basicPrice);
                            FamilyPlanDetails.standardPriceView.setText(Plans.standardPrice);
                            FamilyPlanDetails.familyPriceView.setText(Plans.familyPrice);
                        }

                        if (StandardPlanDetails.basicPrice != null) {
                            StandardPlanDetails.basicPrice.setText(Plans.basicPrice);
                            StandardPlanDetails.standardPrice.setText(Plans.standardPrice);
                            StandardPlanDetails.familyPrice.setText(Plans.familyPrice);
                        }

                        // Runs after all static prices are set, so the plan options read the new
                        // values.
                        Plans.updatePlanOptions();

                        pbBasicProgress.setVisibility(View.GONE);
                        StandardPlanDetails.hideProgress();
                        FamilyPlanDetails.hideProgress();
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // The fragment may be detached by the time the error arrives; without an
                        // activity the toast is skipped.
                        if(getActivity()!=null)
                            Toast.makeText(getActivity(), "Failed in fetching plans information, try again later!!", Toast.LENGTH_LONG).show();
                    }
                });

        // A null request is not queued, and the progress indicator then stays visible.
        if (request != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
