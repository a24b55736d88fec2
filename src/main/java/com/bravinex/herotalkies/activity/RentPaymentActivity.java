/*
 * Builds a vertical screen with two fragment holders: the rental term on top, sized to its
 * content, and the payment card form below it, filling the remaining height. Both fragments are
 * built from the same extras.
 */
package com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.PaymentCardFragment;
import com.bravinex.herotalkies.fragments.RentalTermFragment;

/**
 * Pays for the rental in "rentModel": its streaming period above the card form.
 */
public class RentPaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Rent");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout termHolder = new FrameLayout(this);
        // Fixed ids from resources let the fragment manager find these holders again after the
        // activity is recreated.
        termHolder.setId(R.id.rental_term_holder);
        FrameLayout cardHolder = new FrameLayout(this);
        cardHolder.setId(R.id.payment_card_holder);
        root.addView(termHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with a weight of 1 makes the card holder take all height the term holder
        // leaves.
        root.addView(cardHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // On recreation the fragment manager restores the fragments into holders with the same
        // ids, so adding them again would create duplicates.
        if (savedInstanceState != null) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(termHolder.getId(), RentalTermFragment.newInstance(extras))
                .replace(cardHolder.getId(), PaymentCardFragment.newInstance(extras))
                .commit();
    }
}
