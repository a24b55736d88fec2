/*
 * Plays a film in VideoActivity as a paid subscriber, selects the non-default media route, then
 * checks three things. The cast session must have loaded the film, expanded controls must have
 * been started and the phone's player must be finishing. freshMediaRouterAndCast runs before and
 * after the test and uses reflection to null four static fields: on the support media router, the
 * cast context, a cast framework class and CastManager. run is the shared pump, alternating real
 * sleeps with looper advances for a given wall-clock time. The steps run in order: the
 * subscription is confirmed, a film is picked from the home rows, the player opens, and only then
 * is the route chosen.
 */
package com.bravinex.herotalkies.htplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.htplayer.CastFunctions.CastManager;
import com.bravinex.herotalkies.htplayer.CastFunctions.ExpandedControlsActivity;
import com.bravinex.herotalkies.htplayer.activity.VideoActivity;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.model.Movie;

/**
 * A subscriber watching a film on the phone picks the cast device: the film goes to the device,
 * its expanded controls open and the phone's player closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CastHandOverTest extends BackendTestBase {

    /**
     * Robolectric resets the framework's statics between tests, not those of the support media
     * router, the cast framework or CastManager: an earlier test's router would outlive its
     * application. Each starts afresh here, as in a new process.
     */
    @Before
    @After
    public void freshMediaRouterAndCast() throws Exception {
        clearStatic(MediaRouter.class, "sGlobal");
        clearStatic(CastContext.class, "instance");
        // The class is looked up by name because it is not imported here.
        clearStatic(Class.forName("com.google.android.gms.cast.framework.StandInCastDevice"), "instance");
        clearStatic(CastManager.class, "instance");
    }

    /**
     * getDeclaredField throws if the class has no field of that name, which fails setup, and
     * setAccessible lets a private field be written.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // With a null target, set writes the static field.
        field.set(null, null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickingTheCastDeviceMovesTheFilmThere() throws Exception {
        register("cast@example.com", "Cas", "secret99");
        server.markPaid("cast@example.com", "standard-monthly");
        // the app learns of the subscription as the splash screen does
        final Boolean[] subscribed = {null};
        sdk.requestQueue.add(sdk.sessionManager.checkSubscription(new Callbacks.BooleanPairCallback() {
            @Override
            public void onResult(boolean active, boolean valid) {
                subscribed[0] = active;
            }
        }, null));
        // There are up to 500 rounds of 20 ms, about 10 s, stopping as soon as a reply is set.
        for (int i = 0; i < 500 && subscribed[0] == null; i++) run(20);
        // Comparing with Boolean.TRUE also fails when no reply came and the value is still null.
        assertEquals(Boolean.TRUE, subscribed[0]);
        // The film is the first item of the list that is the first element of the New Releases
        // row's content, and this cast is why the test suppresses unchecked warnings.
        Movie film = ((ArrayList<Movie>) rowContent(row(homeRows(), "New Releases"))[0]).get(0);

        Application app = RuntimeEnvironment.getApplication();
        IntentHelper.openVideoPlayer(activity, film, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The player is built from the intent openVideoPlayer recorded on the application.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        // Three seconds of pumping let the player set up before any route is chosen.
        run(3_000);

        MediaRouter router = MediaRouter.getInstance(app);
        MediaRouter.RouteInfo device = null;
        // The last route that is not the default and is enabled wins.
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.isEnabled()) device = route;
        }
        assertNotNull("the cast device is offered", device);
        device.select();
        // Five seconds of pumping let the route selection start the cast session and load the
        // media.
        run(5_000);

        CastSession session = CastContext.getSharedInstance(app).getSessionManager().getCurrentCastSession();
        assertNotNull(session);
        MediaInfo media = session.getRemoteMediaClient().getMediaInfo();
        assertNotNull("the film was loaded on the device", media);
        // The loaded media's title metadata must equal the film's name.
        assertEquals(film.getName(), media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        Intent controls = shadowOf(app).getNextStartedActivity();
        assertNotNull(controls);
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        assertTrue("the phone's player closed", player.isFinishing());
    }

    /**
     * Each round sleeps 20 ms and then advances the looper 20 ms until the wall-clock time runs
     * out, so run(3_000) gives about 150 rounds.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
