/*
 * Shows a full-screen splash and, 100 ms after each onStart, decides which screen comes next. The
 * delayed task sends television-like devices to openTvHome and all others to navigateNext.
 * Logged-out users go straight to the home screen. For logged-in users the SDK's session manager
 * checks the subscription first, which leads to home, to login, or, on a network error, to a retry
 * dialog. onStop removes the pending task, so navigation only fires while the activity is started.
 */
package com.bravinex.herotalkies.activity;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import base.com.bravinex.herotalkies.AnalyticsTracker;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseActivity;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;

public class SplashScreen extends BaseActivity {
    /**
     * Handler from the latest scheduleNavigation call, kept so onStop can drop its pending task;
     * null until onStart first runs.
     */
    private Handler navigationHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow(); // in Activity's onCreate() for instance
            // Immersive sticky mode hides the status and navigation bars and lays content out
            // behind them; bars revealed by a swipe hide again on their own.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Scheduling here pairs with the removal in onStop, so returning to a stopped splash
        // schedules a fresh navigation.
        scheduleNavigation();
    }
    private void navigateNext(){
        // Logged-in users stay on the splash until the subscription check answers; logged-out
        // users are tracked as a landing-page view and sent home at once.
        if (HerotalkiesSdk.isLoggedIn()) {
              checkSubscription();
        } else {
            AnalyticsTracker.trackLandingPageLoaded();
            IntentHelper.openMigrationHome(this);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    public void scheduleNavigation() {
        // The no-argument Handler binds to the calling thread's Looper; onStart runs on the main
        // thread, so the task below also runs there and can touch views.
        Handler hander = new Handler();
        navigationHandler = hander;
        hander.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both sides here are literals, so this test is false and the else branch always
                // runs.
                if ("app".equals("mobileonly")){
                    navigateNext();
                }
                else{
                    UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

                    // "app" does not start with "tv", so only the UI mode decides: television mode
                    // goes to openTvHome, any other mode goes on to the touch test.
                    if (!"app".startsWith("tv") && uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                        //handheld
                        ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        boolean inTouchMode;
                        // The content frame may have no child yet, so the frame itself is asked
                        // for its touch mode then.
                        if (view != null) {
                            inTouchMode = view.isInTouchMode();
                        }else{
                            inTouchMode = getWindow().getDecorView().findViewById(android.R.id.content).isInTouchMode();
                        }

                        // without touch input on older versions the device is treated as a TV
                        if ((!inTouchMode) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)) {
                            openTvHome();
                        }else{
                            navigateNext();
                        }
                    }
                    else{
                        //tv
                        openTvHome();
                    }
                }
            }
        }, 100);
    }

    private void openTvHome(){
        // Finishing after the launch keeps this splash off the back stack.
        ActivityLauncher.openSplashScreen(this);
        finish();
    }

    public void checkSubscription(){
      // The SDK only builds the request, and it runs once added to the shared queue below. A
      // status of false sends the user to login. A status of true goes home, with a renewal toast
      // first when act is false.
      Request request =   HerotalkiesSdk.getInstance().sessionManager.checkSubscription(new Callbacks.BooleanPairCallback() {
            @Override
            public void onResult(boolean act, boolean status){
                if (status){
                    if (act) {
                        IntentHelper.openMigrationHome(SplashScreen.this);
                        finish();
                    }else{
                        //subscribe page
                        Toast.makeText(SplashScreen.this,"You are not subscribed. Please renew your subscription", Toast.LENGTH_LONG).show();
                        IntentHelper.openMigrationHome(SplashScreen.this);
                        finish();
                    }
                }else{
                    IntentHelper.openLogin(SplashScreen.this, "Splash page");
                    finish();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                showConnectionError();
            }
        });
      HerotalkiesSdk.getInstance().requestQueue.add(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing everything queued on this handler cancels the pending navigation so it cannot
        // fire after the activity stops.
        if (navigationHandler != null) {
            navigationHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showConnectionError(){
        // A network error can arrive after the activity is destroyed, and no dialog is shown then.
        if(!isActivityDestroyed())
            new MaterialDialog.Builder(SplashScreen.this)
                .title("Error")
                .content("There seems to be some connection issue!!")
                .positiveText("Retry")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        checkSubscription();
                    }
                })
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .cancelable(false).show();
    }
}
