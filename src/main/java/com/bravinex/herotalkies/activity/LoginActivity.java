/*
 * Every login path ends with a sessionManager request that is queued with loginCallback and
 * errorListener. Each path sets the busy state first, and the result or the error clears it. The
 * email path may pause for the accounts permission and resume in onRequestPermissionsResult.
 * Facebook registers its callback on first use, then turns the SDK result into a Graph "me"
 * request before the app login. Google checks Play services, builds one client, and receives the
 * sign-in result in onActivityResult. deviceUserName is shared by all three paths, but only the
 * email path sets it.
 */
package com.bravinex.herotalkies.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.AnalyticsTracker;
import base.com.bravinex.herotalkies.ApiUrls;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.RentModel;
import base.com.bravinex.herotalkies.model.User;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.component.BaseActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Login with e-mail and password, Facebook or Google. "fromPage" names the screen that sent the
 * user here and "rentModel" a rental to pay once logged in. After login the user goes home, to
 * the rental payment, is offered to renew, or goes to the plans, in the order SignupActivity uses.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Matched in onActivityResult to pick out the Google sign-in result.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 0;
    /**
     * Passed to ensureAccountsPermission and matched in onRequestPermissionsResult.
     */
    private static final int ACCOUNTS_PERMISSION_REQUEST_CODE = 122;

    private EditText etEmail;
    private EditText etPassword;
    private Button btLogin;
    private ProgressBar progressBar;
    private RentModel rentModel;
    /**
     * Sent with every login. Only the email path sets it, so a Facebook or Google login made
     * before any email attempt sends null.
     */
    private String deviceUserName;
    /**
     * Null until the first Facebook tap. onActivityResult forwards results only after it is set.
     */
    private CallbackManager callbackManager;
    /**
     * Built on the first Google tap and released in onDestroy.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rental, when passed, changes where a login without a subscription leads (see
        // loginCallback).
        if (extras.containsKey("rentModel")) {
            rentModel = extras.getParcelable("rentModel");
        }

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        etEmail = new EditText(this);
        etEmail.setHint("Email");
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etPassword = new EditText(this);
        etPassword.setHint("Password");
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The Login button is added first and the two fields are then inserted at 0 and 1. The
        // screen therefore reads email, password, Login, and the other items in the order they are
        // added.
        btLogin = addButton(form, "Login");
        form.addView(etEmail, 0, fullWidth());
        form.addView(etPassword, 1, fullWidth());
        Button btFacebook = addButton(form, "Continue with Facebook");
        Button btGoogle = addButton(form, "Continue with Google");
        TextView tvForgotPassword = addLink(form, "Forgot password?");
        TextView tvSignup = addLink(form, "New here? Sign up");
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        form.addView(progressBar);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(form);
        setContentView(scrollView);

        // An e-mail passed in the extras prefills the field.
        if (extras.containsKey("entry_email")) {
            etEmail.setText(extras.getString("entry_email"));
        }

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed for this check, so a password made only of spaces
                // passes it.
                if (etEmail.getText().toString().trim().isEmpty() || etPassword.getText().toString().isEmpty()) {
                    showError("Please enter your email and password");
                } else if (DeviceInfo.ensureAccountsPermission(LoginActivity.this, ACCOUNTS_PERMISSION_REQUEST_CODE)) {
                    // Without the permission, login continues from onRequestPermissionsResult.
                    deviceUserName = DeviceInfo.getGoogleAccountName(LoginActivity.this);
                    loginWithEmail();
                }
            }
        });

        btFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is registered before login starts, so the SDK result has somewhere
                // to go. The result arrives through onActivityResult.
                registerFacebookCallback();
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });
        btGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPasswordDialog();
            }
        });
        tvSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rental goes to signup so it can continue after the account is made. This
                // screen closes.
                IntentHelper.openSignupWithRent(LoginActivity.this, "Login page", rentModel);
                finish();
            }
        });
    }

    /**
     * The Facebook SDK is set up by the application, so its login callback is registered only when
     * the user picks Facebook.
     */
    private void registerFacebookCallback() {
        // This keeps repeated Facebook taps from registering a second callback.
        if (callbackManager != null) {
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A login that granted no e-mail access is treated as a failure.
                if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                    // Logged out so that the next tap asks for the e-mail permission again.
                    LoginManager.getInstance().logOut();
                    showError("Please give us access to your email id to proceed ");
                    return;
                }
                // The returned JSON and the response are handed to loginWithFacebook, which makes
                // the app's own login request.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                loginWithFacebook(object, response);
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Nothing to undo here, because the busy state is set only later, in
            // loginWithFacebook.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                // The exception message may be null; showError then shows its fallback text.
                showError(exception.getMessage());
            }
        });
    }

    /**
     * This returns new params on each call, so no two views share one instance.
     */
    private LinearLayout.LayoutParams fullWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(this);
        button.setText(text);
        parent.addView(button, fullWidth());
        return button;
    }

    private TextView addLink(LinearLayout parent, String text) {
        TextView link = new TextView(this);
        link.setText(text);
        link.setGravity(Gravity.CENTER);
        // 12dp is converted to pixels. For example, a density of 2.0 gives 24px of padding.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        link.setPadding(padding, padding, padding, padding);
        parent.addView(link, fullWidth());
        return link;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (etEmail != null) {
            outState.putString("entry_email", etEmail.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The auto-managed link is stopped before disconnecting because enableAutoManage tied the
        // client to this activity.
        if (googleApiClient != null) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();
        }
    }

    /**
     * Only the Login button is disabled while busy. The Facebook and Google buttons stay usable.
     */
    private void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        btLogin.setEnabled(!busy);
    }

    /**
     * Dialogs are skipped once the activity is destroyed. A null message falls back to generic
     * text.
     */
    private void showError(String message) {
        if (isActivityDestroyed()) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title("Error")
                .content(message == null ? "Something went wrong" : message)
                .positiveText("Ok")
                .show();
    }

    /**
     * A new listener is made per request. It clears the busy state before showing the error.
     */
    private ErrorListener errorListener() {
        return new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                setBusy(false);
                showError(error.getDefaultMessage());
            }
        };
    }

    /**
     * The two flags are the session manager's: whether the account has a subscription, and
     * whether the one it had has expired.
     */
    private Callbacks.UserFlagsCallback loginCallback() {
        // The checks run in order: subscribed, then rental, then expired, then plans. For example,
        // subscribed false, a rental present and expired true leads to rental payment, and the
        // renew dialog never shows. Only the expired branch keeps this screen open, to host the
        // dialog.
        return new Callbacks.UserFlagsCallback() {
            @Override
            public void onResult(User user, boolean subscribed, boolean subscriptionExpired) {
                setBusy(false);
                // Runs after every successful login, before any navigation.
                AnalyticsTracker.identifyUser();
                if (subscribed) {
                    IntentHelper.openMigrationHome(LoginActivity.this);
                    finish();
                } else if (rentModel != null) {
                    IntentHelper.openRentPayment(LoginActivity.this, rentModel);
                    finish();
                } else if (subscriptionExpired) {
                    showRenewSubscriptionDialog(user);
                } else {
                    IntentHelper.openNewPlan(LoginActivity.this, null, true);
                    finish();
                }
            }
        };
    }

    private void loginWithEmail() {
        setBusy(true);
        // The email is sent trimmed and the password as typed.
        Request request = HerotalkiesSdk.getInstance().sessionManager.login(this,
                etEmail.getText().toString().trim(), etPassword.getText().toString(), deviceUserName,
                loginCallback(), errorListener());
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    private void loginWithFacebook(JSONObject user, GraphResponse response) {
        setBusy(true);
        Request request = HerotalkiesSdk.getInstance().sessionManager.loginWithFacebook(this, user, response,
                deviceUserName, loginCallback(), errorListener());
        // A null request means no login was sent. The busy state is cleared here and no error is
        // shown.
        if (request != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else {
            setBusy(false);
        }
    }

    private void startGoogleSignIn() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Play services must be usable before any client is built. Otherwise a dialog or toast is
        // shown and nothing else happens.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 2404).show();
            } else {
                Toast.makeText(this, "Google sign in is not available on this device", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // The client is built once and reused for later taps. Auto-manage connects it with this
        // activity and reports failures to onConnectionFailed.
        if (googleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        // Cleared again in onActivityResult when sign-in does not succeed, by the error listener,
        // or in onConnectionFailed.
        setBusy(true);
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), GOOGLE_SIGN_IN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded while the Facebook callback is set, and the SDK picks out its
        // own.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A cancelled or failed sign-in only clears the busy state and shows no message.
            if (result != null && result.isSuccess()) {
                Request request = HerotalkiesSdk.getInstance().sessionManager.loginWithGoogle(this,
                        result.getSignInAccount(), deviceUserName, loginCallback(), errorListener());
                HerotalkiesSdk.getInstance().requestQueue.add(request);
            } else {
                setBusy(false);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A connection failure only clears the busy state.
        setBusy(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == ACCOUNTS_PERMISSION_REQUEST_CODE) {
            // A denial still logs in, only without the device account name.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // The account name is read only when the first result is a grant. Otherwise it is
            // reset to null.
            deviceUserName = granted ? DeviceInfo.getGoogleAccountName(this) : null;
            loginWithEmail();
            return;
        }
        // Other request codes go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The user is passed in because the renew link is built from user.renewKey.
     */
    private void showRenewSubscriptionDialog(final User user) {
        new MaterialDialog.Builder(this)
                .title("Renew Subscription")
                .content("Your subscription has ended. Renew it now?")
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This screen stays open under the browser view, so the user comes back to
                        // the same dialog-less login screen.
                        IntentHelper.startIntent(LoginActivity.this,
                                new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.renewBaseUrl + user.renewKey)));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining renewal still goes home, as for a subscribed user.
                        IntentHelper.openMigrationHome(LoginActivity.this);
                        finish();
                    }
                })
                .show();
    }

    /**
     * The dialog's input is prefilled with the email currently typed, under an empty hint.
     */
    private void showForgotPasswordDialog() {
        new MaterialDialog.Builder(this)
                .title("Forgot Password ?")
                .content("Please enter your registered email ")
                .positiveText("send link")
                .input("", etEmail.getText().toString(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, @Nullable CharSequence input) {
                        setBusy(true);
                        // Success and failure each show a toast. The busy state is cleared in both
                        // cases and also by the error listener.
                        Request request = HerotalkiesSdk.getInstance().sessionManager.sendPasswordResetLink(String.valueOf(input), new Callbacks.BooleanCallback2() {
                            @Override
                            public void onResult(boolean success) {
                                setBusy(false);
                                Toast.makeText(LoginActivity.this, success
                                        ? "A link to reset your password has been sent to your email"
                                        : "Oops Something went Wrong", Toast.LENGTH_LONG).show();
                            }
                        }, errorListener());
                        // The reset request is queued like the logins. The login screen stays open
                        // throughout.
                        HerotalkiesSdk.getInstance().requestQueue.add(request);
                    }
                })
                .show();
    }
}
