/*
 * Stand-in for the Google Cast framework's CastContext (the real one needs Play services). It
 * reads the app's OptionsProvider from the manifest meta-data the framework documents, keeps the
 * session manager, and offers one stand-in receiver device to the MediaRouter.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
        StandInCastDevice.register(context, sessionManager);
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new CastContext(app, readOptions(app));
        }
        return instance;
    }

    private static CastOptions readOptions(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (className != null) {
                OptionsProvider provider = (OptionsProvider) Class.forName(className).newInstance();
                return provider.getCastOptions(context);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
        // When the meta-data names no provider, this stub falls back to default options; the Cast
        // framework throws instead.
        return new CastOptions.Builder().build();
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Volume keys change the connected device's volume by a tenth. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            return false;
        }
        int code = event.getKeyCode();
        if (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            session.setVolume(session.getVolume() + (code == KeyEvent.KEYCODE_VOLUME_UP ? 0.1 : -0.1));
        }
        return true;
    }
}
