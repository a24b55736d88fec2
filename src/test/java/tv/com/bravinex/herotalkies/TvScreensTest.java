/*
 * Exercises the television screens against the backend replacement that the base class provides,
 * with each test building an activity or fragment with Robolectric under the television qualifier
 * and then polling with the base class's waitFor until the asynchronous answers reach the views.
 * Small static helpers walk a leanback adapter or a view tree to find a row, a list's names or a
 * view by its text, so that the assertions can read what the screen shows. Tests that go through
 * the home first put the UI mode and the first-start flag in place, because the home reads both
 * when it is created.
 */
package tv.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.app.RowsSupportFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Row;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Series2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravinex.herotalkies.HeroTalkiesApplication;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.activity.MigrationActivity;
import com.bravinex.herotalkies.download.IndexableDocument;
import com.bravinex.herotalkies.service.UpdateRecommendationsService;
import com.brightcove.player.view.BaseVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;
import tv.com.bravinex.herotalkies.activity.PlayBackGuidedActivity;
import tv.com.bravinex.herotalkies.activity.TVAdvancedSetingsActivity;
import tv.com.bravinex.herotalkies.activity.TVHomeActivity;
import tv.com.bravinex.herotalkies.activity.TVLoginActivity;
import tv.com.bravinex.herotalkies.activity.TVMovieInnerDetailActivity;
import tv.com.bravinex.herotalkies.activity.TVMyListsActivity;
import tv.com.bravinex.herotalkies.activity.TVSearchActivity;
import tv.com.bravinex.herotalkies.activity.TVSplashscreenActivity;
import tv.com.bravinex.herotalkies.fragment.TVBrowseVideoSubContentActivityFragment;
import tv.com.bravinex.herotalkies.fragment.TVMovieInnerDetailFragment;
import tv.com.bravinex.herotalkies.fragment.TvHomeFragment;

/** The TV screens against the backend replacement, on a television's configuration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class TvScreensTest extends BackendTestBase {

    /**
     * Returns the first SectionRow in the home's adapter whose header name equals the given text,
     * or null, so a caller can poll it while the rows are still being filled in.
     */
    private static TvHomeFragment.SectionRow sectionRow(TvHomeFragment home, String header) {
        ObjectAdapter rows = home.getAdapter();
        // The null check sits in the loop condition, so a home whose adapter is not yet set ends
        // the loop at once and the method returns null instead of throwing.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            Object row = rows.get(i);
            // The instanceof test guards both casts; rows of any other type are skipped even when
            // their header carries the same name.
            if (row instanceof TvHomeFragment.SectionRow && header.equals(((Row) row).getHeaderItem().getName())) {
                return (TvHomeFragment.SectionRow) row;
            }
        }
        return null;
    }

    /** The television's UI mode, with the first start's sound check already done, as the home expects. */
    private static Application televisionPastItsFirstStart() {
        // The qualifier in @Config leaves the UiModeManager's mode type alone, so it is set on the
        // manager's shadow directly, as the launch classes do.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // commit() writes synchronously, so the flag is stored before the activity built next
        // reads the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_time", false).commit();
        return app;
    }

    /**
     * Reads the names in the first ListRow of the RowsSupportFragment in fragmentContainer; an
     * empty adapter gives an empty list, and every item is cast to Movie.
     */
    private static List<String> listedNames(FragmentActivity lists) {
        RowsSupportFragment rows = (RowsSupportFragment) lists.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        List<String> names = new ArrayList<>();
        if (rows.getAdapter().size() == 0) return names;
        ObjectAdapter items = ((ListRow) rows.getAdapter().get(0)).getAdapter();
        for (int i = 0; i < items.size(); i++) names.add(((Movie) items.get(i)).getName());
        return names;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView whose whole text equals the given string, or null if none matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Opens the Movies list, sorts it A to Z through the sort label's dialog, and expects both the
     * new order and the label's new text.
     */
    @Test
    public void theMyListSortReachedThroughItsViewReordersTheList() throws Exception {
        final TVMyListsActivity lists = Robolectric.buildActivity(TVMyListsActivity.class,
                ActivityLauncher.myListsByTypeIntent(RuntimeEnvironment.getApplication(), "Movies")).setup().get();
        // Five entries mark the list as loaded; its first entry, Little Lamps, is the order before
        // sorting.
        waitFor(() -> listedNames(lists).size() == 5);
        assertEquals("Little Lamps", listedNames(lists).get(0));

        View sortBy = lists.findViewById(R.id.tv_sortByLabel);
        assertTrue(sortBy.isShown() && sortBy.isFocusable());
        sortBy.performClick();
        // Showing a DialogFragment commits its transaction asynchronously, so the main looper is
        // idled before the dialog is looked up by its tag; without this the lookup can return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) lists.getSupportFragmentManager().findFragmentByTag("TAG_SORTBY");
        withText(dialog.getDialog().getWindow().getDecorView(), "A - Z").performClick();

        // The reorder lands after the click, so the wait is on the first entry changing from
        // Little Lamps to Last Train to Hampi.
        waitFor(() -> listedNames(lists).get(0).equals("Last Train to Hampi"));
        assertEquals(Arrays.asList("Last Train to Hampi", "Little Lamps", "Monsoon Letters", "Pandigai", "The River Road"), listedNames(lists));
        assertEquals("A - Z", ((TextView) sortBy).getText().toString());
    }

    @Test
    public void homeShowsEachLayoutRowUnderItsNameWithItsMoviesAndPostsTheirRecommendationCards() throws Exception {
        // Loads the home, expects the New Releases row to hold movies and a TV Shows row to exist,
        // then runs the recommendation refresh that the home asked for and expects a
        // recommendation card with a large icon.
        Application app = televisionPastItsFirstStart();
        // The app's index outlives a test, as on a device: drop what earlier tests' servers stored.
        HeroTalkiesApplication.appRealm.executeTransaction(realm -> realm.where(IndexableDocument.class).findAll().deleteAllFromRealm());
        TVHomeActivity activity = Robolectric.buildActivity(TVHomeActivity.class).setup().get();
        final TvHomeFragment home = (TvHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        // Rows fill in after the page request answers, so the wait needs both the row and at least
        // one item in it.
        waitFor(() -> {
            TvHomeFragment.SectionRow row = sectionRow(home, "New Releases");
            return row != null && row.getAdapter().size() > 0;
        });
        Object first = sectionRow(home, "New Releases").getAdapter().get(0);
        assertTrue(first instanceof Movie);
        assertNotNull(sectionRow(home, "TV Shows"));
        // Only the continue-watching row plays straight away; a signed-out user has none.
        assertTrue(!sectionRow(home, "New Releases").section.isEnabled());

        // The new releases refresh the recommendation cards: the service handles that on its worker
        // thread, which waits for each poster.
        final Intent[] refresh = {null};
        // getNextStartedService consumes each recorded start, so every poll drains the queue and
        // keeps the last refresh intent seen; the home may ask for the refresh only after it has
        // loaded.
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if ("ACTION_REFRESH_FROM_DATABASE".equals(next.getAction())) refresh[0] = next;
            }
            return refresh[0] != null;
        });
        // This class's @Config installs no ServiceHost shadow, so the app's startService was only
        // recorded; the test builds the service itself and hands it the recorded intent with start
        // id 1.
        Robolectric.buildService(UpdateRecommendationsService.class, refresh[0]).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The card is posted from the service's worker thread, so the test waits for the
        // notification with id 670 to appear before reading it.
        waitFor(() -> shadowOf(notifications).getNotification(670) != null);
        Notification card = shadowOf(notifications).getNotification(670);
        assertEquals(Notification.CATEGORY_RECOMMENDATION, card.category);
        assertNotNull(card.getLargeIcon());
    }

    @Test
    public void homeSaysWhyWhenItsPageCannotBeLoaded() throws Exception {
        // With the server stopped before the home is built, its page request fails; the test
        // expects the connection toast and the progress bar hidden.
        televisionPastItsFirstStart();
        server.stop();
        TVHomeActivity activity = Robolectric.buildActivity(TVHomeActivity.class).setup().get();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aFocusedAlbumCardShowsTheAlbumInTheHomeHeader() throws Exception {
        televisionPastItsFirstStart();
        TVHomeActivity activity = Robolectric.buildActivity(TVHomeActivity.class).setup().get();
        final TvHomeFragment home = (TvHomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        waitFor(() -> {
            TvHomeFragment.SectionRow row = sectionRow(home, "Video Songs");
            return row != null && row.getAdapter().size() > 0;
        });

        // The row's index in the adapter selects that row without smooth scrolling, and
        // SelectItemViewHolderTask(0) also selects the first card in it, which moves focus onto
        // the album.
        home.setSelectedPosition(((ArrayObjectAdapter) home.getAdapter()).indexOf(sectionRow(home, "Video Songs")), false,
                new ListRowPresenter.SelectItemViewHolderTask(0));
        // The header fills in after the selection is handled, so the wait is on the title;
        // duration and year are read only once it matches.
        waitFor(() -> "Monsoon Letters - Songs".equals(((TextView) activity.findViewById(R.id.tv_tvTitle)).getText().toString()));
        assertEquals("11mins", ((TextView) activity.findViewById(R.id.tv_tvDuration)).getText().toString());
        assertEquals("2018", ((TextView) activity.findViewById(R.id.tv_tvYear)).getText().toString());
    }

    @Test
    public void aSerialOpenedFromAHomeRowReachesTheDetailScreenAsASerialAndListsItsSeasons() throws Exception {
        // Takes the TV Shows row's content from the base class's home data and opens a serial from
        // it, as a home row would.
        ContentRow tvShows = row(homeRows(), "TV Shows");
        @SuppressWarnings("unchecked")
        ArrayList<Movie> shows = (ArrayList<Movie>) rowContent(tvShows)[0];
        Movie serial = null;
        // The loop keeps the last serial in the row, not the first.
        for (Movie movie : shows) if (movie.isSerial()) serial = movie;
        assertNotNull(serial);

        ActivityLauncher.openMovieDetail(activity, serial);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Only create() runs here, so isSerial is read as the intent alone sets it, before start
        // and resume let the screen load its details.
        ActivityController<TVMovieInnerDetailActivity> controller = Robolectric.buildActivity(TVMovieInnerDetailActivity.class, started).create();
        TVMovieInnerDetailActivity detail = controller.get();

        // Before the detail request answers, the screen already knows the title is a serial.
        assertTrue(detail.isSerial);
        assertEquals(serial.getObjectId(), started.getStringExtra("ID"));

        controller.start().resume().visible();
        final ObjectAdapter rows = ((TVMovieInnerDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.tv_fragmentVideoSongs)).getAdapter();
        // The cast row comes after the seasons.
        waitFor(() -> rows.size() > 2 && "Cast & Crew".equals(((Row) rows.get(rows.size() - 1)).getHeaderItem().getName()));
        // The seasons are expected as the second row, and their first entry is Season 1.
        ListRow seasons = (ListRow) rows.get(1);
        assertEquals("Seasons", seasons.getHeaderItem().getName());
        assertEquals("Season 1", ((Series2) seasons.getAdapter().get(0)).getName());
    }

    /**
     * Opens the details of the title with id 103 and, once its name shows, expects the caption and
     * surround markers hidden.
     */
    @Test
    public void aStereoTitleWithoutCaptionsShowsNeitherCcNorSurroundOnItsDetails() throws Exception {
        final TVMovieInnerDetailActivity detail = Robolectric.buildActivity(TVMovieInnerDetailActivity.class,
                ActivityLauncher.movieDetailIntent(activity, "103")).setup().get();
        // The title's text appearing anywhere in the window marks the detail answer as applied, so
        // the visibility checks below see the final state.
        waitFor(() -> withText(detail.getWindow().getDecorView(), "Last Train to Hampi") != null);

        assertFalse(detail.findViewById(R.id.tvcc).isShown());
        assertFalse(detail.findViewById(R.id.tvSound).isShown());
    }

    /**
     * Registers an account and marks it paid before logging in, so the login is expected to finish
     * and go on to MigrationActivity.
     */
    @Test
    public void aPaidAccountLogsInOnTheTelevisionWithTheLogInButton() throws Exception {
        register("couch@example.test", "Couch", "secret12");
        server.markPaid("couch@example.test", "standard-monthly");
        TVLoginActivity login = Robolectric.buildActivity(TVLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.tv_etEmail)).setText("couch@example.test");
        ((EditText) login.findViewById(R.id.tv_etPassword)).setText("secret12");

        login.findViewById(R.id.tv_btLogin).performClick();
        // The system denies at once a permission that the manifest doesn't ask for.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Robolectric only records a permission request, so the test answers it by hand with a
        // denial to let the login carry on.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        // The login screen finishes once the login has gone through; the next activity it started
        // is then read.
        waitFor(login::isFinishing);
        assertEquals(MigrationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Hosts the episode grid fragment alone in a bare FragmentActivity and expects UP from its
     * first row to reach the fragment's top edge listener.
     */
    @Test
    public void upInTheFirstRowOfTheEpisodeGridHandsFocusBack() throws Exception {
        Movie2 collection = (Movie2) rowContent(row(homeRows(), "Video Songs"))[1];
        assertTrue(collection.getTracks().size() > 0);

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup(), which runs onCreate, so the leanback fragment's views
        // inflate with the leanback theme.
        controller.get().setTheme(R.style.AppTheme_Leanback);
        FragmentActivity host = controller.setup().get();
        TVBrowseVideoSubContentActivityFragment grid = new TVBrowseVideoSubContentActivityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        final boolean[] atTop = {false};
        grid.setTopEdgeListener(() -> atTop[0] = true);
        grid.showSection(collection);
        View root = host.findViewById(android.R.id.content);
        // 960 by 540 pixels match the qualifier's w960dp-h540dp at mdpi, where one dp is one
        // pixel, so the grid lays out as on the configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 960, 540);
        // Idling runs the work that layout and showSection posted, so the grid holds its items
        // before it takes focus.
        shadowOf(Looper.getMainLooper()).idle();

        View gridView = grid.getView().findViewById(android.support.v17.leanback.R.id.browse_grid);
        gridView.requestFocus();
        // BACK is left to the screen, which closes on it.
        assertFalse(gridView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // From the grid's first row UP has no item above it, so the fragment is expected to call
        // the top edge listener, which sets atTop[0].
        gridView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));

        assertTrue(atTop[0]);
    }

    /**
     * A registered but unpaid account opens the splash, which is expected to show the
     * no-subscription dialog, and its negative button leads to MigrationActivity.
     */
    @Test
    public void anUnpaidAccountIsToldItHasNoSubscriptionAndGoesHomeFromThere() throws Exception {
        register("tv-viewer@example.test", "Tv Viewer", "secret12");
        TVSplashscreenActivity splash = Robolectric.buildActivity(TVSplashscreenActivity.class).setup().get();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.alert_message_no_subscription), prompt.getContentView().getText().toString());

        prompt.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(MigrationActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the advanced settings for a registered account, picks Player2 and then a stream, and
     * expects the Player2 label and a shown, playing video view.
     */
    @Test
    public void player2IsChosenOnTheAdvancedSettingsAndPlaysTheStreamPicked() throws Exception {
        register("tuner@example.test", "Tuner", "secret12");
        ActivityLauncher.openAdvancedSettings(activity);
        TVAdvancedSetingsActivity settings = Robolectric.buildActivity(TVAdvancedSetingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A click listener on btPlayer2 marks the settings screen as ready; clicking before that
        // would do nothing.
        waitFor(() -> settings.findViewById(R.id.btPlayer2).hasOnClickListeners());

        settings.findViewById(R.id.btPlayer2).performClick();
        settings.findViewById(R.id.btPMD).performClick();
        BaseVideoView player2 = settings.findViewById(R.id.brightcove_video_view);
        assertEquals("Player2", ((TextView) settings.findViewById(R.id.tvPlayerLabel)).getText().toString());
        assertTrue(player2.isShown() && player2.isPlaying());
    }

    /**
     * Picks a quality on the guided step and destroys the screen at once, then expects the choice
     * to be stored even though the server answers after the screen is gone.
     */
    @Test
    public void aPlaybackQualityPickedIsKeptWhenTheScreenIsLeftBeforeTheServerAnswers() throws Exception {
        register("quality@example.test", "Quality", "secret12");
        ActivityLauncher.openPlayBackGuided(activity, "auto");
        ActivityController<PlayBackGuidedActivity> screen = Robolectric.buildActivity(PlayBackGuidedActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.get().getSupportFragmentManager());

        // The action with id 2 is the one whose choice the wait below expects to be saved as high
        // under pref_playback.
        step.onGuidedActionClicked(step.findActionById(2));
        // Tearing the screen down straight after the click means the saving must not depend on the
        // activity still being alive.
        screen.pause().stop().destroy();
        waitFor(() -> "high".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_playback", null)));
    }

    /**
     * Searches for a person on the TV search screen and expects their role and role type, and rows
     * in the order Movies, Cast and Crew, TV Shows.
     */
    @Test
    public void aPersonFoundByTheTvSearchShowsTheirRole() throws Exception {
        TVSearchActivity search = Robolectric.buildActivity(TVSearchActivity.class).setup().get();
        EditText query = search.findViewById(R.id.editText);
        // The query field is only typed into once it is enabled.
        waitFor(query::isEnabled);
        query.setText("Ravi");

        // The role view existing with progressBar2 gone marks every category as answered, so both
        // the role text and the rows below are final.
        waitFor(() -> search.findViewById(R.id.tv_txtRoleName) != null && search.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        assertEquals("Inspector Rao", ((TextView) search.findViewById(R.id.tv_txtRoleName)).getText().toString());
        assertEquals("Actor", ((TextView) search.findViewById(R.id.tv_txtRoleType)).getText().toString());
        // Once every category has answered, the person has one row, Cast and Crew, beside his titles.
        ObjectAdapter rows = ((RowsSupportFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_fragment)).getAdapter();
        List<String> headers = new ArrayList<>();
        // Collects each row's header name in adapter order so that the whole order is compared at
        // once.
        for (int i = 0; i < rows.size(); i++) headers.add(((Row) rows.get(i)).getHeaderItem().getName());
        assertEquals(Arrays.asList("Movies", "Cast and Crew", "TV Shows"), headers);
    }
}
