/*
 * Serves as the base activity for the app's screens. It keeps the extras the activity was launched
 * with in the public extras bundle, and they survive recreation. It also reports resume and pause
 * to the Facebook app-events logger and wraps the base context with Calligraphy.
 */
package com.bravinex.herotalkies;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity
{
    public Bundle extras;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved state holds the launch extras that onSaveInstanceState copied
        // in, so either branch yields the original extras. The null check below means extras is
        // never null after onCreate.
        this.extras = (savedInstanceState == null ?  getIntent().getExtras() : savedInstanceState);
        if (this.extras == null) {
            this.extras = new Bundle();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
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
}
