/*
 * Holds one process-wide instance that owns the application context, the session manager, both
 * request layers, the Volley queue and analytics clients. initialize fills those fields and must
 * run before anything reads them: getCurrentUser goes through sessionManager, and ContentItem.load
 * uses apiClient, dataStore and requestQueue. The static user helpers build paywall and plan
 * checks on the current user, and the file helpers keep strings under a herotalkies folder in app
 * storage.
 */
package base.com.bravinex.herotalkies;

import android.content.Context;
import android.util.Log;

import base.com.bravinex.herotalkies.model.User;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

public class HerotalkiesSdk {

    /**
     * True only for plan level 0 with a plan name containing "basic" in any case, e.g. "Basic
     * Monthly"; it needs a logged-in user, since both parts dereference it.
     */
    public boolean isBasicPlan() {
        return getCurrentUser().getPlanLevel() == 0 && getCurrentUser().planName.toLowerCase().contains("basic");
    }

    private static HerotalkiesSdk instance;
    public Context context;
    public ApiRequestBuilder apiClient;
    public AccountManager2 sessionManager;
    public ApiClient dataStore;
    public RequestQueue requestQueue;
    public MixpanelAPI analytics;
    public MixpanelAPI secondaryAnalytics;
    private static final Object lock = new Object();

    private HerotalkiesSdk() {
    }

    /**
     * Lazily created; the second null check under the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static HerotalkiesSdk getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HerotalkiesSdk();
                }
            }
        }
        return instance;
    }

    public String getGcmSenderId() {
        return "YOUR_GCM_SENDER_ID";
    }

    /**
     * An immutable snapshot of its Builder; crash reporting defaults to on.
     */
    public static final class Configuration {
        private final Context context;
        private final boolean crashReporting;

        private Configuration(Builder builder) {
            context = builder.context;
            crashReporting = builder.crashReporting;
        }

        public static final class Builder {

            private boolean crashReporting = true;
            private Context context;

            public Builder(Context context) {
                if (context == null) {
                    throw new AssertionError("context cannot be null");
                }

                this.context = context;
            }

            /**
             * Returns void, so it cannot be chained: call it on the builder before build().
             */
            public void setCrashReporting(boolean enabled) {
                crashReporting = enabled;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }

    /**
     * Each call replaces every component and plants one more Timber tree, so log lines are
     * forwarded once per call made.
     */
    public static HerotalkiesSdk initialize(Configuration configuration) {

        if (configuration == null) {
            throw new AssertionError("Configuration cannot be null");
        }
        if (configuration.context == null) {
            throw new AssertionError("Context in Configuration cannot be null");
        }

        final HerotalkiesSdk instance = getInstance();
        // The application context outlives any Activity passed in, so the singleton does not keep
        // a screen alive.
        instance.context = configuration.context.getApplicationContext();
        instance.sessionManager = new AccountManager2(instance.context);
        instance.dataStore = new ApiClient(instance.context);
        instance.requestQueue = Volley.newRequestQueue(instance.context);
        instance.apiClient = new ApiRequestBuilder(instance.context);
        // Forward error and verbose logs, and any log carrying a throwable, to Crashlytics
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (priority == Log.ERROR || priority == Log.VERBOSE || t != null) {
                    Crashlytics.log(priority, tag, message);
                }
            }
        });

        VolleyLog.DEBUG = false;
        // Crashlytics and Answers start only when crash reporting was left enabled; the Timber
        // tree above is planted regardless.
        if (configuration.crashReporting) {
            Crashlytics fabric = new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build();

            Fabric.with(instance.context, fabric, new Answers());

        }

        instance.analytics = MixpanelAPI.getInstance(instance.context, "YOUR_MIXPANEL_TOKEN");

        return instance;
    }

    /**
     * Returns null when nobody is logged in; fails if initialize has not set sessionManager.
     */
    public static User getCurrentUser() {
        return getInstance().sessionManager.getCurrentUser();
    }

    /**
     * Returns the current user's authToken, or null when logged out.
     */
    public static String getCurrentUserName() {
        return getCurrentUser() != null ? getCurrentUser().authToken : null;
    }

    public static boolean isLoggedIn() {

        return getCurrentUser() != null;
    }

    /**
     * Short-circuiting keeps isPremium and hasNoSubscription from running without a user, since
     * both dereference it; e.g. a logged-in, non-premium user with no active subscription and
     * status "No Subscription Found" gets true.
     */
    public static boolean shouldShowPaywall() {
        return !isLoggedIn() || (!isPremium() && hasNoSubscription());
    }

    public static boolean isPremium() {
        return getCurrentUser().premium;
    }

    /**
     * Both must hold: activeSubscription null or "", and the status exactly "No Subscription
     * Found"; subscriptionStatus must not be null.
     */
    public static boolean hasNoSubscription() {
        String subscription = getCurrentUser().subscriptionStatus;
        if ((getCurrentUser().activeSubscription == null || getCurrentUser().activeSubscription.equals(""))
                && subscription.equals("No Subscription Found")) {
            return true;
        }
        return false;
    }


    /**
     * Replaces any existing file; write errors are printed, not thrown.
     */
    public void writeFile(String filename, String contents) {
        File file = new File(getStorageDir(context), filename);
        writeFileContents(file, contents);

    }

    public String readFile(String filename) {
        File file = new File(getStorageDir(context), filename);
        return readFileContents(file);
    }

    /**
     * Returns null when the file is missing or reading fails; lines are joined with no separator,
     * so "a" and "b" on two lines come back as "ab".
     */
    private static String readFileContents(File file) {
        String content = null;
        if (file.exists()) {
            try {
                String line;
                StringBuilder text = new StringBuilder();
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                line = br.readLine();
                while (line != null) {
                    text.append(line);
                    line = br.readLine();
                }
                isr.close();
                content = text.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    private static void writeFileContents(File file, String contents) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(contents.getBytes());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder on first use, so callers can build file paths inside it directly.
     */
    protected static File getStorageDir(Context context) {
        File filesDir = new File(context.getFilesDir(), "herotalkies");

        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }
}
