/*
 * Builds the account screen in one of three forms, picked from the SDK login state and the current
 * user's plan type. A logged-in user with plan type 0 gets a web view that loads the account page
 * for their user name. A guest gets a prompt whose button opens login and finishes the host
 * activity. Any other logged-in user gets a prompt whose button opens an email chooser for
 * subscription support. onActivityCreated repeats the same test so it loads a background image,
 * chosen by orientation, only into the two prompt layouts.
 */
package com.bravinex.herotalkies.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.ApiUrls;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

public class AccountFragment extends Fragment {

    FragmentActivity activity;
    WebView webView;
    /**
     * Set only in the two prompt branches of onCreateView and null in the web view branch, which
     * is why onActivityCreated checks the same condition before loading into it.
     */
    ImageView backgroundImage;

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
        View view;

        // The && short-circuits, so getCurrentUser is reached only once isLoggedIn is true.
        if(HerotalkiesSdk.isLoggedIn() && HerotalkiesSdk.getCurrentUser().getPlanType() == 0) {
            view = inflater.inflate(R.layout.fragment_account, container, false);

            webView = (WebView) view.findViewById(R.id.wvAccountPage);

            // The web view is configured and loaded only on API 19 and above; below that, the
            // inflated layout is returned with its web view untouched.
            if (Build.VERSION.SDK_INT >= 19) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                p.bottomMargin = 0;
                webView.setLayoutParams(p);
                webView.setWebViewClient(new AccountWebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                CookieManager.getInstance().setAcceptCookie(true);
                // The user name is appended directly after the base URL, so the base has to end
                // where the name value begins; the trailing in_app parameter follows it.
                webView.loadUrl(ApiUrls.accountPageUrl + HerotalkiesSdk.getCurrentUserName() + "&in_app=android");
            }
        }else if(!HerotalkiesSdk.isLoggedIn()){
            view = inflater.inflate(R.layout.screen_nouser_account, container, false);
            ((TextView) view.findViewById(R.id.tvAccountLabel)).setText("Login or Signup to view your details");

            backgroundImage = (ImageView) view.findViewById(R.id.ivaccFragment);

            Button btNoUserLoginSignup = (Button) view.findViewById(R.id.btNoUserButton);
            ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) btNoUserLoginSignup.getLayoutParams();

            // The bottom margin lifts the button above the navigation bar plus 5dp; for example, a
            // 48px bar and 5dp at density 2 gives 48 + 10 = 58px.
            int bottomMargin = (int)(DisplayUtils.getNavigationBarHeight(getActivity()) + DisplayUtils.dpToPx(5, getActivity()));

            // Side margins are 25dp each, converted to pixels; the top margin is zero.
            buttonParams.setMargins((int)DisplayUtils.dpToPx(25, getActivity()), 0, (int)DisplayUtils.dpToPx(25, getActivity()), bottomMargin);

            btNoUserLoginSignup.setText("LOGIN OR SIGNUP");

            btNoUserLoginSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.openLogin(getActivity(), "Account page");
                    // Finishing the host activity after starting login means this screen is not
                    // left on the back stack beneath the login screen.
                    AccountFragment.this.getActivity().finish();
                }
            });
        }
        else{
            // Reached only for a logged-in user whose plan type is not 0.
            view = inflater.inflate(R.layout.screen_nouser_account, container, false);
            TextView tvEmailSubscription = (TextView) view.findViewById(R.id.tvAccountLabel);

            backgroundImage = (ImageView) view.findViewById(R.id.ivaccFragment);
            tvEmailSubscription.setText("For Subscription related queries");
            Button btemailSubscription = (Button) view.findViewById(R.id.btNoUserButton);
            ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) btemailSubscription.getLayoutParams();

            // Unlike the guest branch, this bottom margin is a flat 15dp with no navigation bar
            // height added.
            int bottomMargin = (int)(DisplayUtils.dpToPx(15, getActivity()) + (0));
            buttonParams.setMargins((int)DisplayUtils.dpToPx(25, getActivity()), 0, (int)DisplayUtils.dpToPx(25, getActivity()), bottomMargin);
            btemailSubscription.setText("EMAIL US");
            btemailSubscription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This MIME type sets which apps the chooser below offers for sending the
                    // message.
                    emailIntent.setType("vnd.android.cursor.item/email");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support for subscription");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    AccountFragment.this.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is exactly the condition of the two prompt branches, so backgroundImage was set in
        // onCreateView whenever this block runs.
        if (!HerotalkiesSdk.isLoggedIn() || HerotalkiesSdk.getCurrentUser().getPlanType() != 0) {
            // Portrait picks the portrait image; every other orientation falls to the landscape
            // image.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                Glide.with(getContext()).load("https://cdn.example/Images/Device/Android/Mobile/account_potrait_bg.jpg").into(backgroundImage);
            else Glide.with(getContext()).load("https://cdn.example/Images/Device/Android/Mobile/account_landscape_bg.jpg").into(backgroundImage);
        }
    }

    /**
     * Loads every URL the page navigates to in the same web view and returns true, so links stay
     * inside this screen instead of going to another app.
     */
    private class AccountWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
