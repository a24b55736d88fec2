package com.bravinex.herotalkies.activity;

import android.os.Bundle;

import base.com.bravinex.herotalkies.AnalyticsTracker;

import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.PaymentCardFragment;

/**
 * Pays for a plan by card. The extras ("subscription_plan_id", "addon_id", "totalAmount",
 * "currency_type", "referral") are handed to the card form.
 */
public class PaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Payment");
        if (savedInstanceState == null) {
            AnalyticsTracker.trackPaymentPage(extras.getString("subscription_plan_id"), null, null);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PaymentCardFragment.newInstance(extras))
                    .commit();
        }
    }
}
