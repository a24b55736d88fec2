/*
 * Checks that the remote's fast-forward and rewind keys move playback by five minutes when the
 * advanced setting selects "player2". The test stores that preference, opens the first "New
 * Releases" film through the TV launcher and builds the started TVVideoActivity. It then polls
 * until a TVBaseVideoView in the window is playing. Finally it sends full key presses and compares
 * the video view's position before and after each press.
 */
package com.bravinex.herotalkies.htplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravinex.herotalkies.htplayer.activity.TVVideoActivity;
import com.bravinex.herotalkies.htplayer.widget.TVBaseVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.model.Movie;
import tv.com.bravinex.herotalkies.activity.ActivityLauncher;

/**
 * A film on the television with the Brightcove player ("player2" of the advanced settings): the
 * remote's fast-forward and rewind keys jump five minutes through the long seek buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvLongSeekTest extends BackendTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void fastForwardAndRewindJumpFiveMinutes() throws Exception {
        register("tv@example.com", "Tara", "secret99");
        server.markPaid("tv@example.com", "standard-monthly");
        // The preference must be written before the player is opened so that the activity reads
        // it. commit writes it at once, not in the background.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefered_player", "player2").commit();
        Movie film = ((ArrayList<Movie>) rowContent(row(homeRows(), "New Releases"))[0]).get(0);

        ActivityLauncher.openVideoPlayer(activity, film, false);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TVVideoActivity player = Robolectric.buildActivity(TVVideoActivity.class, started).setup().get();

        TVBaseVideoView video = null;
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s. The view is searched again each round because it appears only once the
        // player has been set up.
        while ((video == null || !video.isPlaying()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            video = find(player.getWindow().getDecorView());
        }
        assertTrue("the film plays", video != null && video.isPlaying());

        // The position is read in milliseconds, straight from the video view.
        int before = video.getCurrentPosition();
        press(player, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        int ahead = video.getCurrentPosition();
        // Five minutes is 5 * 60 * 1000 = 300,000 ms. Starting from 12,000 ms, the position must
        // land in [312,000, 313,000); the 1,000 ms margin allows for playback moving on during the
        // press.
        assertTrue("at " + ahead + " ms after " + before, ahead >= before + 5 * 60 * 1000 && ahead < before + 5 * 60 * 1000 + 1000);

        press(player, KeyEvent.KEYCODE_MEDIA_REWIND);
        // Rewind must bring the position back to the first reading, give or take 1,000 ms.
        assertEquals(before, video.getCurrentPosition(), 1000);
    }

    /**
     * Sends a down and an up event, as a remote does. Idling the main looper afterwards runs any
     * work the key posted before the caller reads the position.
     */
    private static void press(TVVideoActivity player, int keyCode) {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TVBaseVideoView in child order, or null if there
     * is none.
     */
    private static TVBaseVideoView find(View view) {
        if (view instanceof TVBaseVideoView) return (TVBaseVideoView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TVBaseVideoView found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
