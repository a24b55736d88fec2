/*
 * Entry point for showing a push: parses the intent and dispatches it, and returns false when the
 * intent carries no message so the caller can fall back.
 */
package com.bravinex.herotalkies.notification;

import android.content.Context;
import android.content.Intent;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();

    public static boolean show(Context context, Intent intent) {
        NotificationData data = NotificationData.fromIntent(context, intent);
        if (data != null) {
            data.notificationId = 0;
            new NotificationDispatcher(context, data).send();
            return true;
        }
        return false;
    }

}
