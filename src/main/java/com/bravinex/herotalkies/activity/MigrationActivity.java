package com.bravinex.herotalkies.activity;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bravinex.herotalkies.service.RefreshReminderReceiver;

import tv.com.bravinex.herotalkies.activity.TVHomeActivity;

/**
 * Entry to the home screen for every launch. A phone gets the tab host; a television hands off
 * to TVHomeActivity, with the recommendation refresh armed, and closes.
 */
public class MigrationActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if ("app".startsWith("tv") || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            new RefreshReminderReceiver().scheduleReminder(this);
            Intent intent = new Intent(this, TVHomeActivity.class);
            intent.setFlags(getIntent().getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            startActivity(intent);
            // Finishing first keeps HomeActivity from building the phone tabs.
            finish();
        }
        super.onCreate(savedInstanceState);
    }
}
