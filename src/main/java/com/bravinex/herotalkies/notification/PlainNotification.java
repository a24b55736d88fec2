/*
 * Posts the dispatcher's builder at once under notification id 0.
 */
package com.bravinex.herotalkies.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class PlainNotification extends BaseNotification {

    public PlainNotification(Context context, NotificationData data, NotificationCompat.Builder builder) {
        super(context, data, builder);
    }

    @Override
    public void display() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the fixed id 0 rather than data.notificationId, so each plain push replaces the
        // previous one.
        notificationManager.cancel(0);
        notificationManager.notify(0, builder.build());
    }
}
