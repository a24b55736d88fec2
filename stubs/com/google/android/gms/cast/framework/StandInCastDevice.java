/*
 * Part of the Google Cast stand-in: the one receiver device a user can pick, offered to the
 * support library's MediaRouter as a route of its own provider. Selecting the route starts a
 * CastSession; unselecting it ends the session.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

/**
 * Publishes one fixed, always-enabled route named DEVICE_NAME under its own category, whereas the
 * real Cast framework offers the receivers that Google Play services discovers on the network.
 */
final class StandInCastDevice extends MediaRouteProvider {

    static final String CATEGORY = "com.google.android.gms.cast.CATEGORY_CAST_STAND_IN";
    static final String ROUTE_ID = "stand-in-cast-device";
    static final String DEVICE_NAME = "Living Room TV";

    private static StandInCastDevice instance;

    private final SessionManager sessionManager;

    private StandInCastDevice(Context context, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
        IntentFilter filter = new IntentFilter();
        filter.addCategory(CATEGORY);
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, DEVICE_NAME)
                .setDescription("Cast device")
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                .setEnabled(true)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    static MediaRouteSelector selector() {
        return new MediaRouteSelector.Builder().addControlCategory(CATEGORY).build();
    }

    /** Adds the device to the app's MediaRouter once. */
    static synchronized void register(Context context, final SessionManager sessionManager) {
        if (instance != null) {
            return;
        }
        instance = new StandInCastDevice(context.getApplicationContext(), sessionManager);
        final MediaRouter router = MediaRouter.getInstance(context.getApplicationContext());
        router.addProvider(instance);
        sessionManager.setOnEndRequested(new Runnable() {
            @Override
            public void run() {
                MediaRouter.RouteInfo selected = router.getSelectedRoute();
                if (selected.matchesSelector(selector())) {
                    router.selectRoute(router.getDefaultRoute());
                }
            }
        });
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (!ROUTE_ID.equals(routeId)) {
            return null;
        }
        return new RouteController() {
            @Override
            public void onSelect() {
                // The session starts as soon as the route is picked, with no connection to any
                // receiver, unlike the real framework.
                sessionManager.startSession(DEVICE_NAME);
            }

            @Override
            public void onUnselect(int reason) {
                if (sessionManager.getCurrentCastSession() != null) {
                    sessionManager.endCurrentSession(true);
                }
            }
        };
    }
}
