package com.bravinex.herotalkies.notification;

import android.content.Intent;

import com.freshdesk.hotline.Hotline;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class HerotalkiesFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Hotline pushes go to the Hotline SDK. Any other message is shown as a notification from
        // its data (the "mp_" keys); one without a message gets the default Firebase handling.
        if (Hotline.isHotlineNotification(remoteMessage)) {
            Hotline.getInstance(this).handleFcmMessage(remoteMessage);
        } else if (!NotificationHelper.show(this, toIntent(remoteMessage))) {
            super.onMessageReceived(remoteMessage);
        }
    }

    private static Intent toIntent(RemoteMessage remoteMessage) {
        Intent intent = new Intent();
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }
}
