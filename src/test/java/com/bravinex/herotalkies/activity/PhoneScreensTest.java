/*
 * Drives the phone screens through their real views against the test backend: login, sign up, card
 * payment, posting a review, filters, details, the player and a channel's programme list. Each
 * test builds a screen with the intent the app would send. It finds widgets by text, hint or id,
 * and clicks or taps them. It then polls with waitFor until the screen finishes, a button
 * re-enables, a toast or dialog shows, or a list fills. Outcomes are checked on the screen,
 * through result intents, the next started activity and dialogs. They are also checked by asking
 * the backend again through the sdk's request queue. Tests that open the details or the player end
 * with awaitCastIcon, so that no background task outlives them.
 */
package com.bravinex.herotalkies.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import base.com.bravinex.herotalkies.ApiClient;
import base.com.bravinex.herotalkies.BackendTestBase;
import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TimeUtils;
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model2.Channel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.BaseApplication;
import com.bravinex.herotalkies.epg.EpgNavigator;
import com.bravinex.herotalkies.livetv.mobile.activity.ChannelProgramsListActivity;
import com.bravinex.herotalkies.livetv.mobile.adapter.ProgramAdapter;
import com.bravinex.herotalkies.fragments.PaymentCardFragment;
import com.bravinex.herotalkies.fragments.RatingDialogFragment;
import com.bravinex.herotalkies.htplayer.activity.VideoActivity;

import host.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Login, card payment, reviews, filters and details, each started as the app starts it, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest extends BackendTestBase {

    /** The first view under root of the given class whose text or hint is the given text. */
    private static <T extends TextView> T find(View root, Class<T> type, String text) {
        // Depth first, in child order. A view matches when it is an instance of the type and its
        // text, or failing that its hint, equals the text. String.valueOf keeps a null hint from
        // throwing.
        if (type.isInstance(root)) {
            TextView view = (TextView) root;
            if (text.equals(String.valueOf(view.getText())) || text.equals(String.valueOf(view.getHint()))) {
                return type.cast(root);
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View content(Activity activity) {
        // Limits searches to the layout the activity set, so the action bar and decor are not
        // searched.
        return activity.findViewById(android.R.id.content);
    }

    private void signOut() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read.
        final boolean[] done = {false};
        // Logs out through the session manager directly, with no screen involved; any error fails
        // the test at once.
        sdk.requestQueue.add(sdk.sessionManager.logout(new Callbacks.StatusCallback2() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public boolean shouldStop() {
                return false;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                fail(error.getDefaultMessage());
            }
        }));
        waitFor(() -> done[0]);
    }

    @Test
    public void loginOfAnUnpaidAccountOpensThePlans() throws Exception {
        register("asha@example.com", "Asha", "secret-pass");
        // register leaves the account signed in, so it is signed out first; the assertion makes
        // sure the login screen starts from a signed-out state.
        signOut();
        assertFalse(HerotalkiesSdk.isLoggedIn());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        // Started the way the splash starts it, with the fromPage extra set.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("fromPage", "Splash page"))
                .setup().get();
        find(content(login), EditText.class, "Email").setText("asha@example.com");
        find(content(login), EditText.class, "Password").setText("secret-pass");
        find(content(login), Button.class, "Login").performClick();

        waitFor(() -> login.isFinishing());
        assertTrue(HerotalkiesSdk.isLoggedIn());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(NewPlanActivity.class.getName(), next.getComponent().getClassName());
        // An unpaid account is sent to the plans, with open_home_page set so the plans can lead on
        // to the home.
        assertTrue(next.getBooleanExtra("open_home_page", false));
    }

    @Test
    public void aWrongPasswordKeepsTheLoginScreen() throws Exception {
        register("ravi@example.com", "Ravi", "right-pass");
        signOut();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        find(content(login), EditText.class, "Email").setText("ravi@example.com");
        find(content(login), EditText.class, "Password").setText("wrong-pass");
        final Button button = find(content(login), Button.class, "Login");
        button.performClick();
        // The button is disabled while the request is in flight, so its re-enabling marks that the
        // answer arrived.
        assertFalse(button.isEnabled());

        waitFor(() -> button.isEnabled());
        assertFalse(HerotalkiesSdk.isLoggedIn());
        assertFalse(login.isFinishing());
        // A refused password starts nothing and keeps the screen open, showing the error in a
        // dialog.
        assertNull(shadowOf(login).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aForgottenPasswordSendsTheResetLink() throws Exception {
        register("leela@example.com", "Leela", "secret-pass");
        signOut();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        find(content(login), TextView.class, "Forgot password?").performClick();
        // The forgot-password link opens an input dialog; its positive button sends the email
        // typed into it.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        prompt.getInputEditText().setText("leela@example.com");
        prompt.getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A link to reset your password has been sent to your email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignUpRefusedForItsNameIsSentOnceWhenTappedAgainAndOpensThePlans() throws Exception {
        final List<String> sent = new ArrayList<>();
        // Records the URL of every request queued from here on, so the second tap's requests can
        // be counted.
        sdk.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
        });
        // The Launcher answers the permission request that the sign-up screen raises after each
        // tap.
        Launcher host = new Launcher();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.etEmail)).setText("tara@example.com");
        ((EditText) signup.findViewById(R.id.etPassword)).setText("8letters");
        final View button = signup.findViewById(R.id.btSignUp);
        button.performClick();
        host.answerPermissions(RuntimeEnvironment.getApplication(), signup);
        waitFor(() -> button.isEnabled());
        // The first attempt, made without a name, is answered with a dialog asking for one.
        assertEquals("Please enter your name", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        ((EditText) signup.findViewById(R.id.etFullName)).setText("Tara");
        // Clearing here limits the count to the second tap; exactly one request shows that the tap
        // is sent only once.
        sent.clear();
        button.performClick();
        host.answerPermissions(RuntimeEnvironment.getApplication(), signup);
        waitFor(signup::isFinishing);
        // Permissions were answered, so no denial toast for contacts appeared.
        assertFalse(ShadowToast.showedToast("WRITE_CONTACTS Denied"));
        assertEquals(1, sent.size());
        assertEquals(NewPlanActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardPaymentForAPlanIsDeclined() throws Exception {
        register("meera@example.com", "Meera", "secret-pass");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("subscription_plan_id", "standard-monthly")
                .putExtra("totalAmount", "9.99");
        final PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        ((EditText) payment.findViewById(R.id.etCardNumber)).setText("4111111111111111");
        ((EditText) payment.findViewById(R.id.etCardHolderName)).setText("Meera Rao");
        ((EditText) payment.findViewById(R.id.etCardExpiryMonth)).setText("12");
        ((EditText) payment.findViewById(R.id.etCardExpiryYear)).setText("2099");
        ((EditText) payment.findViewById(R.id.etCardCvvNumber)).setText("123");
        ((EditText) payment.findViewById(R.id.etAddressLineOne)).setText("1 Lake Road");
        ((EditText) payment.findViewById(R.id.etCity)).setText("Pune");
        ((EditText) payment.findViewById(R.id.etZipCode)).setText("411001");
        // The card form is the fragment in the content frame. The country is chosen through its
        // callback rather than through a picker.
        PaymentCardFragment form = (PaymentCardFragment) payment.getSupportFragmentManager().findFragmentById(android.R.id.content);
        form.onCountryChosen("India", "+91", "IN");
        final Button pay = (Button) payment.findViewById(R.id.btContinue);
        pay.performClick();
        // Disabled during the request, then re-enabled when the decline comes back.
        assertFalse(pay.isEnabled());

        waitFor(() -> pay.isEnabled());
        // A declined card keeps the screen open, starts nothing and shows a dialog.
        assertFalse(payment.isFinishing());
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPostedReviewGoesBackToTheDetailsAndIsListed() throws Exception {
        register("kiran@example.com", "Kiran", "secret-pass");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostReviewActivity.class)
                .putExtra("ID", "101")
                .putExtra("RATING", 3f);
        final PostReviewActivity post = Robolectric.buildActivity(PostReviewActivity.class, intent).setup().get();
        View root = content(post);
        RatingBar stars = findRatingBar(root);
        assertEquals(3f, stars.getRating(), 0f);
        stars.setRating(5f);
        find(root, EditText.class, "Title").setText("Lovely river scenes");
        find(root, EditText.class, "Your review").setText("Watched it twice.");
        find(root, Button.class, "Submit").performClick();

        waitFor(() -> post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The posted Review goes back to the caller under the rating extra.
        Review posted = shadowOf(post).getResultIntent().getParcelableExtra("rating");
        assertEquals("Lovely river scenes", posted.getTitle());

        final ArrayList<Review> listed = new ArrayList<>();
        final boolean[] done = {false};
        // Page 1 of the title's reviews is fetched afresh to show that the review was stored, with
        // the 5 stars set on screen.
        sdk.requestQueue.add(ApiClient.fetchReviews("101", 1, new Callbacks.ReviewsCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviews, int totalPages, int total, int nextPage, boolean hasMore) {
                listed.addAll(reviews);
                done[0] = true;
            }
        }, new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                fail(error.getDefaultMessage());
            }
        }));
        waitFor(() -> done[0]);
        assertEquals(1, listed.size());
        assertEquals("Lovely river scenes", listed.get(0).getTitle());
        assertEquals(5f, listed.get(0).getRatingAsFloat(), 0f);
    }

    @Test
    public void filtersReturnTheChosenGenreToTheGrid() throws Exception {
        final FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, filtersIntent()).setup().get();
        // The genre list fills after setup, so the test waits for the Comedy entry before clicking
        // it.
        waitFor(() -> find(content(filters), TextView.class, "Comedy") != null);

        find(content(filters), TextView.class, "Comedy").performClick();
        find(content(filters), Button.class, "Apply").performClick();

        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        Intent result = shadowOf(filters).getResultIntent();
        // Only the clicked genre comes back, and no year was chosen. The positions follow the
        // order of the offered genres: Drama at 0 and Comedy at 1.
        assertEquals(Collections.singletonList("Comedy"), result.getStringArrayListExtra("genres_array_selected"));
        assertTrue(result.getIntegerArrayListExtra("years_array_selected").isEmpty());
        boolean[] positions = result.getBooleanArrayExtra("selected_genres_positions");
        assertFalse(positions[0]);
        assertTrue(positions[1]);
    }

    @Test
    public void filtersKeepTheChosenGenreWhenTheScreenIsRecreated() throws Exception {
        ActivityController<FiltersActivity> controller = Robolectric.buildActivity(FiltersActivity.class, filtersIntent()).setup();
        waitFor(() -> find(content(controller.get()), TextView.class, "Comedy") != null);
        find(content(controller.get()), TextView.class, "Comedy").performClick();

        // recreate destroys and rebuilds the activity, so the Comedy choice has to survive the
        // rebuild for Apply to return it.
        final FiltersActivity filters = controller.recreate().get();
        waitFor(() -> find(content(filters), Button.class, "Apply") != null);
        find(content(filters), Button.class, "Apply").performClick();

        assertEquals(Collections.singletonList("Comedy"), shadowOf(filters).getResultIntent().getStringArrayListExtra("genres_array_selected"));
    }

    /** The filters screen as the grid opens it, offering Drama and Comedy and no actors. */
    private static Intent filtersIntent() {
        ArrayList<String> genres = new ArrayList<>();
        genres.add("Drama");
        genres.add("Comedy");
        return new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putStringArrayListExtra("genres_array", genres)
                .putParcelableArrayListExtra("actors_array", new ArrayList<CastMember>());
    }

        /** A finger on the view where it shows: scrolled into sight, then down and up on its window. */
    private static void tap(View view) {
        // Asks the parents to scroll the whole view into sight immediately, then idles so the
        // scroll settles before the position is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates. For example, a 100 by 40 view at (20,
        // 300) is touched at (70, 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the root view, so normal hit testing routes them to whichever view is
        // on top at that point.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is timed 50 ms after the down, which makes a short press rather than a long
        // one.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHomeTileOpensTheDetailsWhereTheTitleIsAddedToMyListAndRated() throws Exception {
        register("ravi@example.com", "Ravi", "secret-pass");
        final boolean[] reviewed = {false};
        // A first account posts a review; a second account then registers, so the details show
        // another user's review.
        sdk.requestQueue.add(ApiClient.addRatingWithReview("101", 4f, "Good drive", "A long road.", false,
                new Callbacks.RatingCallback() {
                    @Override
                    public void onReviewAdded(Review review) {
                        reviewed[0] = true;
                    }
                }, null));
        waitFor(() -> reviewed[0]);
        register("uma@example.com", "Uma", "secret-pass");
        Movie tile = null;
        // The tile is taken from the home's New Releases list, so the details get the same Movie a
        // home tap would pass.
        for (Object item : (ArrayList<?>) rowContent(row(homeRows(), "New Releases"))[0]) {
            if (((Movie) item).getObjectId().equals("101")) tile = (Movie) item;
        }
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                IntentHelper.detailsWithItemIntent(activity, "101", tile)).setup().get();
        waitFor(() -> find(content(details), TextView.class, "Good drive") != null);

        tap(details.findViewById(R.id.addToMyList));
        // After the toast, page 1 of My List is fetched to confirm the backend stored the title.
        waitFor(() -> "Added to MyList".equals(ShadowToast.getTextOfLatestToast()));
        final ArrayList<Movie> myList = new ArrayList<>();
        final boolean[] listed = {false};
        sdk.requestQueue.add(sdk.dataStore.fetchMyLists(Film.class, "1", new Callbacks.MyListsCallback() {
            @Override
            public void onMyLists(ArrayList<Movie> movies, String totalPages, String total, String nextPage, boolean hasMore) {
                myList.addAll(movies);
                listed[0] = true;
            }
        }, null));
        waitFor(() -> listed[0]);
        assertEquals("The River Road", myList.get(0).getName());

        tap(details.findViewById(R.id.ratingBar));
        RatingDialogFragment dialog = (RatingDialogFragment) details.getSupportFragmentManager().findFragmentByTag("DetailsActivity");
        // Tapping the dialog's bar at its centre sets a rating. After back closes the dialog and
        // the toast appears, the backend reports the title as rated by this user.
        tap(dialog.getDialog().findViewById(R.id.tv_rating_fragment_bar));
        dialog.getDialog().onBackPressed();
        waitFor(() -> "Rating Added".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(film("101").isUserRated());
        awaitCastIcon();
    }

    /** The cast button loads its icon in an AsyncTask: let it end with the test. */
    private static void awaitCastIcon() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after the
        // icon task queued before it. The wait is capped at 10 s.
        final CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await(10, TimeUnit.SECONDS);
    }

    @Test
    public void aStereoTitleWithoutCaptionsShowsNeitherSurroundNorCC() throws Exception {
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                IntentHelper.detailsIntent(activity, "103")).setup().get();
        waitFor(() -> find(content(details), TextView.class, "Last Train to Hampi") != null);

        // This title is stereo and has no captions, so neither the sound badge nor the CC badge is
        // shown.
        assertFalse(details.findViewById(R.id.sound).isShown());
        assertFalse(details.findViewById(R.id.cc).isShown());
        awaitCastIcon();
    }

    @Test
    @SuppressWarnings("unchecked")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExoPlayersLongSeekButtonsDrawTheirArrows() throws Exception {
        BaseApplication.sessionKey = "amazon"; // the key under which VideoActivity plays in VideoPlayerFragment
        register("arrows@example.com", "Anu", "secret99");
        server.markPaid("arrows@example.com", "standard-monthly");
        Movie film = ((ArrayList<Movie>) rowContent(row(homeRows(), "New Releases"))[0]).get(0);
        // openVideoPlayer records a start from the test activity, and that intent builds the
        // player.
        IntentHelper.openVideoPlayer(activity, film, false);
        final VideoActivity player = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The seek buttons appear after setup, so the test waits for the rewind button first.
        waitFor(() -> player.findViewById(R.id.custom_exo_rew_five) != null);

        // NATIVE graphics mode measures with real fonts, so hasGlyph tells whether the buttons'
        // typeface has the given icon characters.
        assertTrue(((Button) player.findViewById(R.id.custom_exo_rew_five)).getPaint().hasGlyph("\uf04a"));
        assertTrue(((Button) player.findViewById(R.id.custom_exo_ffwd_five)).getPaint().hasGlyph("\uf04e"));
    }

    @Test
    public void theVideoSongsAlbumTileOpensTheAlbumsDetails() throws Exception {
        // Element 1 of the Video Songs row content is the album tile.
        Movie album = (Movie) rowContent(row(homeRows(), "Video Songs"))[1];
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                IntentHelper.detailsWithItemIntent(activity, album.getObjectId(), album)).setup().get();
        waitFor(() -> find(content(details), TextView.class, "SONGS") != null);

        assertNotNull(find(content(details), TextView.class, "Monsoon Letters - Songs"));
        // The year is shown with its separator as a single text, and the run time as 11mins.
        assertNotNull(find(content(details), TextView.class, "  -  2018"));
        assertNotNull(find(content(details), TextView.class, "11mins"));
        assertNotNull(find(content(details), TextView.class, "SD"));
        assertFalse(details.findViewById(R.id.sound).isShown());
        awaitCastIcon();
    }

    @Test
    public void aTimeshiftedChannelOpenedFromTheGridListsTodaysProgrammes() throws Exception {
        final ArrayList<Channel> channels = new ArrayList<>();
        // Page 1 of the channels is fetched; the second channel in it is the timeshifted one.
        sdk.requestQueue.add(sdk.apiClient.getAllChannels("1", new Callbacks.PageListCallback() {
            @Override
            public void onResult(ArrayList<Channel> list, String total, String nextPage, boolean hasMore) {
                channels.addAll(list);
            }
        }, null));
        waitFor(() -> !channels.isEmpty());

        Channel movies = channels.get(1);
        // openChannel records a start on the test activity, and that intent builds the programme
        // list as the grid would.
        EpgNavigator.openChannel(activity, movies);
        Intent started = shadowOf(activity).getNextStartedActivity();
        final ChannelProgramsListActivity screen = Robolectric.buildActivity(ChannelProgramsListActivity.class, started).setup().get();
        final RecyclerView today = (RecyclerView) screen.findViewById(com.bravinex.herotalkies.epg.R.id.recyclerView);
        waitFor(() -> today.getAdapter().getItemCount() > 0);

        assertNotNull(find(content(screen), TextView.class, "Today"));
        // Hero Movies airs 5:30 late; its Today runs 24 hours from the day's start that the app sends, so Play live finds the live programme.
        ProgramAdapter list = (ProgramAdapter) today.getAdapter();
        // The day start is parsed with the channel's offset. Today's list must begin at or before
        // it and end at least 86,400,000 ms, 24 hours, later.
        long dayStart = TimeUtils.isoToMillisWithOffset(movies.getDateDaysAgo(0), true, movies.getTimezoneOffset());
        assertTrue(list.getItem(0).getStartMillis() <= dayStart);
        assertTrue(list.getItem(list.getItemCount() - 1).getEndMillis() >= dayStart + 86_400_000L);

        // Yesterday, prefetched by now, fills at once and prefetches the day before; that day,
        // opened at once, fills when its prefetch lands.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ViewPager days = (ViewPager) screen.findViewById(R.id.viewpager);
        days.setCurrentItem(1);
        days.setCurrentItem(2);
        // Gets the fragment for page 2 from the pager's adapter and reads that day's list from its
        // view.
        final View twoDaysBack = ((Fragment) days.getAdapter().instantiateItem(days, 2)).getView();
        waitFor(() -> ((RecyclerView) twoDaysBack.findViewById(com.bravinex.herotalkies.epg.R.id.recyclerView)).getAdapter().getItemCount() > 0);
    }

    /**
     * Depth-first search for the first RatingBar; a bar has no text, so find cannot locate it.
     */
    private static RatingBar findRatingBar(View root) {
        if (root instanceof RatingBar) return (RatingBar) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                RatingBar found = findRatingBar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
