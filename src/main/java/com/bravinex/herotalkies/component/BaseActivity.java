/*
 * Base activity for screens that need a restored extras bundle, Calligraphy font wrapping, logging
 * and Crashlytics tagging on create, and Facebook app-event activation between resume and pause.
 * Connectivity is checked in onStart: when NetworkUtils reports no connection, the application's
 * onActivityAttached hook runs at once; otherwise a receiver is registered so the hook runs on a
 * later change to disconnected. onStop unregisters that receiver. A fresh launch with the shortcut
 * action calls the application's onActivityDetached hook instead.
 */
package com.bravinex.herotalkies.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import common.logging.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {
    public Bundle extras;
    private ConnectivityReceiver connectivityReceiver = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Fresh launches read the launching intent's extras, while recreations read the saved
        // state, which onSaveInstanceState fills with those same extras.
        Bundle bundle;
        if(savedInstanceState == null){
            bundle = getIntent().getExtras();
        }else
            bundle = savedInstanceState;

        // extras is never null after this line, so subclasses can read keys without a null check.
        this.extras = (bundle == null)?new Bundle():bundle;

        // Any exception from logging or Crashlytics is caught and printed, so it does not abort
        // onCreate.
        try {
            Logger.log("In OnCreate for activity " + getClass().getSimpleName());
            com.crashlytics.android.Crashlytics.setString("last_viewed_activity", this.getClass().getSimpleName());
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // This is only checked on a fresh launch, so recreating the activity after a configuration
        // change does not repeat the hook.
        if(savedInstanceState == null &&
                getIntent()!=null &&
                getIntent().getAction()!=null &&
                getIntent().getAction().equals("com.bravinex.herotalkies.shortcut")) {
            getAppInstance().onActivityDetached(this);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
       // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
       // clearing the field makes a second onStop skip the call.
       try{
           if(connectivityReceiver!=null) {
               unregisterReceiver(connectivityReceiver);
               connectivityReceiver = null;
           }
       }catch (IllegalArgumentException ex){
           ex.printStackTrace();
       }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!NetworkUtils.isConnected(this))
            getAppInstance().onActivityAttached(this);
        else {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            registerReceiver(connectivityReceiver, filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            outState.putAll(getIntent().getExtras());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.facebook.appevents.AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        com.facebook.appevents.AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    public boolean isActivityDestroyed() {
        // Below API 18 this always returns false, because isDestroyed is not called there.
        return Build.VERSION.SDK_INT >= 18 && this.isDestroyed();
    }

    public BaseApplication getAppInstance(){
        return (BaseApplication) getApplication();
    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!NetworkUtils.isConnected(context))
                getAppInstance().onActivityAttached(BaseActivity.this);
        }
    }
}
