/*
 * Checks that a film with a saved resume position starts from that position on the television. The
 * test registers a paying subscriber, takes the first film of the "New Releases" row and gives it
 * a resume position. It then opens the film through the TV launcher and builds the activity that
 * the launcher asked for. Finally it polls until the fragment tagged "videoFragment" holds a
 * player in the ready state, and compares the player's position with the resume point.
 */
package com.bravinex.herotalkies.htplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravinex.herotalkies.htplayer.activity.TVVideoActivity;
import com.bravinex.herotalkies.htplayer.player.VideoPlayerFragment;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.model.Movie;
import tv.com.bravinex.herotalkies.activity.ActivityLauncher;

/** A film resumed on the television, whose default player is the ExoPlayer-based one: it starts where it was left. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ExoPlayerResumeTest extends BackendTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void theFilmStartsAtItsResumePosition() throws Exception {
        register("resume@example.com", "Rhea", "secret99");
        server.markPaid("resume@example.com", "standard-monthly");
        // rowContent gives an array whose first element is the row's list of movies; the first
        // movie of that list is the film under test.
        Movie film = ((ArrayList<Movie>) rowContent(row(homeRows(), "New Releases"))[0]).get(0);
        // The value is in seconds, as the later check in milliseconds shows: "87" means the player
        // should start at about 87,000 ms.
        film.setResumePosition("87");

        ActivityLauncher.openVideoPlayer(activity, film, true);
        // Robolectric only records the started intent, so the test builds the activity itself from
        // the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<TVVideoActivity> controller = Robolectric.buildActivity(TVVideoActivity.class, started).setup();
        TVVideoActivity player = controller.get();

        VideoPlayerFragment fragment = null;
        // The loop waits up to 10 s of wall-clock time. Each round sleeps 20 ms and advances the
        // main looper by 20 ms, so both the player's threads and the work posted to the main
        // thread move on. The fragment is looked up again each round because it is attached only
        // after setup.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && (fragment == null || fragment.getPlayer() == null
                || fragment.getPlayer().getPlaybackState() != ExoPlayer.STATE_READY)) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            fragment = (VideoPlayerFragment) player.getSupportFragmentManager().findFragmentByTag("videoFragment");
        }
        long at = fragment.getPlayer().getCurrentPosition();
        // The upper bound leaves room for the polling: a start at 87,000 ms plus at most about 10
        // s of playing stays below 97,000 ms.
        assertTrue("playing at " + at + " ms", fragment.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY
                && at >= 87_000 && at < 97_000);
        // Ends the activity's lifecycle so the player does not outlive the test.
        controller.pause().stop().destroy();
    }
}
