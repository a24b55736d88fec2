/*
 * Stand-in for Freshdesk Hotline's SDK entry point (com.freshdesk.hotline), a remote chat and FAQ
 * service that no registry serves. Plain stand-in: it keeps what the app hands it (config, user,
 * properties, push token) on this device and opens no chat service.
 */
package com.freshdesk.hotline;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class Hotline {

    private static Hotline instance;

    private HotlineConfig config;
    private HotlineNotificationConfig notificationConfig;
    private final HotlineUser user = new HotlineUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String registrationToken;

    private Hotline() {
    }

    public static synchronized Hotline getInstance(Context context) {
        if (instance == null) {
            instance = new Hotline();
        }
        return instance;
    }

    public void init(HotlineConfig config) {
        this.config = config;
    }

    public void setNotificationConfig(HotlineNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public HotlineUser getUser() {
        return user;
    }

    public void updateUser(HotlineUser user) {
        if (user != this.user) {
            this.user.setName(user.getName());
            this.user.setEmail(user.getEmail());
            this.user.setExternalId(user.getExternalId());
        }
    }

    public void updateUserProperties(Map<String, String> properties) {
        userProperties.putAll(properties);
    }

    public void updateGcmRegistrationToken(String token) {
        registrationToken = token;
    }

    /** No chat service runs here, so no push is a Hotline one. */
    public static boolean isHotlineNotification(RemoteMessage message) {
        return false;
    }

    public void handleFcmMessage(RemoteMessage message) {
    }

    /** There is no FAQ service here: says so instead of opening one. */
    public static void showFAQs(Context context, FaqOptions options) {
        Toast.makeText(context, "Help articles are not available", Toast.LENGTH_SHORT).show();
    }
}
