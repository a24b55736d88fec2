/*
 * Collects the fields of one recommendation card through chained setters that each return this
 * same instance, then builds the notification in build2. build2 reads the fields as they are at
 * that moment, so every setter must run before it. It loads the poster with Glide and waits for
 * it, sets the poster as the large icon of an ongoing, local-only recommendation, and wraps the
 * builder in a BigPictureStyle. Because of that wait the calling thread is held until the image
 * arrives.
 */
package com.bravinex.herotalkies.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;

import java.util.concurrent.ExecutionException;

public class RecommendationNotification {

    /**
     * Used both for the Glide image request and for the notification builder.
     */
    Context context;
    String title ,imageUrl, text, bigPictureUrl;

    int id;

    public RecommendationNotification setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * Both stay 0 unless their setters run, and are passed to the builder as they are.
     */
    int smallIcon, priority;

    PendingIntent contentIntent;

    Bundle extras;

    public RecommendationNotification(Context context) {
        this.context = context;
    }

    public RecommendationNotification setTitle(String title) {
        this.title = title;
        return this;
    }

    public RecommendationNotification setText(String text) {
        this.text = text;
        return this;
    }

    public RecommendationNotification setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }
    public RecommendationNotification setPriority2(int priority) {
        this.priority = priority;
        return this;
    }

    private String group;

    public RecommendationNotification setGroup2(String group) {
        this.group = group;
        return this;
    }

    public RecommendationNotification setSmallIcon2(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public RecommendationNotification setContentIntent2(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public RecommendationNotification setExtras2(Bundle extras) {
        this.extras = extras;
        return this;
    }


    /**
     * Blocks until the poster loads; an interrupted or failed load comes out as one of the
     * declared exceptions and no Notification is returned.
     */
    public Notification build2() throws InterruptedException, ExecutionException {

        // Loads the poster synchronously at its original size
        Bitmap poster = Glide.
                with(context)
                .load(imageUrl)
                .asBitmap()
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get();

        // The color comes from the app's own color resource, and the category marks the
        // notification as a recommendation rather than an ordinary alert.
        NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(priority)
                .setLocalOnly(true)
                .setOngoing(true)
                .setColor(ContextCompat.getColor(context, R.color.herotalkies_red))
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setGroup(group)
                .setLargeIcon(poster)
                .setSmallIcon(smallIcon)
                .setContentIntent(contentIntent)
                .setExtras(extras);

        if (this.bigPictureUrl != null) {
            builder.getExtras().putString(NotificationCompat.EXTRA_BACKGROUND_IMAGE_URI, imageUrl);
        }

        // The style wraps the already configured builder, and its build() produces the final
        // Notification.
        return new NotificationCompat.BigPictureStyle(builder).build();
    }

}
