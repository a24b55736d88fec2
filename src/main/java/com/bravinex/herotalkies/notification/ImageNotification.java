/*
 * Posts a notification with a custom collapsed layout and a custom expanded layout once the image
 * at the data's URL has loaded as a bitmap. Glide fetches the image asynchronously. Only its
 * callback fills the shared builder with the message text and picture and hands it to the
 * notification manager, so display() itself returns before anything is posted.
 */
package com.bravinex.herotalkies.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bravinex.herotalkies.R;

public class ImageNotification extends BaseNotification {

    public ImageNotification(Context context, NotificationData data, NotificationCompat.Builder builder) {
        super(context, data, builder);
    }

    @Override
    public void display() {
        // Without a URL nothing is loaded, so this class posts nothing.
        if (data.imageUrl != null) {
            Glide.with(context)
                    .load(data.imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Both layouts go onto the builder from the dispatcher, so its title,
                            // icons, colour and content intent carry over.
                            if (builder != null && resource != null) {
                                RemoteViews notificationCollapsedLayout = new RemoteViews(context.getPackageName(), R.layout.notification_movie_presenter_collapsed);
                                notificationCollapsedLayout.setTextViewText(R.id.textView, data.message);
                                builder.setCustomContentView(notificationCollapsedLayout);

                                RemoteViews notificationExpandedLayout = new RemoteViews(context.getPackageName(), R.layout.notification_movie_presenter);
                                notificationExpandedLayout.setImageViewBitmap(R.id.imageView, resource);
                                notificationExpandedLayout.setViewPadding(R.id.parent, 0, 0, 0, 0);
                                notificationExpandedLayout.setTextViewText(R.id.textView, data.message);
                                builder.setCustomBigContentView(notificationExpandedLayout);

                                // Replaces the big-text style set by the dispatcher so the system
                                // draws its standard frame around the custom views.
                                builder.setStyle(new android.support.v4.app.NotificationCompat.DecoratedCustomViewStyle());

                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                // Cancelling first removes any notification already shown under
                                // the same id before the new one is posted.
                                notificationManager.cancel(data.notificationId);
                                notificationManager.notify(data.notificationId, builder.build());
                            }
                        }
                    });
        }
    }
}
