/*
 * Runs the signup screen: email registration with name, email and password, Facebook and Google
 * sign-in, a forgot-password dialog and live referral-code validation. Each path builds a request
 * through HerotalkiesSdk's sessionManager and adds it to the shared request queue. Its callbacks
 * hide the progress indicator and send the user home, to rent payment, to a renewal dialog or to
 * plan selection. A non-null rentModel from the launch extras moves a successful signup to rent
 * payment. deviceUserName comes from DeviceInfo after the accounts permission check and is passed
 * to every register and social login call. Form fields and deviceUserName go into the saved-state
 * bundle under the keys onCreate reads from extras.
 */
package com.bravinex.herotalkies.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.AnalyticsTracker;
import base.com.bravinex.herotalkies.ApiUrls;
import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.LoginBackground;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.model.RentModel;
import base.com.bravinex.herotalkies.model.Settings2;
import base.com.bravinex.herotalkies.model.User;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mikepenz.iconics.view.IconicsImageView;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Arrays;

import common.logging.Logger;

import org.json.JSONObject;

/**
 * The Google API connection interfaces are implemented because enableAutoManage(this, this) in
 * onClick registers this activity as the failure listener; only onConnectionFailed does any work.
 */
public class SignupActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    @BindView(R.id.tvLogin)
    TextView tvLogin;
    @BindView(R.id.tvForgotPassword)
    TextView tvForgotPassword;
    @BindView(R.id.btSignUp)
    Button btSignUp;

    @BindView(R.id.etFullName)
    EditText etFullName;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPassword)
    ShowHidePasswordEditText etPassword;

    @BindView(R.id.btGoogleFrame)
    Button btGoogleFrame;
    @BindView(R.id.pbSignupProgress)
    AVLoadingIndicatorView pbSignupProgress;
    @BindView(R.id.etReferralCode)
    EditText etReferralCode;
    @BindView(R.id.ReferralValid)
    IconicsImageView referralTick;
    @BindView(R.id.ReferralText)
    TextView referralText;
    @BindView(R.id.PBReferealValid)
    ProgressBar PBReferealValid;
    @BindView(R.id.signupbg)
    ImageView signupbg;
    @BindView(R.id.referralLayout)
    View referralLayout;
    @BindView(R.id.btFacebook)
    LoginButton loginButton;
    @BindView(R.id.btFacebookFrame)
    Button btFacebookFrame;
    @BindView(R.id.btGoogle)
    SignInButton btGoogle;
    /**
     * Holds the token from the last successful Facebook login, set before the null check below, so
     * it can be null.
     */
    AccessToken accessToken;
    /**
     * Account name from DeviceInfo, or null when the accounts permission is denied; passed
     * unchanged to register, loginWithFacebook and loginWithGoogle.
     */
    private String deviceUserName;
    /**
     * Settings from the last valid referral code; set to null whenever validation fails.
     */
    private Settings2 referralInfo;

    /**
     * Must receive every onActivityResult, or the Facebook LoginButton callback registered in
     * onCreate never fires.
     */
    CallbackManager callbackManager;
    private final int googleSignInRequestCode = 123;
    /**
     * Passed to ensureAccountsPermission and matched in onRequestPermissionsResult, so
     * registration resumes once the user answers the prompt.
     */
    private final int contactsPermissionRequestCode = 122;
    /**
     * Built on the first Google click only, reused after that, and released in onDestroy.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * When set, a successful email signup, or a social login that isn't already logged in, opens
     * rent payment instead of the plan or renewal flow.
     */
    private RentModel rentModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor and setStatusBarColor exist only from API 21, so older devices
        // keep the theme colours.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);
        // The fromPage extra labels the analytics event; a missing extra is recorded as "Unknown".
        if (getIntent() != null && getIntent().hasExtra("fromPage")) {
            AnalyticsTracker.trackStartTrialClick(this.getIntent().getStringExtra("fromPage"));
        } else {
            AnalyticsTracker.trackStartTrialClick("Unknown");
        }

        if (extras.containsKey("rentModel")) {
            rentModel = extras.getParcelable("rentModel");
        }

        // Starts disabled; the first password edit enables it, and failure callbacks enable it
        // again after a request.
        btSignUp.setEnabled(false);

        tvLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        btFacebookFrame.setOnClickListener(this);
        btGoogleFrame.setOnClickListener(this);
        btSignUp.setOnClickListener(this);

        Glide.with(this).load(LoginBackground.backgroundUrlFor(this)).into(signupbg);

        if (rentModel != null) {
            referralLayout.setVisibility(View.GONE);
        } else {
            referralLayout.setVisibility(View.GONE);
        }

        // Resets the CodeApplied preference to "false" every time the screen is created.
        savePreference("CodeApplied", "false");

        // Email is requested because the success callback logs out and stops when the user denies
        // email access.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // The manager must exist before registerCallback below and before onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including a deletion, enables the button; the 8-character minimum is
                // only checked on click.
                btSignUp.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                if (loginResult.getAccessToken() != null) {
                    // When email was just denied, the Facebook session is cleared and only a
                    // dialog appears; no server request is sent.
                    if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                        LoginManager.getInstance().logOut();
                        new MaterialDialog.Builder(SignupActivity.this)
                                .title("Permission Denied")
                                .content("Please give us access to your email id to proceed ")
                                .positiveText("Ok")
                                .show();
                    } else {
                        // Fetches id, name, email and gender for the logged-in user; the JSON and
                        // the raw response go to signupWithFacebook when the call completes.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        signupWithFacebook(object,response);
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }


                }
            }

            // Cancel and error do nothing, so the screen stays as it was.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        etReferralCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs on every change, so typing "AB" sends two validations; applyReferralCode
                // cancels the first so only the last one updates the UI.
                applyReferralCode(editable.toString());
            }
        });
        // Both indicators start hidden; each request shows one and its callbacks hide it.
        pbSignupProgress.setVisibility(View.GONE);
        PBReferealValid.setVisibility(View.GONE);

        // Restores fields under the keys onSaveInstanceState writes. The watchers are already
        // attached, so a restored password enables the signup button and a restored referral code
        // starts validation.
        if (extras.containsKey("entry_email"))
            etEmail.setText(extras.getString("entry_email"));
        if (extras.containsKey("entry_password"))
            etPassword.setText(extras.getString("entry_password"));
        if(extras.containsKey("entry_referralcode")){
            etReferralCode.setText(extras.getString("entry_referralcode"));
        }
        if(extras.containsKey("entry_fullname")){
            etFullName.setText(extras.getString("entry_fullname"));
        }
        if(extras.containsKey("deviceUserName")){
            deviceUserName = extras.getString("deviceUserName");
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fields are null-checked because unbind clears every bound view; the keys match those
        // onCreate reads back.
        if(etEmail != null){
            outState.putString("entry_email",etEmail.getText().toString());
        }
        if(etFullName != null){
            outState.putString("entry_fullname",etFullName.getText().toString());
        }
        if(etReferralCode != null){
            outState.putString("entry_referralcode",etReferralCode.getText().toString());
        }
        if(etPassword != null){
            outState.putString("entry_password",etPassword.getText().toString());
        }
        if(deviceUserName != null){
            outState.putString("deviceUserName",deviceUserName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a client built by a Google click needs releasing: stopAutoManage detaches it from
        // this activity's lifecycle, then disconnect closes it.
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
        }
    }

    /**
     * Writes one string to the default shared preferences; apply saves asynchronously, so a failed
     * write isn't reported.
     */
    private void savePreference(String key, String value) {
        SharedPreferences.Editor editor
                = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSignUp:
                // length > 7 means at least 8 characters: "abcdefg" (7) shows the error dialog,
                // "abcdefgh" (8) continues.
                if (etPassword.getText().toString().length() > 7) {
                    // A true result means registration can start now. On false nothing more
                    // happens here, and onRequestPermissionsResult later calls registerWithEmail
                    // whether or not permission was granted.
                    if (DeviceInfo.ensureAccountsPermission(SignupActivity.this, contactsPermissionRequestCode)) {
                        deviceUserName = DeviceInfo.getGoogleAccountName(this);
                        registerWithEmail();
                    }
                } else {
                    new MaterialDialog.Builder(this)
                            .title("Error")
                            .content("Password should be minimum 8 characters")
                            .positiveText("Ok")
                            .show();
                }
                break;
            case R.id.btFacebookFrame:
                // The visible frame button forwards its click to the Facebook LoginButton, whose
                // registered callback handles the result.
                loginButton.performClick();
                break;
            case R.id.btGoogleFrame:

                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
                // Without working Play services, a user-resolvable problem gets the platform's
                // error dialog and any other gets a toast; no sign-in starts in either case.
                if (resultCode != ConnectionResult.SUCCESS) {
                    if (apiAvailability.isUserResolvableError(resultCode)) {
                        apiAvailability.getErrorDialog(this, resultCode, 2404).show();
                    } else {
                        Toast.makeText(this, "Google sign in is not avaialble in this device", Toast.LENGTH_LONG).show();
                    }
                } else {
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    // The client is created once and reused on later clicks.
                    if (googleApiClient == null) {
                        googleApiClient = new GoogleApiClient.Builder(this)
                                .enableAutoManage(this, this)
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();
                    }
                    pbSignupProgress.setVisibility(View.VISIBLE);

                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    // Request code 0 is the value onActivityResult checks to recognise the Google
                    // sign-in result.
                    startActivityForResult(signInIntent, 0);
                }


                break;
            case R.id.tvLogin:
                // The rent model travels to the login screen, and finish() removes signup from the
                // back stack.
                IntentHelper.openLoginWithRent(this, "Signup page", rentModel);
                finish();
                break;
            case R.id.tvForgotPassword:
                showForgotPasswordDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case contactsPermissionRequestCode: {
                // An empty grantResults array, as when the prompt is dismissed, counts as denied.
                // The denied branch still registers, only with deviceUserName set to null.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    deviceUserName = DeviceInfo.getGoogleAccountName(this);
                    registerWithEmail();
                } else {
                    Toast.makeText(getApplicationContext(), "WRITE_CONTACTS Denied", Toast.LENGTH_SHORT).show();
                    deviceUserName = null;
                    registerWithEmail();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Logger.log("onConnectionFailed:" + connectionResult);
        // Restores the controls so the user can retry or choose another method.
        pbSignupProgress.setVisibility(View.GONE);
        btSignUp.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded first so the Facebook SDK can handle its own login result;
        // other request codes still reach the check below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Logger.log("handleSignInResult:" + result.isSuccess());
        // Any failure, such as the user backing out of the account picker, just restores the
        // progress indicator and button.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            signupWithGoogle(acct);

        } else {
            btSignUp.setEnabled(true);
            pbSignupProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Yes opens renewBaseUrl + user.renewKey as a VIEW intent and No opens home; neither choice
     * finishes this activity.
     */
    void showRenewSubscriptionDialog(final User user){
        new MaterialDialog.Builder(this)
                .title("Renew Subscription")
                .content(getString(R.string.RenewSubscription))
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(ApiUrls.renewBaseUrl +user.renewKey));
                        IntentHelper.startIntent(SignupActivity.this, i);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        IntentHelper.openMigrationHome(SignupActivity.this);
                    }
                })
                .show();
    }

    /**
     * Routing order: a subscribed user goes home even when rentModel is set. Otherwise rent goes to
     * payment, an expired subscription shows the renewal dialog, and anything else goes to
     * proceedAfterSignup.
     */
    private void signupWithFacebook(JSONObject jsonObject, GraphResponse response) {
        pbSignupProgress.setVisibility(View.VISIBLE);
        // The server replies with two flags: userLoggedIn and subscriptionExpired. A null request
        // is never queued (see below), and then no callback runs.
        Request request = HerotalkiesSdk.getInstance().sessionManager.loginWithFacebook(this, jsonObject,response, deviceUserName, new Callbacks.UserFlagsCallback() {
            @Override
            public void onResult(final User user, boolean userLoggedIn, boolean subscriptionExpired) {
                if (userLoggedIn) {
                    try {
                        // Analytics calls are wrapped so an exception from them can't stop the
                        // navigation that follows.
                        Answers.getInstance().logSignUp(new SignUpEvent().putMethod("fb/Google Login").putSuccess(true));
                        Crashlytics.setUserIdentifier(user.id);

                        Crashlytics.setUserEmail(user.email);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pbSignupProgress.setVisibility(View.GONE);
                    IntentHelper.openMigrationHome(SignupActivity.this);
                    finish();
                } else if (rentModel != null) {
                    pbSignupProgress.setVisibility(View.GONE);
                    IntentHelper.openRentPayment(SignupActivity.this, rentModel);
                    finish();
                } else {
                    if (!subscriptionExpired) {
                        pbSignupProgress.setVisibility(View.GONE);
                        proceedAfterSignup();
                    } else {
                        pbSignupProgress.setVisibility(View.GONE);
                        showRenewSubscriptionDialog(user);
                    }

                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // The dialog is only shown while the activity is alive, but the indicator is
                // hidden either way.
                if (!isActivityDestroyed())
                    new MaterialDialog.Builder(SignupActivity.this)
                        .title("Error")
                        .content(error.getDefaultMessage())
                        .positiveText("Ok")
                        .show();
                pbSignupProgress.setVisibility(View.GONE);
            }
        });

        // A null request means nothing is sent, and the progress indicator stays visible.
        if(request != null){
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }

    }

    /**
     * Routes the server result exactly as signupWithFacebook does: logged in goes home, then rent
     * payment, then plan selection or the renewal dialog.
     */
    private void signupWithGoogle(GoogleSignInAccount account) {
        pbSignupProgress.setVisibility(View.VISIBLE);
        // The Google account from the sign-in result is sent together with deviceUserName.
        Request request = HerotalkiesSdk.getInstance().sessionManager.loginWithGoogle(this, account, deviceUserName, new Callbacks.UserFlagsCallback() {
            @Override
            public void onResult(final User user, boolean userLoggedIn, boolean subscriptionExpired) {

                if (userLoggedIn) {
                    try {
                        Answers.getInstance().logSignUp(new SignUpEvent().putMethod("fb/Google Login").putSuccess(true));
                        Crashlytics.setUserIdentifier(user.id);

                        Crashlytics.setUserEmail(user.email);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pbSignupProgress.setVisibility(View.GONE);
                    IntentHelper.openMigrationHome(SignupActivity.this);
                    finish();
                } else if (rentModel != null) {
                    pbSignupProgress.setVisibility(View.GONE);
                    IntentHelper.openRentPayment(SignupActivity.this, rentModel);
                    finish();
                } else {
                    if (!subscriptionExpired) {
                        pbSignupProgress.setVisibility(View.GONE);
                        proceedAfterSignup();
                    } else {
                        pbSignupProgress.setVisibility(View.GONE);
                        showRenewSubscriptionDialog(user);
                    }
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                if (!isActivityDestroyed())
                    new MaterialDialog.Builder(SignupActivity.this)
                        .title("Error")
                        .content(error.getDefaultMessage())
                        .positiveText("Ok")
                        .show();
                pbSignupProgress.setVisibility(View.GONE);
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    private void registerWithEmail() {
        // Disabling the button blocks a second submission while the request is pending; only the
        // error path enables it again.
        btSignUp.setEnabled(false);
        pbSignupProgress.setVisibility(View.VISIBLE);

        Request request = HerotalkiesSdk.getInstance().sessionManager.register(this, etEmail.getText().toString(), etFullName.getText().toString(),
                etPassword.getText().toString(), deviceUserName,
                new Callbacks.UserCallback() {
                    @Override
                    public void onResult(User user) {
                        // Analytics are skipped once the activity is destroyed, but the navigation
                        // below still runs.
                        if (!isActivityDestroyed()) {
                            try {
                                Answers.getInstance().logSignUp(new SignUpEvent().putMethod("Email").putSuccess(true));
                                Crashlytics.setUserIdentifier(user.id);
                                Crashlytics.setUserEmail(user.email);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        pbSignupProgress.setVisibility(View.GONE);

                        // Rental signups go straight to payment; all others go through
                        // proceedAfterSignup's country check.
                        if ( rentModel != null ) {
                            pbSignupProgress.setVisibility(View.GONE);
                            IntentHelper.openRentPayment(SignupActivity.this, rentModel);
                            finish();
                        } else {
                            proceedAfterSignup();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // A server message equal, ignoring case, to the AlreadyRegisteredError
                        // string sends the user to login with the same rentModel and closes
                        // signup; any other error shows a dialog.
                        if (!isActivityDestroyed()
                                && error.getDefaultMessage().equalsIgnoreCase(getString(R.string.AlreadyRegisteredError))) {
                            IntentHelper.openLoginWithRent(
                                    SignupActivity.this,
                                    "Signup page",
                                    rentModel
                            );
                            Toast.makeText(getApplicationContext(), "You are already registered. Please login in", Toast.LENGTH_LONG).show();
                            finish();
                        } else if (!isActivityDestroyed()) {
                            new MaterialDialog.Builder(SignupActivity.this)
                                    .title("Error")
                                    .content(error.getDefaultMessage())
                                    .positiveText("Ok")
                                    .show();
                        }

                        // Runs on every error, so the form can be resubmitted.
                        pbSignupProgress.setVisibility(View.GONE);
                        btSignUp.setEnabled(true);
                    }
                });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }



    private void proceedAfterSignup() {
        // The current user's country is compared ignoring case, so "India" matches. A destroyed
        // activity falls through to plan selection.
        if(HerotalkiesSdk.getCurrentUser().country.equalsIgnoreCase("india") && !isActivityDestroyed()){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(SignupActivity.this);
            builder1.setMessage("HeroTalkies is not yet available in India. You can\u2019t access our App now. Sorry.");
            // The dialog can't be cancelled, so its only button, which opens home and finishes, is
            // the one way out.
            builder1.setNegativeButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            IntentHelper.openMigrationHome(SignupActivity.this);
                            finish();
                        }
                    });

            builder1.setCancelable(false);
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
        else {
            // Opens plan selection with arguments null and true, then finishes.
            IntentHelper.openNewPlan(SignupActivity.this,null,true);
            finish();
        }
    }

    void showForgotPasswordDialog(){
        new MaterialDialog.Builder(this)
                .title("Forgot Password ?")
                .content("Please enter your registered email ")
                .positiveText("send link")
                .input("", "",new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        pbSignupProgress.setVisibility(View.VISIBLE);
                        Request request = HerotalkiesSdk.getInstance().sessionManager.sendPasswordResetLink(input.toString(), new Callbacks.BooleanCallback2() {
                            @Override
                            public void onResult(boolean success) {
                                // A false result shows a toast; a request error goes to the
                                // listener's dialog instead.
                                if(success) {
                                    new MaterialDialog.Builder(SignupActivity.this).title("Link Sent")
                                            .content("A link to reset your password has been sent successfully to your email !")
                                            .positiveText("Ok")
                                            .show();
                                }else {
                                    Toast.makeText(getApplicationContext(),"Oops Something went Wrong" , Toast.LENGTH_LONG).show();
                                }
                                pbSignupProgress.setVisibility(View.GONE);

                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HerotalkiesError error) {
                                if (!isActivityDestroyed())
                                    new MaterialDialog.Builder(SignupActivity.this)
                                        .title("Error")
                                        .content(error.getDefaultMessage())
                                        .positiveText("Ok")
                                        .show();
                                pbSignupProgress.setVisibility(View.GONE);
                            }
                        });

                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                    }
                })
                .show();

    }
    public void applyReferralCode(final String referralCode) {


        // Drops any pending "referral"-tagged request, so a stale answer for an earlier code can't
        // overwrite the result for the current text.
        HerotalkiesSdk.getInstance().requestQueue.cancelAll("referral");
        PBReferealValid.setVisibility(View.VISIBLE);

        Request request = HerotalkiesSdk.getInstance().sessionManager.validateReferralCode(referralCode, new Callbacks.ItemCallback2() {
            @Override
            public void onResult(Settings2 data) {
                // Built from the server settings: a value of 10 gives "...get 10% discount on your
                // next billing".
                String message = "Applied Successfully! \n" +
                        "You and your friend " +
                        data.title
                        + "get " + data.value + "% discount on your next billing";


                referralInfo = data;
                PBReferealValid.setVisibility(View.GONE);
                referralTick.setVisibility(View.VISIBLE);
                referralText.setText(message);
                referralText.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                // An invalid code or request error clears the stored info, hides the tick and
                // empties the message.
                referralInfo = null;
                PBReferealValid.setVisibility(View.GONE);
                referralTick.setVisibility(View.GONE);
                referralText.setText("");
            }
        });

        // The tag must match the one cancelAll uses above, or earlier requests would never be
        // cancelled.
        request.setTag("referral");
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }
}
