/*
 * Sets up the app process and answers the lifecycle hooks of BaseApplication. onCreate
 * initialises, in order, the app SDK, the Facebook SDK, Calligraphy fonts, three Realm databases
 * and Hotline chat. The static accessors later hand out the offline Realm, an app-index Realm and
 * one shared DownloadManager. All three Realm configurations share schemaVersion and the
 * OfflineDatabaseMigration steps. When the download library asks for modules, the app supplies a
 * BatteryDownloadChecker, which decides from a battery reading and the user's download preferences
 * whether downloads may run.
 */
package com.bravinex.herotalkies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import common.logging.Logger;

import com.android.volley.Request;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineConfig;
import com.freshdesk.hotline.HotlineNotificationConfig;
import com.novoda.downloadmanager.Download;
import com.novoda.downloadmanager.DownloadManagerBuilder;
import com.novoda.downloadmanager.lib.DownloadClientReadyChecker;
import com.novoda.downloadmanager.lib.DownloadManager;
import com.novoda.downloadmanager.lib.DownloadManagerModules;
import com.squareup.leakcanary.LeakCanary;
import com.bravinex.herotalkies.activity.SplashScreen;
import com.bravinex.herotalkies.component.BaseActivity;
import com.bravinex.herotalkies.component.BaseActivity2;
import com.bravinex.herotalkies.component.BaseApplication;
import com.bravinex.herotalkies.component.BaseMenuItem;
import com.bravinex.herotalkies.fragments.HTDialogFragment;
import com.bravinex.herotalkies.htplayer.activity.TVVideoActivity;
import com.bravinex.herotalkies.offlineDownload.OfflineDownloads;
import com.bravinex.herotalkies.offlineDownload.OfflinePlayerSource;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;
import tv.com.bravinex.herotalkies.activity.TVSearchActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class HeroTalkiesApplication extends BaseApplication implements DownloadManagerModules.Provider {
    public HerotalkiesSdk appSdk;

    private static Realm offlineRealm = null;
    public static Realm appRealm = null;
    /**
     * Every Realm configuration below uses this number. Realm runs OfflineDatabaseMigration on any
     * file written with a lower version, so a schema change needs both a new step there and a
     * higher number here.
     */
    public static int schemaVersion = 7;

    /**
     * Built lazily on the first getDownloadManager call and reused by every later call.
     */
    private static DownloadManager downloadManager = null;

    /**
     * Reassigned each time provideDownloadManagerModules runs, so it holds the checker created
     * most recently.
     */
    public BatteryDownloadChecker downloadChecker = null;

    /**
     * One field-less migration object shared by the default, offline and app-index Realm
     * configurations.
     */
    static RealmMigration migration = new OfflineDatabaseMigration();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so the rest of startup can load
        // classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("Herotalkies application started");
        // LeakCanary runs its heap analysis in a separate process of this app. Returning here
        // keeps that process from initialising SDKs and opening databases.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        sessionKey = "app";

        //initialize HT sdk
        HerotalkiesSdk.Configuration.Builder builder = new HerotalkiesSdk.Configuration.Builder(this);
        builder.setCrashReporting(true);
        // The SDK is built with crash reporting on and kept in appSdk before the other SDKs start.
        appSdk = HerotalkiesSdk.initialize(builder.build());
        Logger.info("Herotalkies initialized");

        //initialize facebook sdk
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        Logger.info("Facebook initialized");

        //intialize calligraphy
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_regular))
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );
        Logger.info("Calligraphy initialized");

        // Realm.init must come before any configuration or getInstance call below. The default
        // configuration names the "ht_download" file, which Realm.getDefaultInstance() opens.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                      .name("ht_download")
                      .schemaVersion(schemaVersion)
                      .migration(migration)
                      .build());
        // The offline-download database is encrypted and opened eagerly here, so getOfflineRealm
        // normally returns this cached instance. Realm instances are confined to the thread that
        // opened them, which is the main thread when opened from onCreate.
        offlineRealm = Realm.getInstance(new RealmConfiguration.Builder()
                                   .encryptionKey("YOUR_64_BYTE_REALM_ENCRYPTION_KEY".getBytes())
                                   .name("ht_offline_download")
                                   .schemaVersion(schemaVersion)
                                   .migration(migration)
                                   .build());

        // getAppIndexRealm performs a getInstance call each time it runs; the result of this call
        // is kept in the static appRealm.
        appRealm = getAppIndexRealm();
        Logger.info("Database initialized");


        //initialize hotline SDK
        HotlineConfig hotlineConfig = new HotlineConfig(
                "YOUR_HOTLINE_APP_ID",
                "YOUR_HOTLINE_APP_KEY");
        // Camera capture and picture messages are switched on before init, so they are part of the
        // configuration Hotline starts with.
        hotlineConfig.setCameraCaptureEnabled(true);
        hotlineConfig.setPictureMessagingEnabled(true);
        Hotline.getInstance(getApplicationContext()).init(hotlineConfig);

        // Notification taps follow deep links, and closing the chat returns the user to
        // SplashScreen. Notifications use high priority and the default notification icon for both
        // the small and large icon.
        HotlineNotificationConfig notificationConfig = new HotlineNotificationConfig()
            .setNotificationSoundEnabled(true)
            .setSmallIcon(R.drawable.ic_default_notification)
            .setLargeIcon(R.drawable.ic_default_notification)
            .launchDeepLinkTargetOnNotificationClick(true)
            .launchActivityOnFinish(SplashScreen.class.getName())
            .setPriority(NotificationCompat.PRIORITY_HIGH);

        Hotline.getInstance(getApplicationContext()).setNotificationConfig(notificationConfig);

        Logger.info("Hotline initialized");
    }


    @Override
    public void onActivityAttached(final BaseActivity activity) {
        IntentHelper.openNoInternet(activity);
    }

    @Override
    public void onActivityDetached(final BaseActivity activity) {
        //check session id
        if (HerotalkiesSdk.isLoggedIn()) {
            final Context context = getApplicationContext();
            Request request = HerotalkiesSdk.getInstance().sessionManager.validateSession(new Callbacks.BooleanPairCallback() {
                @Override
                public void onResult(boolean completed, boolean sessionValid) {
                    // An invalid session finishes the activity and opens the migration home screen
                    // through the application context, which stays usable once the activity is
                    // gone. The completed flag is not read, and the error listener does nothing,
                    // so a failed check leaves the user where they are.
                    if (!sessionValid) {
                        activity.finish();
                        IntentHelper.launchMigrationHome(context);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(final HerotalkiesError error) {

                }
            });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        }
    }

    @Override
    public boolean isSessionValid(BaseActivity2 activity) {
        // Returns true after opening the search screen for any activity other than the TV search
        // and TV video activities. For those two it returns false and launches nothing.
        if (!(activity instanceof TVSearchActivity) && !(activity instanceof TVVideoActivity)) {
            ActivityLauncher.openSearch(activity);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public BaseMenuItem createTask(final Activity activity, final String taskId) {
        // Each task id becomes a new OfflinePlayerSource bound to the given activity.
        return new OfflinePlayerSource(activity, taskId);
    }

    @Override
    public void onActivityMessage(final BaseActivity activity, final String tag) {
        // The message tag becomes the image URL of a live-TV dialog, shown under the fragment tag
        // "dialog_video_watching".
        new HTDialogFragment.Builder(activity)
                .setType(HTDialogFragment.TYPE_LIVE_TV)
                .setImageUrl(tag)
                .build()
                .showDialog(activity.getFragmentManager(), "dialog_video_watching");
    }

    /**
     * Returns the cached offline Realm. Only when the field is null does it open the file again,
     * with the same name, encryption and schema version.
     */
    public static Realm getOfflineRealm() {
        if (offlineRealm != null) {
            return offlineRealm;
        } else {
            offlineRealm = Realm.getInstance(new RealmConfiguration.Builder()
                                       .encryptionKey("YOUR_64_BYTE_REALM_ENCRYPTION_KEY".getBytes())
                                       .name("ht_offline_download")
                                       .schemaVersion(schemaVersion)
                                       .migration(new OfflineDatabaseMigration())
                                       .build());
            return offlineRealm;
        }
    }

    public static Realm getAppIndexRealm() {
        // Builds a configuration and calls Realm.getInstance for the "app_index" file on every
        // call; nothing in this class caches the result.
        return Realm.getInstance(new RealmConfiguration.Builder().name("app_index").schemaVersion(schemaVersion).migration(migration).build());
    }

    public static DownloadManager getDownloadManager(Context context) {
        // The first caller's context builds the manager; contexts passed on later calls are
        // ignored.
        if (downloadManager == null) {
            downloadManager = DownloadManagerBuilder.from(context).build();
        }
        return downloadManager;
    }

    @Override
    public DownloadManagerModules provideDownloadManagerModules() {
        // Called by the download library. It builds a new checker, which reads the preferences and
        // battery state at that moment, and records it in downloadChecker.
        downloadChecker = new BatteryDownloadChecker(this);
        return DownloadManagerModules.Builder.from(this)
                                             .withDownloadClientReadyChecker(downloadChecker)
                                             .build();
    }


    /**
     * Upgrades a Realm file one version at a time. Each block handles one oldVersion value and
     * increments it, so a file at version 2 runs the blocks for 2, 3, 4, 5 and 6 in sequence.
     * Field additions are guarded by hasField or contains checks, so a field that already exists
     * is left as it is.
     */
    private static class OfflineDatabaseMigration implements RealmMigration {

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            // DynamicRealm exposes an editable schema
            RealmSchema schema = realm.getSchema();

            // Version 1 needs no schema changes
            if (oldVersion == 1) {
                oldVersion++;
            }

            // Version 2: add release date and weightage to offline items
            if (oldVersion == 2) {
                RealmObjectSchema offlineMovieObjectSchema = schema.get("OfflineItemObject");
                if (offlineMovieObjectSchema.hasField("releaseDate") == false) {
                    offlineMovieObjectSchema.addField(
                            "releaseDate", String.class);
                }
                if (offlineMovieObjectSchema.hasField("weightage") == false) {
                    offlineMovieObjectSchema.addField(
                            "weightage", Integer.class);
                }
                oldVersion++;
            }

            // Version 3: add OfflinePlayObject and resume position of offline items
            if (oldVersion == 3) {
                // The new type's fields are added only when the type is created here. If
                // OfflinePlayObject already exists, its fields are not checked.
                if (!schema.contains("OfflinePlayObject")) {
                    RealmObjectSchema offlinePlayObjectSchema = schema.create(
                            "OfflinePlayObject");

                    if (offlinePlayObjectSchema.hasField("pcd_id") == false) {
                        offlinePlayObjectSchema.addField(
                                "pcd_id",
                                String.class,
                                FieldAttribute.PRIMARY_KEY);
                    }
                    if (offlinePlayObjectSchema.hasField("correctArray") == false) {
                        offlinePlayObjectSchema.addField(
                                "correctArray",
                                byte[].class);
                    }
                    if (offlinePlayObjectSchema.hasField("encryptedArray") == false) {
                        offlinePlayObjectSchema.addField(
                                "encryptedArray",
                                byte[].class);
                    }
                    if (offlinePlayObjectSchema.hasField("encrypted") == false) {
                        offlinePlayObjectSchema.addField("encrypted", boolean.class);
                    }
                }
                RealmObjectSchema offlineMovieObjectSchema = schema.get("OfflineItemObject");
                if (offlineMovieObjectSchema.hasField("resume_at") == false) {
                    offlineMovieObjectSchema.addField(
                            "resume_at", Integer.class);
                }
                oldVersion++;
            }

            //Migrate to Version 4: Add AppIndex database
            if (oldVersion == 4) {
                if (!schema.contains("AppIndex")) {
                    RealmObjectSchema appIndexSchema = schema.create("AppIndex");
                    appIndexSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                    appIndexSchema.addField("type", String.class);
                    appIndexSchema.addField("name", String.class);
                    appIndexSchema.addField("description", String.class);
                    appIndexSchema.addField("image_url", String.class);
                    appIndexSchema.addField("url", String.class);
                    appIndexSchema.addField("category", String.class);
                    appIndexSchema.addField("overlay_image_url", String.class);
                }
                oldVersion++;
            }

            // Version 5: make sure AppIndex exists with category and overlay image fields
            if (oldVersion == 5) {
                // Files that start at version 5 never ran the version 4 block, so AppIndex is
                // created here if it is missing. An existing AppIndex gets only the category and
                // overlay image fields it lacks.
                if (!schema.contains("AppIndex")) {
                    RealmObjectSchema indexSchema =
                            schema.create("AppIndex");
                    indexSchema.addField("id", String.class, FieldAttribute.PRIMARY_KEY);
                    indexSchema.addField("type", String.class);
                    indexSchema.addField("name", String.class);
                    indexSchema.addField("description", String.class);
                    indexSchema.addField("image_url", String.class);
                    indexSchema.addField("url", String.class);
                    indexSchema.addField("category", String.class);
                    indexSchema.addField("overlay_image_url", String.class);
                } else {
                    RealmObjectSchema indexSchema =
                            schema.get("AppIndex");
                    if (!indexSchema.hasField("category")) {
                        indexSchema.addField("category", String.class);
                    }
                    if (!indexSchema.hasField("overlay_image_url")) {
                        indexSchema.addField("overlay_image_url", String.class);
                    }
                }
                oldVersion++;
            }

            // Adds download tracking to offline items: a text download id, a long request id, and
            // duration and size as text. OfflinePlayObject also gets a download_id.
            if (oldVersion == 6) {
                RealmObjectSchema offlineMovieObjectSchema = schema.get("OfflineItemObject");
                if (offlineMovieObjectSchema.hasField("download_id") == false) {
                    offlineMovieObjectSchema.addField("download_id", String.class);
                }
                if (offlineMovieObjectSchema.hasField("request_download_id") == false) {
                    offlineMovieObjectSchema.addField("request_download_id", long.class);
                }
                if (offlineMovieObjectSchema.hasField("recordedDuration") == false) {
                    offlineMovieObjectSchema.addField("recordedDuration", String.class);
                }
                if (offlineMovieObjectSchema.hasField("estimatedSize") == false) {
                    offlineMovieObjectSchema.addField("estimatedSize", String.class);
                }
                RealmObjectSchema offlinePlayObjectSchema = schema.get("OfflinePlayObject");
                if (offlinePlayObjectSchema.hasField("download_id") == false) {
                    offlinePlayObjectSchema.addField("download_id", String.class);
                }
            }
        }


    }


    /**
     * Decides whether the download library may start a download, from battery state and two user
     * preferences. The state comes from one reading taken at construction, unless onBatteryChanged
     * is called again.
     */
    public static class BatteryDownloadChecker implements DownloadClientReadyChecker {
        private float batteryLevel;
        private boolean charging;
        /**
         * A percentage of full charge. The constructor replaces this default and the charging-only
         * flag with values from loadBatteryPreferences.
         */
        private int lowBatteryThreshold = 20;
        private boolean downloadOnLowBattery = false;
        /**
         * Stays false until an ACTION_BATTERY_CHANGED intent has been read, so isAllowedToDownload
         * allows everything while no reading exists.
         */
        private boolean batteryStatusKnown = false;

        private BatteryDownloadChecker(Context context) {
            charging = false;
            loadBatteryPreferences(context);
            registerBatteryReceiver(context);
        }

        @Override
        public boolean isAllowedToDownload(Download download) {
            // Unknown battery state allows every download. With the charging-only preference set,
            // nothing downloads unless the device is charging. Otherwise, charging or a level at
            // or above the threshold allows it: with threshold 20, a level of 20 gives !(20 > 20)
            // = true, while 19.5 gives false.
            if (!batteryStatusKnown) return true;
            if (downloadOnLowBattery && !charging) return false;
            return charging || !(lowBatteryThreshold > batteryLevel);
        }

        public void loadBatteryPreferences(Context context) {
            lowBatteryThreshold = OfflineDownloads.getPrefetchBatteryLevel(context);
            downloadOnLowBattery = OfflineDownloads.isChargingOnly(context);

        }

        public void registerBatteryReceiver(Context context) {
            // A null receiver returns the last sticky battery broadcast without subscribing, so
            // this is a one-time snapshot rather than ongoing updates.
            Intent intent = context.registerReceiver(null,
                                                     new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            onBatteryChanged(context, intent);
        }

        public void onBatteryChanged(Context context, Intent intent) {
            if (intent != null) {
                if (intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // A battery reporting full counts as charging, so it passes both the
                    // charging-only and threshold rules.
                    charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;
                }
                if (intent.hasExtra(BatteryManager.EXTRA_LEVEL)) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // Converts the level to a percentage: level 45 with scale 100 gives 45.0, and
                    // level 90 with scale 200 also gives 45.0. The float cast keeps the fraction,
                    // where integer division would truncate it to 0.
                    batteryLevel = (float) level / scale;
                    batteryLevel *= 100;
                }
                // Any non-null intent marks the state as known, even one carrying neither extra,
                // in which case the fields keep their earlier values.
                batteryStatusKnown = true;
            }
        }
    }
}
