/*
 * Starts UpdateRecommendationsService as a wakeful service each time its alarm fires.
 * scheduleReminder acts only in television UI mode: it sets a daily repeating alarm aimed back at
 * this receiver and enables BootCompleteReceiver.
 */
package com.bravinex.herotalkies.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bravinex.herotalkies.BootCompleteReceiver;

import java.util.Calendar;

public class RefreshReminderReceiver extends WakefulBroadcastReceiver {
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;


    @Override
    public void onReceive(Context context, Intent intent) {

        Intent refreshIntent = new Intent(context, UpdateRecommendationsService.class);
        // startWakefulService holds a wake lock until the started service calls
        // completeWakefulIntent with this intent.
        startWakefulService(context, refreshIntent);
    }

    public void scheduleReminder(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

        // The literal "app" does not start with "tv", so only the current UI mode type decides
        // whether anything is scheduled.
        if ("app".startsWith("tv") || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(context, RefreshReminderReceiver.class);
            // Request code 0 with no flags gives back the same PendingIntent on each call, so
            // scheduling again replaces the earlier alarm rather than adding one.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.set(Calendar.HOUR_OF_DAY, 8);
            cal.set(Calendar.MINUTE, 30);

            long interval = AlarmManager.INTERVAL_DAY;
            // The first trigger is at 15 seconds of elapsed time since boot, which has usually
            // already passed, so the alarm fires soon and then about once a day; the inexact form
            // lets the system batch it with other alarms.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 15 * 1000, interval, pendingIntent);

            ComponentName receiver = new ComponentName(context, BootCompleteReceiver.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

        }

    }
}
