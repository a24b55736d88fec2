/*
 * Builds the Cast framework setup: the receiver app id comes from a string resource, and the media
 * notification offers rewind, play/pause, forward and stop-casting, opening
 * ExpandedControlsActivity when tapped.
 */
package com.bravinex.herotalkies.htplayer.CastFunctions;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.bravinex.herotalkies.htplayer.R;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    public CastOptionsProvider() {
    }
    @Override
    public CastOptions getCastOptions(Context context) {
        List<String> buttonActions = new ArrayList();
        buttonActions.add("com.google.android.gms.cast.framework.action.REWIND");
        buttonActions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        buttonActions.add("com.google.android.gms.cast.framework.action.FORWARD");
        buttonActions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");
        // The int array picks entries of buttonActions for the compact notification: index 1 is
        // TOGGLE_PLAYBACK and index 3 is STOP_CASTING; rewind and forward jump 30000 ms, that is
        // 30 seconds.
        NotificationOptions notificationOptions = (new NotificationOptions.Builder()).setActions(buttonActions, new int[]{1, 3}).setSkipStepMs(30000L).setTargetActivityClassName(ExpandedControlsActivity.class.getName()).build();
        CastMediaOptions mediaOptions = (new CastMediaOptions.Builder()).setNotificationOptions(notificationOptions).build();
        return (new CastOptions.Builder()).setReceiverApplicationId(context.getString(R.string.app_id_cast)).setCastMediaOptions(mediaOptions).build();
    }
    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are added beyond the default Cast one.
        return null;
    }
}
