package com.bravinex.herotalkies.htplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.htplayer.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.model.Movie;

/**
 * A film played on the phone: the player's watch log reaches the backend with the position the
 * player has reached, so the film then stands in "Continue Watching" at that position.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackLogTest extends BackendTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void thePlayersPositionReachesTheWatchLog() throws Exception {
        register("player@example.com", "Pia", "secret99");
        server.markPaid("player@example.com", "standard-monthly");
        Movie film = ((ArrayList<Movie>) rowContent(row(homeRows(), "New Releases"))[0]).get(0);

        IntentHelper.openVideoPlayer(activity, film, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, started).setup();

        // The heartbeat gives a 30 s interval and the first log goes out once playback is under
        // way: the player's clock runs with real time here.
        long end = System.currentTimeMillis() + 33_000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        ArrayList<Movie> watching = (ArrayList<Movie>) rowContent(row(homeRows(), "Continue Watching"))[0];
        assertEquals(1, watching.size());
        assertEquals(film.getName(), watching.get(0).getName());
        assertNotNull(watching.get(0).getResumePosition());
        int seconds = Integer.parseInt(watching.get(0).getResumePosition());
        assertTrue("logged at " + seconds + " s", seconds >= 25 && seconds <= 35);
        player.pause().stop().destroy();
    }
}
