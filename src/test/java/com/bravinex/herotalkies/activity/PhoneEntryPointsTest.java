/*
 * Checks the ways the app starts other than its launcher: the tab home on a television, the boot
 * receiver, web links and push messages. Television tests combine the TV qualifiers with
 * television(), which also sets the UI mode manager's mode type. refreshAlarms keeps only the
 * scheduled alarms whose pending intent targets RefreshReminderReceiver, so the counts ignore any
 * other alarms. Link tests create DeepLinkActivity from a view intent and read the activities it
 * started back from its shadow.
 */
package com.bravinex.herotalkies.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;

import com.bravinex.herotalkies.BootCompleteReceiver;
import com.bravinex.herotalkies.deeplink.DeepLinkActivity;
import com.bravinex.herotalkies.notification.HerotalkiesFirebaseMessagingService;
import com.bravinex.herotalkies.service.RefreshReminderReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import tv.com.bravinex.herotalkies.activity.TVHomeActivity;

/** What starts the app besides its launcher: the home on a television, boot, web links and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEntryPointsTest {

    /**
     * Resource qualifiers for a 960 by 540 dp landscape television screen at mdpi.
     */
    private static final String TV = "w960dp-h540dp-land-television-mdpi";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device reports a television, as the TV qualifiers describe it. */
    private static void television() {
        UiModeManager uiModeManager = (UiModeManager) app().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> refreshAlarms() {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The saved intent is the one the PendingIntent was made from, so its component names
            // the receiver that the alarm will fire.
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            // Alarms with implicit intents have no component and are skipped.
            if (target.getComponent() != null
                    && RefreshReminderReceiver.class.getName().equals(target.getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    @Test
    @Config(qualifiers = TV)
    public void theHomeOnATelevisionIsTheTvHomeWithTheRefreshArmed() {
        television();
        MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class).create().get();

        // On a television the tab home finishes itself while being created and hands over to the
        // TV home.
        assertTrue(migration.isFinishing());
        Intent next = shadowOf(migration).getNextStartedActivity();
        assertEquals(TVHomeActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one refresh alarm is expected, so an alarm armed twice would fail here.
        assertEquals(1, refreshAlarms().size());
        // The boot receiver is enabled as well, which lets the next test's boot re-arm the
        // refresh.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), BootCompleteReceiver.class)));
    }

    @Test
    @Config(qualifiers = TV)
    public void bootReArmsTheRefreshOnATelevision() {
        television();
        // The receiver is called directly with a boot intent rather than through a broadcast.
        new BootCompleteReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(1, refreshAlarms().size());
    }

    @Test
    public void bootArmsNothingOnAPhone() {
        // With no qualifiers or UI mode set, the device counts as a phone, and no refresh alarm is
        // scheduled.
        new BootCompleteReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(refreshAlarms().isEmpty());
    }

    @Test
    public void aWebLinkToATitleOpensItsDetailsAboveTheHome() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/contents/101"));
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class, link).create().get();

        assertTrue(entry.isFinishing());
        List<String> opened = new ArrayList<>();
        Intent started;
        Intent details = null;
        // Drains every start in order, since a link opens more than one screen, and keeps the
        // details intent to check its extra.
        while ((started = shadowOf(entry).getNextStartedActivity()) != null) {
            opened.add(started.getComponent().getClassName());
            if (DetailsActivity.class.getName().equals(started.getComponent().getClassName())) details = started;
        }
        // The tab home is started too, so the details sit above a home rather than alone.
        assertTrue(opened.contains(MigrationActivity.class.getName()));
        assertNotNull(details);
        assertEquals("101", details.getStringExtra("ID"));
    }

    @Test
    public void aSearchLinkOpensTheSearchWithItsDecodedQuery() {
        // %25 decodes to a percent sign and + to a space, so the extra must read 50% off.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/search?query=50%25+off"));
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class, link).create().get();

        Intent search = shadowOf(entry).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("50% off", search.getStringExtra("query"));
    }

    @Test
    public void aPlaylistLinkWithAnEmptyIdOpensThePlaylists() {
        // An id that is present but empty opens the list of playlists rather than a single
        // playlist.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/playlists?id="));
        DeepLinkActivity entry = Robolectric.buildActivity(DeepLinkActivity.class, link).create().get();

        assertTrue(entry.isFinishing());
        // the last one started is the top of the back stack
        assertEquals(BrowsePlaylistsActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushMessageIsShownAsANotification() {
        Intent push = new Intent(app(), HerotalkiesFirebaseMessagingService.class)
                .putExtra("mp_title", "New this week")
                .putExtra("mp_message", "Three new films are waiting");
        // The push arrives as extras on a start command; startCommand passes flags 0 and start id
        // 1.
        Robolectric.buildService(HerotalkiesFirebaseMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification, whose content text comes from the mp_message extra.
        assertEquals(1, shown.size());
        assertEquals("Three new films are waiting", shadowOf(shown.get(0)).getContentText().toString());
    }
}
