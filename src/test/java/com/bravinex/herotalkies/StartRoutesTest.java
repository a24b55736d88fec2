/*
 * Launches the launcher splash under Robolectric and follows where it routes. A phone, signed out
 * or signed in without a plan, reaches the tab home; a television goes to the TV splash and then
 * the TV login. After building an activity, a test calls nextStarted, which advances the main
 * looper in 100 ms steps until an activity start is recorded. The next screen is then built from
 * that recorded intent. await and awaitText poll the shown view tree in the same rhythm until a
 * predicate matches, and fail after 500 rounds.
 */
package com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinex.herotalkies.activity.MigrationActivity;
import com.bravinex.herotalkies.activity.SplashScreen;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

import base.com.bravinex.herotalkies.BackendTestBase;
import tv.com.bravinex.herotalkies.activity.TVLoginActivity;
import tv.com.bravinex.herotalkies.activity.TVSplashscreenActivity;

/** The routes of the start, from the launcher activity that HeroTalkiesApplication's manifest names. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutesTest extends BackendTestBase {

    @Test
    public void aNewUserOnAPhoneLandsOnTheHomeTabsWithTheBackendsRowsAndTheirPosters() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent home = nextStarted();
        assertEquals(MigrationActivity.class.getName(), home.getComponent().getClassName());

        // The home is built from the recorded intent, so it receives whatever extras the splash
        // put on it.
        Activity tabs = Robolectric.buildActivity(MigrationActivity.class, home).setup().get();
        awaitText(tabs, "TV Shows");
        // The drawable only becomes a Glide bitmap once a poster has actually loaded, so this
        // waits for images and not just for layout.
        await(tabs, "a tile's poster", view -> view instanceof ImageView && ((ImageView) view).getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void aSignedInUserWithoutASubscriptionPassesTheCheckAsUnpaid() {
        // Registering leaves the session signed in without a subscription.
        register("unpaid@example.com", "Unpaid", "secret12");

        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent home = nextStarted();
        assertEquals(MigrationActivity.class.getName(), home.getComponent().getClassName());
        // The route is the same as for a signed-out user; only the toast shows that the account
        // was found unpaid.
        assertEquals("You are not subscribed. Please renew your subscription", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void aNewUserOnATelevisionIsHandedToTheTvSplashThenTheTvLogin() {
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The qualifiers only select resources. Code that asks the UI mode manager needs the
        // television mode type set there as well.
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);

        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent tvSplash = nextStarted();
        assertEquals(TVSplashscreenActivity.class.getName(), tvSplash.getComponent().getClassName());

        Robolectric.buildActivity(TVSplashscreenActivity.class, tvSplash).setup();
        Intent login = nextStarted();
        assertEquals(TVLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** Runs the main looper (its clock too: the splash waits before it routes) until an activity is started. */
    private static Intent nextStarted() {
        // 500 rounds of 100 ms bound the wait at 50 s of looper time. The real 10 ms pauses let
        // work on other threads post back.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so the next call yields the
            // following start.
            if (next != null) return next;
            sleep();
        }
        fail("no activity was started");
        // Never reached, since fail throws; the method still needs a return statement.
        return null;
    }

    private static void awaitText(Activity activity, String text) {
        // contentEquals compares character content, because getText may return styled text rather
        // than a String.
        await(activity, "\"" + text + "\"", view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    private static void await(Activity activity, String what, Predicate<View> shown) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shows(activity.getWindow().getDecorView(), shown)) return;
            sleep();
        }
        fail(what + " never showed");
    }

    private static boolean shows(View view, Predicate<View> shown) {
        // A view that is not shown prunes its whole subtree, since none of its children can be
        // shown either.
        if (!view.isShown()) return false;
        if (shown.test(view)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), shown)) return true;
        }
        return false;
    }

    private static void sleep() {
        try {
            // An interrupt ends the test as a failure instead of being lost.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
