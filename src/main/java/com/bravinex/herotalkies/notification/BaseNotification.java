/*
 * Abstract base that holds the context, the parsed notification data and the prepared builder,
 * which each subclass turns into a posted notification in display().
 */
package com.bravinex.herotalkies.notification;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

public abstract class BaseNotification {

    public final Context context;
    public final NotificationData data;
    public final NotificationCompat.Builder builder;

    public BaseNotification(Context context, NotificationData data, NotificationCompat.Builder builder) {
        this.context = context;
        this.data = data;
        this.builder = builder;
    }

    public abstract void display();
}
