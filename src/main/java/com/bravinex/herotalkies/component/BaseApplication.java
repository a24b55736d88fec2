/*
 * Application base that subclasses complete with the hooks BaseActivity calls on connectivity loss
 * and shortcut launch, plus message, session-check and menu-item factory callbacks.
 */
package com.bravinex.herotalkies.component;

import android.app.Activity;
import android.app.Application;

public abstract class BaseApplication extends Application {

    /**
     * A single static value shared across the whole process.
     */
    public static String sessionKey = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public abstract void onActivityAttached(BaseActivity activity);
    public abstract void onActivityDetached(BaseActivity activity);
    public abstract void onActivityMessage(com.bravinex.herotalkies.component.BaseActivity activity, String message);
    public abstract boolean isSessionValid(BaseActivity2 activity);
    public abstract BaseMenuItem createTask(Activity activity, String key);
}
