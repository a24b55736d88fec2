/*
 * Shows the account page by placing one AccountFragment over the whole content area of this
 * activity.
 */
package com.bravinex.herotalkies.activity;

import android.os.Bundle;

import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.fragments.AccountFragment;

/**
 * Hosts the account page.
 */
public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing AccountFragment, so adding one
        // only on first creation avoids a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AccountFragment())
                    .commit();
        }
    }
}
