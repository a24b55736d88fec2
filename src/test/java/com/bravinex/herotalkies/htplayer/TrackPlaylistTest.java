/*
 * Checks that next and previous step through an album's songs and stop at its ends. Three tracks
 * are built into a track list, and the second one is started through the same helper that the
 * track screen uses. The test builds the started VideoActivity and finds its next and previous
 * buttons by their labels anywhere in the window. After each click it waits until the title view
 * shows the expected song, then checks which buttons are enabled.
 */
package com.bravinex.herotalkies.htplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.htplayer.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.TrackList;

/**
 * The songs of an album played from the second one on, as the track screen starts them: the
 * player's next and previous buttons step through the list and stop at its ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackPlaylistTest extends BackendTestBase {

    /**
     * The buttons carry no ids that the test uses, so they are matched by these exact label texts.
     */
    private static final String NEXT = "\uf051";
    private static final String PREVIOUS = "\uf048";

    @Test
    public void nextAndPreviousStepThroughTheTracks() throws Exception {
        register("songs@example.com", "Sona", "secret99");
        ArrayList<ContentItem> items = new ArrayList<>();
        // Each pair is an id, which is parsed as an int, and a title; the list order is the play
        // order.
        String[][] songs = {{"301", "Rain on Tin Roofs"}, {"302", "Unsent"}, {"303", "Postman's Walk"}};
        for (String[] song : songs) {
            ContentItem item = new ContentItem(Integer.parseInt(song[0]), "tracks/", null);
            item.setLabelsWithDetail(song[1], "Monsoon Letters - Songs", "", "2018");
            items.add(item);
        }
        TrackList trackList = TrackList.ofPage(201, 1, items.size(), 0, false, items, 2);
        // Position 1 is the second song, "Unsent", so at the start both a next and a previous
        // track exist.
        IntentHelper.playTrackFromPosition(activity, "302", "Unsent", null, trackList, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        final TextView title = (TextView) player.findViewById(R.id.tvTitle);

        // The player's controls appear some time after setup, so the test waits for the next
        // button before reading anything.
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return button(player, NEXT) != null;
            }
        });
        // Both buttons are fetched once and reused, so the later checks read the same view objects
        // after each track change.
        assertEquals("Unsent", title.getText().toString());
        Button next = button(player, NEXT);
        Button previous = button(player, PREVIOUS);
        assertTrue(next.isEnabled());
        assertTrue(previous.isEnabled());

        // A click from "Unsent" moves to "Postman's Walk", the third and last track, so next must
        // then be disabled.
        next.performClick();
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("Postman's Walk");
            }
        });
        assertFalse("the last track has no next", next.isEnabled());
        assertTrue(previous.isEnabled());

        // Two clicks of previous go from the third track to the second and then to the first. Each
        // click waits for its title, so the second click runs only once the first change has
        // landed.
        previous.performClick();
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("Unsent");
            }
        });
        previous.performClick();
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("Rain on Tin Roofs");
            }
        });
        assertFalse("the first track has no previous", previous.isEnabled());
        assertTrue(next.isEnabled());
    }

    /**
     * The condition is checked before every pause, so a condition that already holds returns at
     * once. After 10 s of wall-clock time the method throws an AssertionError instead of looping
     * on.
     */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the player did not get there within 10 s");
            // The real sleep lets the player's threads work, and idleFor lets the main looper run
            // the work that falls due in the same 20 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static Button button(VideoActivity player, String label) {
        return find(player.getWindow().getDecorView(), label);
    }

    /**
     * Searches depth first in child order and returns the first Button whose text equals the label
     * exactly. It returns null when no Button in the window matches.
     */
    private static Button find(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
