/*
 * Turns the extras of a push intent, keyed with the mp_ prefix, into the fields a notification is
 * built from, and fills in defaults for whatever the push leaves out. fromIntent reports the
 * campaign to analytics first. It then returns null when there is no message text, which callers
 * treat as a push that can't be shown. The content intent it builds opens the push's
 * call-to-action URI and carries the campaign and message ids.
 */
package com.bravinex.herotalkies.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.bravinex.herotalkies.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {

    public final int defaultIcon;
    public final int largeIcon;
    public final int smallIcon;
    public final CharSequence title;
    public final String message;
    /**
     * Left at 0 here; callers set it before posting, and ImageNotification posts under this id.
     */
    public int notificationId = 0;
    /**
     * Not final because fromIntent sets it after construction, from mp_image when present, else
     * from mp_image_url.
     */
    public String imageUrl;
    public final Intent contentIntent;
    public final int color;
    public final Bundle extras;

    NotificationData(int defaultIcon, int largeIcon, int smallIcon, CharSequence title, String message,
                     Intent contentIntent, int color, Bundle extras) {
        this.defaultIcon = defaultIcon;
        this.largeIcon = largeIcon;
        this.smallIcon = smallIcon;
        this.title = title;
        this.message = message;
        this.contentIntent = contentIntent;
        this.color = color;
        this.extras = extras;
    }

    static NotificationData fromIntent(Context context, Intent intent) {
        NotificationData data = null;
        PackageManager packageManager = context.getPackageManager();

        String message = intent.getStringExtra("mp_message");
        String largeIcon = intent.getStringExtra("mp_icnm_l");
        String uri = intent.getStringExtra("mp_cta");
        CharSequence title = intent.getStringExtra("mp_title");
        String color = intent.getStringExtra("mp_color");
        String imageUrl = intent.getStringExtra("mp_image_url");
        String dynamicImageUrl = intent.getStringExtra("mp_image");
        String campaignId = intent.getStringExtra("mp_campaign_id");
        String messageId = intent.getStringExtra("mp_message_id");

        // Runs before the message check, so a campaign push without text is still counted as
        // received.
        trackCampaignReceived(campaignId, messageId);

        // -1 stands for no colour here and in the dispatcher; an unparseable string such as
        // "blue-ish" also ends as -1 instead of throwing.
        int colorInt = -1;
        try {
            if (color != null)
                colorInt = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            colorInt = -1;
        }

        if (message != null) {

            // A push without a call-to-action URI opens the fixed home URL, so buildContentIntent
            // always receives a string from here.
            if (uri == null) {
                uri = "https://www.app.example/home";
            }

            int largeIconResourceId = -1;
            if (largeIcon != null) {
                try {
                    // Looks the name up as a drawable of this package; any exception leaves -1.
                    largeIconResourceId = context.getResources().getIdentifier(largeIcon, "drawable", context.getPackageName());
                } catch (Exception e) {
                    largeIconResourceId = -1;
                }
            }

            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // The app's own icon, or the platform default icon when the package info can't be
            // read.
            int smallIconDrawableResId = applicationInfo != null ? applicationInfo.icon : -1;

            if (smallIconDrawableResId == -1) {
                smallIconDrawableResId = android.R.drawable.sym_def_app_icon;
            }

            // The title falls back first to the app's label, then to a fixed text.
            if (title == null && applicationInfo != null)
                title = packageManager.getApplicationLabel(applicationInfo);

            if (title == null)
                title = "A message for you";

            Intent contentIntent = buildContentIntent(context, uri, campaignId, messageId);

            // The app icon becomes defaultIcon and the bundled notification drawable becomes
            // smallIcon; the whole extras bundle is kept.
            data = new NotificationData(smallIconDrawableResId, largeIconResourceId, R.drawable.ic_default_notification,
                    title, message, contentIntent, colorInt, intent.getExtras());
            data.imageUrl = imageUrl;
            // mp_image wins over mp_image_url when both are present.
            if (dynamicImageUrl != null) {
                data.imageUrl = dynamicImageUrl;
            }
        }

        return data;
    }

    /**
     * Opens the URI with ACTION_VIEW and tags it with the campaign and message ids; the app's
     * launch intent is used only when no URI string is passed.
     */
    private static Intent buildContentIntent(Context context, String uriString, String campaignId, String messageId) {
        Uri uri = uriString != null ? Uri.parse(uriString) : null;
        Intent intent = null;
        if (uri == null) {
            intent = getLaunchIntent(context);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (campaignId != null) {
                intent.putExtra("campaignId", campaignId);
            }
            if (messageId != null) {
                intent.putExtra("message_id", messageId);
            }
        }
        return intent;
    }

    static Intent getLaunchIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Both ids must be numeric strings. For campaign "42" and message "7" it tracks
     * $campaign_received with campaign_id 42, message_id 7 and message_type push. A non-numeric id
     * drops the event silently.
     */
    private static void trackCampaignReceived(String campaignId, String messageId) {
        if (campaignId != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("campaign_id", Long.valueOf(campaignId).longValue());

                if (messageId != null) {
                    properties.put("message_id", Long.valueOf(messageId).longValue());
                }

                properties.put("message_type", "push");

                HerotalkiesSdk.getInstance().analytics.track("$campaign_received", properties);
            } catch (JSONException | NumberFormatException e) {
            }
        }
    }
}
