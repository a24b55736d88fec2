package com.bravinex.herotalkies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravinex.herotalkies.service.RefreshReminderReceiver;

/**
 * Re-arms the recommendation refresh alarm after the device boots, since alarms do not survive a
 * reboot. RefreshReminderReceiver enables this receiver once it has scheduled the alarm.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new RefreshReminderReceiver().scheduleReminder(context);
        }
    }
}
