/*
 * Builds one notification builder from parsed data and picks how it is posted: an image
 * notification when the image URL starts with "http", otherwise a plain one. The builder carries
 * the title, text, icons, colour, tap action and big-text style, and the image variant overrides
 * part of this.
 */
package com.bravinex.herotalkies.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.bravinex.herotalkies.R;

public class NotificationDispatcher {

    private final Context context;
    private final NotificationData data;

    public NotificationDispatcher(Context context, NotificationData data) {
        this.context = context;
        this.data = data;
    }

    public void send() {

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across pushes and
        // replaces its extras with those of the latest content intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, data.contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = createBuilder(context, pendingIntent, data);

        BaseNotification notification = null;
        if (data.imageUrl != null && data.imageUrl.startsWith("http")) {
            notification = new ImageNotification(context, data, builder);
        }

        if (notification == null) {
            notification = new PlainNotification(context, data, builder);
        }

        notification.display();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("NewApi")
    protected NotificationCompat.Builder createBuilder(Context context, PendingIntent pendingIntent, NotificationData data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(data.message)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(data.title)
                .setContentText(data.message)
                .setContentIntent(pendingIntent);

        // smallIcon is tried first; defaultIcon is used only when smallIcon is -1.
        if (data.smallIcon != -1) {
            builder.setSmallIcon(data.smallIcon);
        } else {
            builder.setSmallIcon(data.defaultIcon);
        }

        if (data.largeIcon != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), data.largeIcon));
        }

        // A push colour of -1 means none was given, so the app's notification colour is used.
        if (data.color != -1) {
            builder.setColor(data.color);
        } else {
            builder.setColor(ContextCompat.getColor(context, R.color.notification_color));
        }

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.message));
        builder.setAutoCancel(true);
        // -1 sets every default bit, so sound, vibration and lights all follow the system
        // defaults.
        builder.setDefaults(-1);

        return builder;
    }

}
