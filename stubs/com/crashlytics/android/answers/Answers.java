// Stand-in for Answers (com.crashlytics.android.answers.Answers), an analytics service that can't
// be had here. Events the app logs are written to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static Answers instance;

    public Answers() {
        synchronized (Answers.class) {
            if (instance == null) instance = this;
        }
    }

    public static synchronized Answers getInstance() {
        if (instance == null) instance = new Answers();
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event.attributes);
    }

    public void logLogin(LoginEvent event) {
        Log.i("Answers", "login " + event.attributes);
    }

    public void logSignUp(SignUpEvent event) {
        Log.i("Answers", "sign up " + event.attributes);
    }
}
