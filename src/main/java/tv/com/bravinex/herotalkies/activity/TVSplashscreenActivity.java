/*
 * Splash step that decides where the user goes at start. onStart sends guests to login after a
 * short delay. For logged-in users it asks the server for the subscription status over Volley and
 * branches on the reply: an invalid session goes to login, an inactive subscription gets a dialog,
 * a pending migration opens the migration screen, a basic plan gets an upgrade dialog, and
 * otherwise a toast is shown and a user-status fetch ends on login. A network error shows a retry
 * dialog that calls checkSubscription again. onStop cancels any pending delayed launch.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import base.com.bravinex.herotalkies.AnalyticsTracker;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.android.volley.Request;
import com.bravinex.herotalkies.DialogHelper;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity2;

public class TVSplashscreenActivity extends BaseActivity2 {
    /**
     * Created only by launchAfterDelay. onStop uses it to cancel the pending launch.
     */
    private Handler launchHandler;

    @Override
    protected void onStart() {
        super.onStart();
        if ("app".equals("mobileonly")) {
            IntentHelper.openSplashScreen(this);
        } else if (HerotalkiesSdk.isLoggedIn()) {
            checkSubscription();
        } else {
            launchAfterDelay();
        }
    }

    /**
     * Posts the launch 100 ms later on the main thread. AnalyticsTracker.reset runs before login
     * opens, and finish removes the splash from the back stack.
     */
    public void launchAfterDelay() {
        launchHandler = new Handler();
        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.reset();
                ActivityLauncher.openLogin(TVSplashscreenActivity.this);
                finish();
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This is null for logged-in users, who never schedule a delayed launch. Removing every
        // callback stops a stopped splash from opening login later; onStart schedules the launch
        // again when the activity returns.
        if (launchHandler != null) {
            launchHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window changes are applied only on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            getWindow().getDecorView().setSystemUiVisibility(5894);
            window.setFlags(512, 512);
        }
    }

    public void checkSubscription() {
        // If isValid is false the user goes to login whatever isActive is. Only valid, active
        // sessions reach the migration and plan checks.
        Request request = HerotalkiesSdk.getInstance().sessionManager.fetchSubscriptionStatus(new Callbacks.BooleanPairCallback() {
            @Override
            public void onResult(boolean isActive, boolean isValid) {
                if (isValid) {
                    if (isActive) {
                        if (HerotalkiesSdk.getCurrentUser().needsMigration) {
                            ActivityLauncher.openMigration(TVSplashscreenActivity.this);
                            finish();
                        } else if (HerotalkiesSdk.getInstance().isBasicPlan()) {
                            // Users on the basic plan see the upgrade dialog instead of moving on.
                            TVSplashscreenActivity.this.showUpgradeDialog();
                        } else {
                            Toast.makeText(TVSplashscreenActivity.this, "Please use our website! #sorringa", Toast.LENGTH_SHORT).show();
                            TVSplashscreenActivity.this.verifyWebsiteAccess();
                        }
                    } else {
                        TVSplashscreenActivity.this.showNoSubscriptionDialog();
                    }
                } else {
                    ActivityLauncher.openLogin(TVSplashscreenActivity.this);
                    finish();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError herotalkiesError) {
                // Every error, whatever its type, leads to the retry dialog.
                TVSplashscreenActivity.this.showConnectionError();
            }
        });
        HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    private void showConnectionError() {
        // The dialog is skipped once isActivityDestroyed reports true, since a network callback
        // can arrive after the activity is gone.
        if (!isActivityDestroyed()) {
            DialogHelper.showConfirmDialog(this, getString(R.string.alert_connection_issue_message), "Cancel", true, "Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. Negative
                    // closes the splash, positive repeats the subscription request, and other
                    // values are ignored.
                    switch (i) {
                        case -2:
                            TVSplashscreenActivity.this.finish();
                            return;
                        case -1:
                            TVSplashscreenActivity.this.checkSubscription();
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    private void showNoSubscriptionDialog() {
        if (!isActivityDestroyed()) {
            DialogHelper.showConfirmDialog(this, getString(R.string.alert_message_no_subscription), "OK", false, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the negative button (-2) does anything: it opens migration without
                    // finishing this activity.
                    switch (i) {
                        case -2:
                            ActivityLauncher.openMigration(TVSplashscreenActivity.this);
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    private void showUpgradeDialog() {
        if (!isActivityDestroyed()) {
            DialogHelper.showConfirmDialog(this, getString(R.string.alert_message_upgrade_your_plan), "Not Now", true, "Upgrade Plan", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Negative opens migration; positive opens the upgrade screen with false as
                    // its second argument. This activity stays open in both cases.
                    switch (i) {
                        case -2:
                            ActivityLauncher.openMigration(TVSplashscreenActivity.this);
                            return;
                        case -1:
                            ActivityLauncher.openUpgradePlan(TVSplashscreenActivity.this, false);
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    }

    private void verifyWebsiteAccess() {
        // Only onComplete moves on, by opening login and finishing. Errors are ignored, so on
        // failure the splash stays as it is.
        Request fetchUserStatus = HerotalkiesSdk.getInstance().sessionManager.fetchUserStatus(new Callbacks.StatusCallback2() {
            @Override
            public void onComplete() {
                ActivityLauncher.openLogin(TVSplashscreenActivity.this);
                finish();
            }

            @Override
            public boolean shouldStop() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError herotalkiesError) {
            }
        });
        // The request is queued only when the session manager returns one.
        if (fetchUserStatus != null) {
            HerotalkiesSdk.getInstance().requestQueue.add(fetchUserStatus);
        }
    }
}
