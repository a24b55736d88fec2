/*
 * Passes every broadcast it receives to the application's BatteryDownloadChecker.onBatteryChanged.
 * It does nothing when the application context is not a HeroTalkiesApplication or no checker is
 * set.
 */
package com.bravinex.herotalkies.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravinex.herotalkies.HeroTalkiesApplication;

public class BatteryLevelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context.getApplicationContext() instanceof HeroTalkiesApplication) {
            HeroTalkiesApplication.BatteryDownloadChecker checker = ((HeroTalkiesApplication) context.getApplicationContext()).downloadChecker;
            if (checker != null) {
                checker.onBatteryChanged(context, intent);
            }
        }
    }
}
