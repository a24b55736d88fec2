/*
 * Runs the TV sign-in screen: it shows email and password fields and, on a button press, sends a
 * login request through the SDK session manager. Before sending, it tries to read the device
 * account name as a token; if the accounts permission is refused, it sends null instead. The
 * result decides where the user goes next. A subscriber with TV access goes to the migration
 * screen, a subscriber without it gets an upgrade dialog or a toast, and a non-subscriber gets a
 * dialog. The login button stays disabled while a request is in flight.
 */
package tv.com.bravinex.herotalkies.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.User;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.wang.avi.AVLoadingIndicatorView;

public class TVLoginActivity extends BaseActivity2 {

    /**
     * The six bound views are package-private so that TVLoginActivity_ViewBinding can assign them
     * directly; they stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.tv_etEmail)
    EditText tv_etEmail;
    @BindView(R.id.tv_etPassword)
    EditText tv_etPassword;
    @BindView(R.id.pbLoginProgress)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.tv_btLogin)
    Button tv_btLogin;
    @BindView(R.id.tv_ivLoginBackground)
    ImageView tv_ivLoginBackground;
    @BindView(R.id.tv_ivHTLogo)
    ImageView tv_ivHTLogo;

    /**
     * Must equal the literal 123 that onRequestPermissionsResult switches on; if only one of them
     * changes, the result falls to the default branch and login never starts.
     */
    private final int permissionRequestCode = 123;
    /**
     * Account name sent with the login request; it is null when the permission is denied, and
     * login still goes ahead with it null.
     */
    private String token = null;
    int loginState = 1;
    public int stateSuccess = 1;
    public int stateFailure = 2;

    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_activity_login);

        // bind must run after setContentView because the views are looked up in the inflated
        // layout; the two Glide loads below need the bound ImageViews.
        ButterKnife.bind(this);
        Glide.with(this).load(R.drawable.tv_login_bg).into(tv_ivLoginBackground);
        Glide.with(this).load(R.drawable.logoone).into(tv_ivHTLogo);

        context = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // an interrupted permission request delivers empty results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Both branches call doLogin, so refusing the permission only drops the token
                    // and never blocks sign-in.
                    token = DeviceInfo.getGoogleAccountName(TVLoginActivity.this);
                    doLogin();
                } else {
                    token = null;
                    doLogin();
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    public void login_button_clicked(View view) {

        // When ensureAccountsPermission returns true, the account name can be read at once; when
        // it returns false, nothing happens here, and login starts only from
        // onRequestPermissionsResult under code 123.
        if (DeviceInfo.ensureAccountsPermission(this, permissionRequestCode)) {
            token = DeviceInfo.getGoogleAccountName(TVLoginActivity.this);

            doLogin();
        }

    }

    private void doLogin() {
        // The button stays disabled for the whole request so repeated presses cannot queue
        // duplicate logins; each outcome that leaves the user on this screen re-enables it.
        progressBar.setVisibility(View.VISIBLE);
        disableLoginButton();

        // The request is built from the field text at this moment and the current token; nothing
        // is sent until it is added to the request queue at the end of this method.
        Request request = HerotalkiesSdk.getInstance().sessionManager.login(
                this,
                tv_etEmail.getText().toString(),
                tv_etPassword.getText().toString(),
                token,
                new Callbacks.UserFlagsCallback() {
                    @Override
                    public void onResult(User u, boolean isSubcribed, boolean hasSubscriptionExpired) {
                        progressBar.setVisibility(View.GONE);


                        // A subscriber with TV access leaves for the migration screen; a
                        // subscriber without it gets the upgrade dialog on a basic plan or a toast
                        // otherwise; a non-subscriber gets the no-subscription dialog.
                        if (isSubcribed) {
                            if (u.hasTvAccess) {


                                // Analytics and crash-report calls are wrapped so that any
                                // exception they throw is only printed and cannot stop the
                                // navigation below.
                                try {
                                    Answers.getInstance().logLogin(new LoginEvent().putMethod("Email").putSuccess(true));
                                    com.crashlytics.android.Crashlytics.setUserEmail(u.email);
                                    com.crashlytics.android.Crashlytics.setUserName(u.userName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ActivityLauncher.openMigration(TVLoginActivity.this);
                                // Finishing after opening the next screen keeps the login screen
                                // out of the back stack.
                                finish();
                            } else {
                                // The SDK-wide basic-plan check decides first; only when it is
                                // false is the user's planName checked case-insensitively, so a
                                // plan named "Basic Monthly" gets the first toast.
                                if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                                    showUpgradePlanDialog();
                                } else {
                                    if (u.planName.toLowerCase().contains("basic")) {
                                        Toast.makeText(TVLoginActivity.this, "You are in basic plan! Please use our website! #sorringa", Toast.LENGTH_SHORT).show();
                                        enableLoginButton();
                                    } else {
                                        Toast.makeText(TVLoginActivity.this, "Please use our website! #sorringa", Toast.LENGTH_SHORT).show();
                                        enableLoginButton();
                                    }

                                }

                            }
                        } else {
                            // The login button stays disabled while this dialog is open and is
                            // re-enabled only when OK is pressed.
                            showNoSubscriptionDialog();

                        }

                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HerotalkiesError error) {
                        // OK only dismisses the dialog; hiding the progress bar and re-enabling
                        // the button below let the user correct the input and retry.
                        AlertDialog.Builder builder = new AlertDialog.Builder(TVLoginActivity.this);
                        builder.setMessage(error.getDefaultMessage())
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.create().show();

                        progressBar.setVisibility(View.GONE);
                        enableLoginButton();

                    }
                });

        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    private void showNoSubscriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alert_message_no_subscription))
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityLauncher.openMigration(TVLoginActivity.this);
                        enableLoginButton();

                        finish();
                    }
                });
        builder.create().show();
    }

    void disableLoginButton() {
        tv_btLogin.setEnabled(false);
    }

    void enableLoginButton() {
        tv_btLogin.setEnabled(true);
    }


    /**
     * The button is re-enabled before the dialog is shown, although both choices then leave this
     * screen with finish.
     */
    private void showUpgradePlanDialog() {
        User currentUser = HerotalkiesSdk.getCurrentUser();

        enableLoginButton();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alert_message_upgrade_your_plan))
                .setPositiveButton("Upgrade Plan", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityLauncher.openUpgradePlan(TVLoginActivity.this, true);
                        finish();
                    }
                })
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityLauncher.openMigration(TVLoginActivity.this);
                        finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the back key also opens the migration screen, so
        // leaving login always lands there.
        ActivityLauncher.openMigration(TVLoginActivity.this);
        finish();
    }
}
