/*
 * Drives the playlist browser, playlist detail and search screens under Robolectric, and checks
 * what they show or start against data read straight back through the sdk. waitAsTimePasses is the
 * step each test shares. Each round advances the main looper's clock and runs the tasks that fall
 * due, then checks a condition, so both delayed posts and backend replies can land. tiles and
 * shownRows count results in a view tree, so a wait can end on either the result grid or the
 * category rows. The adapter test binds one view holder twice, so it sees what a recycled tile
 * keeps.
 */
package com.bravinex.herotalkies.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Track;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.adapters.PlaylistAdapter2;
import com.bravinex.herotalkies.fragments.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** My Playlists' create and a search opened with a query, as the app opens them, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsAndSearchTest extends BackendTestBase {

    /** As waitFor, but the looper's clock moves on too, for the screens' delayed posts. */
    private static void waitAsTimePasses(Callable<Boolean> condition) throws Exception {
        // There are at most 1000 rounds, each moving the looper clock 10 ms, so the looper has
        // advanced 10 s when the failure message is given.
        for (int i = 0; i < 1000; i++) {
            // idleFor runs every task posted to the main looper that falls due within the next 10
            // ms of its clock, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            // The real sleep gives work on other threads wall-clock time before the condition is
            // checked again.
            Thread.sleep(10);
        }
        fail("condition not met within 10 s");
    }

    @Test
    public void aPlaylistCreatedFromMyPlaylistsIsOnTheBackend() throws Exception {
        register("mix@example.com", "Mira", "secret-pass");
        // The mode flag is true here, while the public playlist test opens the browser with the
        // plain intent.
        BrowsePlaylistsActivity screen = Robolectric.buildActivity(BrowsePlaylistsActivity.class,
                IntentHelper.browsePlaylistsModeIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        // The create button may only show once the screen's delayed work has run, so clicking
        // earlier could hit a hidden view.
        waitAsTimePasses(() -> screen.findViewById(R.id.btCreateNewPlaylist).isShown());
        screen.findViewById(R.id.btCreateNewPlaylist).performClick();
        // The click opens a MaterialDialog, and the cast fails the test if the latest dialog is of
        // another type.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Road Trip Mix");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The toast is the signal that the create request came back, so reading the playlists
        // before it could miss the new one.
        waitAsTimePasses(() -> ShadowToast.getLatestToast() != null);
        final ArrayList<Playlist> mine = new ArrayList<>();
        // The playlists are read back through the sdk's data store rather than from the screen, so
        // the check rests on what the backend holds.
        sdk.requestQueue.add(sdk.dataStore.fetchUserPlaylists("1", new Callbacks.PlaylistSearchCallback() {
            @Override
            public void onPlaylists(ArrayList<Playlist> list, String limit, String total, String page, boolean more) {
                mine.addAll(list);
            }
        }, null));
        waitAsTimePasses(() -> !mine.isEmpty());
        // The new playlist is expected first in the list, with its track count given as the string
        // "0".
        assertEquals("Road Trip Mix", mine.get(0).getName());
        assertEquals("0", mine.get(0).getTracksCount());
    }

    @Test
    public void searchOpenedWithACategoryAndQueryShowsItsHits() throws Exception {
        Intent intent = IntentHelper.searchIntent(RuntimeEnvironment.getApplication(), "Movies", "Road", null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The grid may not be inflated yet, so it is checked for null before the cast.
        waitAsTimePasses(() -> search.findViewById(R.id.rvTilesList) != null
                && ((RecyclerView) search.findViewById(R.id.rvTilesList)).getChildCount() > 0);
        RecyclerView grid = search.findViewById(R.id.rvTilesList);
        assertEquals("Road", ((EditText) search.findViewById(R.id.etSearchText)).getText().toString());
        // The backend's data yields exactly one hit for "Road" under Movies.
        assertEquals(1, grid.getAdapter().getItemCount());
        // The category picker offers the people once, as its own Cast and Crew.
        assertEquals(Arrays.asList("All Content", "Movies", "Cast and Crew", "TV Shows", "Songs", "Clips", "Playlists"),
                ((SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_holder)).spinnerItems);

        grid.getChildAt(0).findViewById(R.id.ivItemMore).performClick();
        // getNextStartedActivity hands back the recorded intent without starting that activity.
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals("101", details.getStringExtra("ID"));
    }

    @Test
    public void theQueryIsSearchedAgainWhenAllContentIsPickedAgain() throws Exception {
        Intent intent = IntentHelper.searchIntent(RuntimeEnvironment.getApplication(), "Movies", "Road", null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchFragment fragment = (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_holder);
        waitAsTimePasses(() -> tiles(search) > 0);

        // The picks run All Content, then Movies, then All Content again, so the last pick repeats
        // an earlier category after a change.
        for (String category : Arrays.asList("All Content", "Movies", "All Content")) {
            search.findViewById(R.id.tvSpinner).performClick();
            // The spinner text view opens a popup window whose content is a ListView, and that
            // popup is the latest one on the application.
            ListView picker = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // The position comes from the fragment's own spinnerItems, so the test follows its
            // order.
            int position = fragment.spinnerItems.indexOf(category);
            // The item is clicked with a freshly built view for that position, and its id is set
            // equal to the position.
            picker.performItemClick(picker.getAdapter().getView(position, null, picker), position, position);
            // Either layout counts as a result: category rows or grid tiles.
            waitAsTimePasses(() -> shownRows(fragment.rowsContainer) > 0 || tiles(search) > 0);
        }
        assertTrue(shownRows(fragment.rowsContainer) > 0);
    }

    private static int tiles(SearchActivity search) {
        RecyclerView grid = search.findViewById(R.id.rvTilesList);
        // This returns 0 while the grid is not inflated, so a wait condition can call it from the
        // start.
        return grid == null ? 0 : grid.getChildCount();
    }

    /**
     * Only VISIBLE children count: with three rows of which one is visible, the result is 1.
     */
    private static int shownRows(ViewGroup rows) {
        int shown = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    @Test
    public void thePublicPlaylistsReadTheirDurationsAsAClock() throws Exception {
        BrowsePlaylistsActivity screen = Robolectric.buildActivity(BrowsePlaylistsActivity.class,
                IntentHelper.browsePlaylistsIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The detail line gives the video count and the summed length, which is 245 + 212 + 260 =
        // 717 s = 11 × 60 + 57, read as 11:57.
        waitAsTimePasses(() -> screen.findViewById(R.id.tvPlaylistDetail) != null);
        // Rainy Day's tracks run 245, 212 and 260 seconds.
        assertEquals("3 Videos - 11:57", ((TextView) screen.findViewById(R.id.tvPlaylistDetail)).getText().toString());

        PlaylistDetailActivity detail = Robolectric.buildActivity(PlaylistDetailActivity.class,
                IntentHelper.playlistDetailIntent(RuntimeEnvironment.getApplication(), "1", null, true)).setup().get();
        waitAsTimePasses(() -> detail.findViewById(R.id.tvPlaylistTrackDuration) != null);
        // findViewById returns the first duration view, here the 245 s track: 4 × 60 + 5 gives
        // 4:05.
        assertEquals("4:05 mins", ((TextView) detail.findViewById(R.id.tvPlaylistTrackDuration)).getText().toString());
    }

    @Test
    public void aTileOfAnEmptyPlaylistReboundToOneWithTracksHidesThePlaceholder() {
        Playlist empty = new Playlist();
        Playlist withTracks = new Playlist();
        withTracks.setTracks(new ArrayList<>(Arrays.asList(new Track())));
        // activity comes from the base class, and the adapter gets two playlists, the first with
        // no tracks.
        PlaylistAdapter2 adapter = new PlaylistAdapter2(activity, new ArrayList<>(Arrays.asList(empty, withTracks)), null, true, false);
        // One holder is created with a throwaway FrameLayout parent and view type 0.
        RecyclerView.ViewHolder tile = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(tile, 0);
        assertEquals(View.VISIBLE, tile.itemView.findViewById(R.id.ivPlaylistOverlay).getVisibility());
        // Binding the same holder again mimics recycling, so the overlay must be set back to GONE
        // rather than keep the earlier VISIBLE.
        adapter.onBindViewHolder(tile, 1);
        assertEquals(View.GONE, tile.itemView.findViewById(R.id.ivPlaylistOverlay).getVisibility());
    }
}
