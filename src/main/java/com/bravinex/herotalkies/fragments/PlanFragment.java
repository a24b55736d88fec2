/*
 * Displays one subscription plan (a PlanItem) with its name, description, a free-trial offer and
 * the price due after the trial. The plan travels in the arguments bundle under the key
 * HTPLAN_PRICE. It is read back in onCreateView, from saved state when present, and written out
 * again in onSaveInstanceState, so it survives recreation. setPlanPrice can replace the plan at
 * any time and redraws at once if the view exists, while highlight and dim change only the view's
 * alpha.
 */
package com.bravinex.herotalkies.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.PlanItem;

import com.bravinex.herotalkies.R;

import java.text.SimpleDateFormat;

public class PlanFragment extends Fragment {

    ImageView planBox, mostPopularIcon;
    TextView planName, planDesc, planOffer, paymentInfo;
    PlanItem planPrice = null;

    public PlanFragment(){

    }

    public static PlanFragment newInstance(PlanItem planPrice){
        PlanFragment fragment = new PlanFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("HTPLAN_PRICE", planPrice);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Stores the plan in the arguments as well as the field, so a later onCreateView, which reads
     * the arguments, shows this plan rather than the one given to newInstance.
     */
    public void setPlanPrice(PlanItem planPrice){
        Bundle bundle = new Bundle();
        bundle.putParcelable("HTPLAN_PRICE", planPrice);
        if(getArguments() == null){
            setArguments(bundle);
        }else {
            getArguments().putAll(bundle);
        }
        this.planPrice = planPrice;
        // Before onCreateView the view fields are still null, so drawing waits for onCreateView to
        // call bindPlan.
        if(getView() != null){
            bindPlan();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_livetv_plan, container, false);

        planBox = (ImageView) v.findViewById(R.id.ivPlanBox);
        mostPopularIcon = (ImageView) v.findViewById(R.id.iv_most_popular);
        planName = (TextView) v.findViewById(R.id.tvPlanName);
        planDesc = (TextView) v.findViewById(R.id.tvPlanDesc);
        planOffer = (TextView) v.findViewById(R.id.tvPlanOffer);
        paymentInfo = (TextView) v.findViewById(R.id.tvPlanPaymentInfo);

        // Saved state wins over arguments, matching what onSaveInstanceState stores.
        if(savedInstanceState == null) {
            planPrice = (PlanItem) getArguments().getParcelable("HTPLAN_PRICE");
        }else {
            planPrice = savedInstanceState.getParcelable("HTPLAN_PRICE");
        }

        bindPlan();

        return v;
    }

    /**
     * Requires planPrice, its name and the current SDK user with a trial end date to be non-null;
     * each is dereferenced without a check.
     */
    private void bindPlan(){
        if(planPrice.mostPopular){
            mostPopularIcon.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            mostPopularIcon.setVisibility(View.INVISIBLE);
        }

        planName.setText(planPrice.name.toUpperCase());
        planDesc.setText(planPrice.description);
        planOffer.setText("Free for " + HerotalkiesSdk.getCurrentUser().getTrialDays() + " Days");
        // Formats as the full month name, a two-digit day, a comma and a four-digit year with no
        // space after the comma, using the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd,yyyy");
        // Example: priceText "$9.99/month" yields "$9.99/month after trial ends (" followed by the
        // formatted end date and ")".
        paymentInfo.setText(planPrice.priceText+" after trial ends (" +  formatter.format(HerotalkiesSdk.getCurrentUser().getTrialEndDate().getTime()) + ")");
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (getView() != null) {
            if(visible){
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes under the same key that onCreateView reads back from savedInstanceState.
        super.onSaveInstanceState(outState);
        outState.putParcelable("HTPLAN_PRICE", planPrice);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void highlight(){
        // Both highlight and dim do nothing until the view exists; 1 is fully opaque, and 0.45
        // makes the fragment look faded next to a highlighted one.
        if(getView() != null)
            getView().setAlpha(1f);
    }

    public void dim(){
        if(getView() != null)
            getView().setAlpha(0.45f);
    }
}
