/*
 * Runs when Firebase issues a new instance ID token: it reads the current token, logs the refresh
 * without its value, and hands the same token to analytics push registration and to Hotline.
 */
package com.bravinex.herotalkies;

import base.com.bravinex.herotalkies.AnalyticsTracker;

import common.logging.Logger;

import com.freshdesk.hotline.Hotline;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class HTFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("Refreshed token");
        AnalyticsTracker.registerPushToken(refreshedToken);
        // Notify Hotline of the new token
        Hotline.getInstance(this).updateGcmRegistrationToken(refreshedToken);
    }

}
