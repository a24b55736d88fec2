/*
 * Builds the "More" tab: a menu list whose entries, header and footer depend on whether a user is
 * logged in, plus a cast button or a start-trial button chosen by the paywall flag. The view is
 * first set up in onViewCreated, and setMenuVisibility rebuilds the list each time the tab becomes
 * visible. The logged-in state also fetches the saved playback quality, shows it as the subtitle
 * of the "PlayBack Settings" row, and lets the user change it through a dialog and a server
 * request. Logout runs a confirmation dialog, then a session request whose callbacks also sign the
 * user out of Facebook and Google before reopening login.
 */
package com.bravinex.herotalkies.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.AccountManager2;
import base.com.bravinex.herotalkies.ApiUrls;
import base.com.bravinex.herotalkies.Callbacks.StatusCallback2;
import base.com.bravinex.herotalkies.Callbacks.StringCallback;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.facebook.login.LoginManager;
import com.freshdesk.hotline.FaqOptions;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineUser;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.offlineDownload.SettingPCD;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

public class MoreFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created lazily on the first Google sign-out attempt in the logout flow, then reused on later
     * attempts.
     */
    private GoogleApiClient googleApiClient = null;
    @BindView(R.id.listViewMoreFragment)
    ListView listView;
    /**
     * Version footer used only in the logged-out menu; the logged-in footer carries the same text
     * itself.
     */
    TextView footerTextView;
    @BindView(R.id.pbSignOutProgress)
    com.wang.avi.AVLoadingIndicatorView progressBar;
    MediaRouteButton castButton;
    @BindView(R.id.startTrial)
    Button startTrial;

    // quality variables
    public String selectedQuality = "";
    /**
     * Kept so setupMenu can remove the previously added header or footer before adding a new one;
     * without this, each rebuild would stack another copy.
     */
    ViewGroup loggedOutHeaderView = null;
    ViewGroup loggedInFooterView = null;
    /**
     * Index into qualityLabels/qualityValues for selectedQuality, or -1 when it is empty, null or
     * matches no value.
     */
    int selectedQualityIndex = -1;
    /**
     * Parallel to qualityValues: the label at index i names the server value at index i, so both
     * arrays must keep the same order and length.
     */
    final String[] qualityLabels = {"Auto", "Ultra High", "High", "Medium", "Low"};
    final String[] qualityValues = {"auto", "ultra_high", "high", "medium", "low"};

    /**
     * Replaced on every setupMenu call; null until the menu has been built once.
     */
    private MenuAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as
        // selectedQuality survive a rotation while the views are recreated.
        this.setRetainInstance(true);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_layout, container, false);
        ButterKnife.bind(this, view);
        castButton = (MediaRouteButton) view.findViewById(R.id.mrCast);
        // Logged-out users go to signup. Logged-in users who are not premium are routed by
        // subscription status: 0 opens the account screen, 1 offers renewal, and any other value
        // goes through the country check. Premium users get no action.
        startTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HerotalkiesSdk.isLoggedIn()) {
                    if (!HerotalkiesSdk.isPremium()) {
                        int expiredType = HerotalkiesSdk.getCurrentUser().getSubscriptionStatus();
                        if (expiredType == 0) {
                            IntentHelper.openAccount(getActivity());
                        } else if (expiredType == 1) {
                            DialogHelper.showRenewSubscriptionDialog(getActivity());
                        } else {
                            showIndiaUnavailableDialog();
                        }
                    }
                } else {
                    IntentHelper.openSignup(getActivity(), "More page");
                }

            }
        });
        return view;
    }

    /**
     * Users whose profile country is "india" (any letter case) get a dialog that cannot be
     * dismissed by tapping outside; everyone else is sent to the plan screen.
     */
    private void showIndiaUnavailableDialog() {

        if(HerotalkiesSdk.getCurrentUser().country.equalsIgnoreCase("india")) {
            String strMessage = "ReelHouse is not yet available in India. You can\u2019t access our App now. Sorry.";
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(strMessage)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }else{
            IntentHelper.openNewPlan(getActivity(),null,false);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Bottom padding equal to the bottom bar's height lets the last rows scroll clear of that
        // bar instead of staying hidden under it.
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), DisplayUtils.getBottomBarHeight(getActivity()));
        CastManager.getInstance(getContext()).attachMediaRouteButton(castButton);
        // Only one of the two buttons shows at a time: the trial button while the paywall applies,
        // the cast button otherwise.
        if (castButton != null && startTrial!=null) {
            if (HerotalkiesSdk.shouldShowPaywall()) {
                castButton.setVisibility(View.GONE);
                startTrial.setVisibility(View.VISIBLE);
            } else {
                castButton.setVisibility(View.VISIBLE);
                startTrial.setVisibility(View.GONE);
            }
        }

        //FOOTER TEXT
        footerTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.footer_more_fragment, null);
        String footer = "\u0b85\u0ba9\u0bcd\u0baa\u0bc1\u0b9f\u0ba9\u0bcd "+codePointToString(0x1F497)+" \u0bae\u0bc6\u0b9f\u0bcd\u0bb0\u0bbe\u0bb8\u0bbf\u0bb2\u0bcd \u0b9a\u0bc6\u0b9e\u0bcd\u0b9a\u0ba4\u0bc1!" + "\r\n" + "Version Name: 4.4:370";

        // Builds pointed at a base URL containing "staging" get a "-stag" suffix on the version
        // line.
        if (ApiUrls.BASE_URL.contains("staging")) {
            footer = footer + "-stag";
        }

        footerTextView.setText(footer);
        if (HerotalkiesSdk.isLoggedIn()) {
            // Quality is fetched only for logged-in users. Errors are ignored, so
            // selectedQualityIndex stays -1 and the PlayBack row shows no subtitle.
            Request getQualityRequest = HerotalkiesSdk.getInstance().dataStore.fetchDataUsage(new StringCallback() {
                @Override
                public void onResult(String newQuality) {
                    selectedQuality = newQuality;
                    findSelectedQualityIndex();
                    // The response arrives after the menu is built, so the adapter is refreshed to
                    // redraw the subtitle.
                    refreshMenuAdapter();
                }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError errorMsg) {
                }
            });
            HerotalkiesSdk.getInstance().requestQueue.add(getQualityRequest);
        }
        // Builds the menu for the tab's current visibility, because setMenuVisibility may already
        // have run before the view existed and skipped the build.
        setMenuVisibility(isMenuVisible());
    }

    private void refreshMenuAdapter() {
        // Null when the response lands before the menu has ever been built, for example while this
        // tab is not visible.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }



    /*************************************** code for emoji********************************************/

    public String codePointToString(int codePoint) {
        // Character.toChars returns a surrogate pair for supplementary code points, so 0x1F497
        // yields a two-char string.
        return new String(Character.toChars(codePoint));
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // The menu is rebuilt every time the fragment becomes visible, so a login or logout
        // elsewhere is reflected here. Before the view exists (a tab host opened on this page)
        // onViewCreated builds it.
        if (menuVisible && getView() != null) {

            setupMenu();
            if (HerotalkiesSdk.shouldShowPaywall()) {
                castButton.setVisibility(View.GONE);
                startTrial.setVisibility(View.VISIBLE);
            } else {
                castButton.setVisibility(View.VISIBLE);
                startTrial.setVisibility(View.GONE);
            }
            updateHotlineUser();
        }
    }

    private void setupMenu() {

        // The logged-out list drops "My Account", "Download Settings" and "PlayBack Settings"; the
        // click handlers below depend on these exact orders.
        String[] items = HerotalkiesSdk.isLoggedIn() ? new String[]{"My Account", "My Downloads", "My List", "My Playlist", "Radio", "Download Settings", "PlayBack Settings", "Help and Support", "Terms & Conditions"} : new String[]{"My Downloads", "My List", "My Playlist", "Radio", "Help and Support", "Terms & Conditions"};

        if (loggedOutHeaderView != null) {
            listView.removeHeaderView(loggedOutHeaderView);
        }

        if (loggedInFooterView != null) {
            listView.removeFooterView(loggedInFooterView);
        }

        // The version footer is removed before every rebuild, even when it was not added, so the
        // logged-out branch can add it back exactly once.
        listView.removeFooterView(footerTextView);


        // Logged-in users get the profile footer; logged-out users get the login header at list
        // position 0 plus the version footer.
        if (HerotalkiesSdk.isLoggedIn()) {
            addLoggedInFooter();
        } else {
            addLoggedOutHeader();
            listView.addFooterView(footerTextView);
        }

        adapter = new MenuAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setDividerHeight(2);
        if (HerotalkiesSdk.isLoggedIn()) {
            // No header is present when logged in, so list positions equal item indexes: position
            // 6 is "PlayBack Settings". The footer sits at position 9, which matches no case and
            // is ignored.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 0:
                            IntentHelper.openAccount(getActivity());
                            break;
                        case 1:
                            IntentHelper.openOfflineDownloads(getActivity());
                            break;
                        case 2:
                            IntentHelper.openMyList(getActivity());
                            break;
                        case 3:
                            IntentHelper.openBrowsePlaylistsMode(getActivity(), true);
                            break;
                        case 4:
                            IntentHelper.openRadioSelect(getActivity());
                            break;
                        case 5:
                            Intent intent = new Intent(getActivity(), SettingPCD.class);
                            startActivity(intent);
                            break;
                        case 6:
                            showQualityDialog();
                            break;
                        case 7:
                            FaqOptions faqOptions = new FaqOptions();

                            faqOptions.shouldShowContactUsOnFaqScreens();
                            faqOptions.shouldShowContactUsOnAppBar();
                            faqOptions.shouldShowContactUsOnFaqNotHelpful();
                            Hotline.showFAQs(getActivity(), faqOptions);
                            break;
                        case 8:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reelhouse.example/terms"));
                            startActivity(Intent.createChooser(browserIntent, "Open Browser..."));
                            break;
                    }
                }
            });
        } else {
            // The login header occupies position 0, so items shift by one: position 1 is "My
            // Downloads" (items[0]) and 6 is "Terms & Conditions" (items[5]). Positions 0 and 7
            // (header and footer) match no case.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    switch (position) {
                        case 1:
                            IntentHelper.openOfflineDownloads(getActivity());
                            break;
                        case 2:
                            IntentHelper.openMyList(getActivity());
                            break;
                        case 3:
                            IntentHelper.openBrowsePlaylistsMode(getActivity(), true);
                            break;
                        case 4:
                            IntentHelper.openRadioSelect(getActivity());
                            break;
                        case 5:

                            FaqOptions faqOptions = new FaqOptions();

                            faqOptions.shouldShowContactUsOnFaqScreens();
                            faqOptions.shouldShowContactUsOnAppBar();
                            faqOptions.shouldShowContactUsOnFaqNotHelpful();
                            Hotline.showFAQs(getActivity(), faqOptions);
                            break;
                        case 6:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://reelhouse.example/terms"));
                            startActivity(Intent.createChooser(browserIntent, "Open Browser..."));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Linear search over qualityValues; for example "high" gives index 2, while an unknown value
     * or null leaves -1.
     */
    private void findSelectedQualityIndex() {
        selectedQualityIndex = -1;
        if (selectedQuality != null) {
            for (int i = 0; i < qualityValues.length; i++) {
                if (selectedQuality.equals(qualityValues[i])) {
                    selectedQualityIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * The index is recomputed before the dialog opens so that the current quality is preselected;
     * -1 leaves no row preselected.
     */
    private void showQualityDialog() {
        findSelectedQualityIndex();
        String[] qualities = new String[qualityLabels.length];
        for (int i = 0; i < qualityLabels.length; i++) {
            // Only the first entry gets the suffix, so the list reads "Auto (Recommended)", "Ultra
            // High", "High", "Medium", "Low".
            qualities[i] = i == 0 ? qualityLabels[i] + " (Recommended)" : qualityLabels[i];
        }

        new MaterialDialog.Builder(getActivity()).title("PlayBack Settings").items(qualities).itemsCallbackSingleChoice(selectedQualityIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // The dialog keeps the pick until OK is pressed. Returning true lets the dialog
                // accept the selection.
                return true;
            }
        }).positiveText("OK").negativeText("Cancel").alwaysCallSingleChoiceCallback().onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                //change quality
                int pickedIndex = dialog.getSelectedIndex();
                // No row has been picked when the dialog opened without a preselection and the
                // user pressed OK straight away; the index is then negative and nothing is sent.
                if (pickedIndex >= 0) {
                    changeQuality(qualityValues[pickedIndex]);
                }

            }
        }).show();
    }

    /**
     * The spinner stays visible until the request finishes either way.
     */
    private void changeQuality(String quality) {

        progressBar.setVisibility(View.VISIBLE);
        Request qualityRequest = HerotalkiesSdk.getInstance().dataStore.updateDataUsage(new StringCallback() {
            @Override
            public void onResult(String newQuality) {
                // The stored value is the one the server returns, not the one requested, so the
                // subtitle reflects what was actually saved.
                selectedQuality = newQuality;
                findSelectedQualityIndex();
                refreshMenuAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError errorMsg) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), errorMsg.getDefaultMessage(), Toast.LENGTH_LONG).show();

            }
        }, quality);
        HerotalkiesSdk.getInstance().requestQueue.add(qualityRequest);
    }

    /**
     * Logged-in users are asked to confirm logout. Logged-out users are sent to login and the
     * hosting activity is closed.
     */
    public void onAuthButtonClick() {
        if (HerotalkiesSdk.isLoggedIn()) {
            showLogoutDialog();
        } else {
            IntentHelper.openLogin(getActivity(), "more");
            getActivity().finish();
        }
    }

    /**
     * Inflates the shared header/footer layout as a footer showing the user's name, email, a
     * Logout button and the version text, then adds it below the menu items.
     */
    private void addLoggedInFooter() {
        loggedInFooterView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.more_fragment_list_header_footer, listView, false);
        RelativeLayout layout = (RelativeLayout) loggedInFooterView.findViewById(R.id.rlMoreListFooter);
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Height is about 0.463 of the screen width: a 1080 px wide screen gives (int)(1080 *
        // 0.46296) = 499 px.
        layout.getLayoutParams().height = (int) (width * 0.46296); // keep the footer's aspect ratio relative to the screen width
        layout.getLayoutParams().width = width;

        Button btnLogout = (Button) loggedInFooterView.findViewById(R.id.btLogout);

        TextView tvUserName = (TextView) loggedInFooterView.findViewById(R.id.tvUserName);
        TextView tvUserEmail = (TextView) loggedInFooterView.findViewById(R.id.tvUserEmail);

        TextView appVersionName = (TextView) loggedInFooterView.findViewById(R.id.tvAppVersionName);

        // Callers reach this only while logged in, but the login state is read again here; when it
        // reads false, the button and user fields are hidden.
        if (HerotalkiesSdk.isLoggedIn()) {
            btnLogout.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.VISIBLE);
            tvUserEmail.setVisibility(View.VISIBLE);
            btnLogout.setText("Logout");

            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAuthButtonClick();
                }
            });
            tvUserName.setText(HerotalkiesSdk.getCurrentUser().displayName);
            tvUserEmail.setText(HerotalkiesSdk.getCurrentUser().email);
        } else {
            btnLogout.setVisibility(View.GONE);
            tvUserName.setVisibility(View.GONE);
            tvUserEmail.setVisibility(View.GONE);
        }

        appVersionName.setVisibility(View.VISIBLE);
        appVersionName.setText("\u0b85\u0ba9\u0bcd\u0baa\u0bc1\u0b9f\u0ba9\u0bcd "+codePointToString(0x1F497)+" \u0bae\u0bc6\u0b9f\u0bcd\u0bb0\u0bbe\u0bb8\u0bbf\u0bb2\u0bcd \u0b9a\u0bc6\u0b9e\u0bcd\u0b9a\u0ba4\u0bc1!" + "\r\n" + "Version Name: 4.4:370");
        listView.addFooterView(loggedInFooterView);
    }

    /**
     * Reuses the same layout as the logged-in footer, but as a header: the button reads "Login",
     * the email field shows a prompt, and the name and version fields are hidden.
     */
    private void addLoggedOutHeader() {
        loggedOutHeaderView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.more_fragment_list_header_footer, listView, false);
        RelativeLayout layout = (RelativeLayout) loggedOutHeaderView.findViewById(R.id.rlMoreListFooter);
        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        layout.getLayoutParams().height = (int) (width * 0.46296); // keep the header's aspect ratio relative to the screen width
        layout.getLayoutParams().width = width;

        Button btnLogout = (Button) loggedOutHeaderView.findViewById(R.id.btLogout);
        btnLogout.setVisibility(View.VISIBLE);
        btnLogout.setText("Login");

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuthButtonClick();
            }
        });
        TextView tvUserEmail = (TextView) loggedOutHeaderView.findViewById(R.id.tvUserEmail);
        tvUserEmail.setVisibility(View.VISIBLE);
        tvUserEmail.setText("Already a user ?");
        TextView userName = (TextView) loggedOutHeaderView.findViewById(R.id.tvUserName);
        userName.setVisibility(View.GONE);

        TextView appVersionName = (TextView) loggedOutHeaderView.findViewById(R.id.tvAppVersionName);
        appVersionName.setVisibility(View.GONE);
        listView.addHeaderView(loggedOutHeaderView);
    }

    private void showLogoutDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        builder.setMessage("Are you sure you want to Logout?");
        builder.setCancelable(true);
        // Only "Yes" starts the network logout; "No" just cancels the dialog.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The spinner is shown when logout starts. It is hidden on success or failure.
                progressBar.setVisibility(View.VISIBLE);

                // The same callback object handles success, the stop case and the retry case,
                // while the ErrorListener handles failure.
                Request logoutRequest = HerotalkiesSdk.getInstance().sessionManager.logout(new StatusCallback2() {
                    @Override
                    public void onComplete() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Logged out successfully!", Toast.LENGTH_LONG).show();

                        // On success the Facebook session is cleared only when AccountManager2
                        // reports one; the login screen then opens and this activity finishes.
                        if (AccountManager2.isFacebookSignedIn()) {
                            LoginManager.getInstance().logOut();
                        }

                        IntentHelper.openLogin(getActivity(), "More page");
                        getActivity().finish();
                    }

                    @Override
                    public boolean shouldStop() {
                        // This branch clears the Facebook session unconditionally and returns
                        // true.
                        LoginManager.getInstance().logOut();
                        return true;
                    }

                    @Override
                    public boolean shouldRetry() {
                        if (googleApiClient == null) {
                            // enableAutoManage ties the client's lifecycle to the hosting
                            // activity, and both callback interfaces are this fragment.
                            googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(MoreFragment.this).enableAutoManage(getActivity(), MoreFragment.this).addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).build();
                        }
                        if (!googleApiClient.isConnected()) {
                            googleApiClient.connect();
                        }

                        // The sign-out may be issued while connect() is still in progress;
                        // onConnected issues it again once the client is connected.
                        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                handleStatus(status);
                            }

                            public void handleStatus(Status status) {
                            }
                        });
                        return true;
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError errorMsg) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Problem in Sign out. Please try after some time!", Toast.LENGTH_LONG).show();
                    }
                });
                HerotalkiesSdk.getInstance().requestQueue.add(logoutRequest);
            }

        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Raises the spinner above its sibling views so that it is not drawn behind the list.
        progressBar.bringToFront();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after connect() from the logout flow succeeds, signing the user out of Google on
        // the now-connected client.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                handleStatus(status);
            }

            public void handleStatus(Status status) {
            }
        });
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Renders each menu label with an optional subtitle; only the "PlayBack Settings" row gets
     * one, taken from the fragment's selectedQualityIndex.
     */
    public class MenuAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] items;

        public MenuAdapter(Context context, String[] items) {
            super(context, R.layout.more_fragment_list_item, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows keep their ViewHolder in the view tag, so the lookups by id run only
            // when a row is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.more_fragment_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvListItemMoreFragment);
                viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.tvsubText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleView.setText(items[position]);
            // The row is matched by its label rather than its position, so the check works in both
            // item lists. Other rows have their subtitle cleared, because a recycled view may
            // still hold the quality text.
            if (items[position].equals("PlayBack Settings") && selectedQualityIndex >= 0) {
                viewHolder.subtitleView.setText(qualityLabels[selectedQualityIndex]);
            } else {
                viewHolder.subtitleView.setText("");
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sends the logged-in user's name, email, id, country and plan to the Hotline support library,
     * so its help screens carry the current account; nothing is sent when logged out.
     */
    public void updateHotlineUser() {
        if (HerotalkiesSdk.isLoggedIn()) {
            HotlineUser hotlineUser = Hotline.getInstance(getActivity()).getUser();
            hotlineUser.setName(HerotalkiesSdk.getCurrentUser().name);
            hotlineUser.setEmail(HerotalkiesSdk.getCurrentUser().email);
            hotlineUser.setExternalId(HerotalkiesSdk.getCurrentUser().userId);
            Hotline.getInstance(getActivity()).updateUser(hotlineUser);
            Map<String, String> userProperties = new HashMap<String, String>();
            userProperties.put("Country", HerotalkiesSdk.getCurrentUser().country);
            userProperties.put("Plan Name", HerotalkiesSdk.getCurrentUser().planName);
            Hotline.getInstance(getActivity()).updateUserProperties(userProperties);

        }
    }
}
