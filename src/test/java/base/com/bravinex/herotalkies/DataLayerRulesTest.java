/*
 * Exercises data-layer rules against ReplyFixture, a local server that answers each path with the
 * replies registered on it before a request is made. setUp points ApiUrls at the fixture and
 * builds HerotalkiesSdk with crash reporting off. tearDown stops the fixture and clears the base
 * URL. run adds a request to sdk.requestQueue, and waitFor keeps idling the Robolectric main
 * looper until a callback condition holds, so results are read only after it returns. The tests
 * cover sign-in and plan rules, review paging read from response headers, playlist paging through
 * TrackList, and parsing of a serial's detail into a Series.
 */
package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.User;

/**
 * Rules of the data layer that the screens rest on, through HerotalkiesSdk as the app sets it up,
 * against replies shaped as the backend replacement sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerRulesTest {

    /**
     * Also keeps every request path it received in backend.requests, in arrival order, which lets
     * tests assert on the query strings that were sent.
     */
    private ReplyFixture backend;
    private HerotalkiesSdk sdk;

    @Before
    public void setUp() throws Exception {
        backend = new ReplyFixture();
        // The base URL is set before the SDK is initialised, and it is reset to null in tearDown
        // once the fixture has stopped.
        ApiUrls.setBaseUrl(backend.baseUrl());
        HerotalkiesSdk.Configuration.Builder builder = new HerotalkiesSdk.Configuration.Builder(RuntimeEnvironment.getApplication());
        builder.setCrashReporting(false);
        sdk = HerotalkiesSdk.initialize(builder.build());
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        ApiUrls.setBaseUrl(null);
    }

    /**
     * Builds a user reply. Any planLevel of 0 or more gives an active, subscribed, premium user
     * with an active_subscription, while a negative level gives none of these. For example,
     * user("tok-4", "", -1) yields premium false and the status "No Subscription Found".
     */
    private static String user(String token, String planName, int planLevel) {
        return "{\"id\":\"7\",\"user_id\":\"7\",\"name\":\"Asha\",\"email\":\"asha@example.com\","
                + "\"authentication_token\":\"" + token + "\",\"country\":\"India\",\"country_id\":1,"
                + "\"premium\":" + (planLevel >= 0) + ",\"subscribed\":" + (planLevel >= 0) + ",\"subscription_expired\":false,"
                + "\"subscription_status\":\"" + (planLevel >= 0 ? "Active" : "No Subscription Found") + "\","
                + "\"active_subscription\":\"" + (planLevel >= 0 ? "basic-monthly" : "") + "\","
                + "\"plan_name\":\"" + planName + "\",\"plan_level\":" + planLevel + ",\"manage_subscription_type\":0}";
    }

    /** Signs in through the session manager as the login screen does. */
    private User signIn(String userJson) {
        // The sessions reply has to be registered before login is sent, because the fixture
        // answers from what is already registered.
        backend.reply("/api/v1/sessions", "{\"user\":" + userJson + ",\"valid\":true}");
        final User[] signedIn = new User[1];
        final boolean[] flags = new boolean[2];
        // The wait condition is that the user slot is filled, so a callback that never fires ends
        // in waitFor's timeout failure.
        run(sdk.sessionManager.login(null, "asha@example.com", "secret1", "tv", new Callbacks.UserFlagsCallback() {
            @Override
            public void onResult(User user, boolean subscribed, boolean expired) {
                signedIn[0] = user;
                flags[0] = subscribed;
            }
        }, failOnError()), () -> signedIn[0] != null);
        return signedIn[0];
    }

    @Test
    public void signInKeepsTheUserAndTheBasicPlanRuleReadsItsPlan() {
        // The basic-plan rule needs both the name "Basic Monthly" and level 0. Level 1 with the
        // same name, or level 0 with a standard plan name, both make isBasicPlan false, as the two
        // sign-ins below show.
        signIn(user("tok-1", "Basic Monthly", 0));
        assertTrue(HerotalkiesSdk.isLoggedIn());
        // getCurrentUserName is compared against the token the reply carried.
        assertEquals("tok-1", HerotalkiesSdk.getCurrentUserName());
        assertTrue(sdk.isBasicPlan());
        // The session survives a restart: a new session manager reads the stored user.
        assertEquals("tok-1", new AccountManager2(RuntimeEnvironment.getApplication()).getCurrentUser().authToken);

        signIn(user("tok-2", "Basic Monthly", 1));
        assertFalse(sdk.isBasicPlan());
        signIn(user("tok-3", "Standard Monthly", 0));
        assertFalse(sdk.isBasicPlan());

        // Unpaid: no plan, so the paywall shows.
        signIn(user("tok-4", "", -1));
        assertTrue(HerotalkiesSdk.hasNoSubscription());
        assertTrue(HerotalkiesSdk.shouldShowPaywall());
    }

    @Test
    public void reviewPagesTellFromTheirHeadersWhetherMoreFollow() {
        String review = "{\"id\":\"3\",\"content_id\":\"12\",\"user_id\":\"7\",\"user_name\":\"Asha\","
                + "\"user\":{\"id\":\"7\",\"name\":\"Asha\",\"image_url\":null},\"title\":\"Fine\","
                + "\"description\":\"A fine film\",\"rating\":4.0,\"anonymous\":false,\"created_at\":\"2026-12-01T10:00:00Z\"}";
        // Two replies for one path are served in the order they were registered: page 1 carries
        // X-Next-Page, and page 2 leaves it out.
        backend.reply("/api/v1/contents/12/reviews", "[" + review + "]",
                "X-Total", "2", "X-Total-Pages", "2", "X-Page", "1", "X-Next-Page", "2");
        backend.reply("/api/v1/contents/12/reviews", "[" + review + "]",
                "X-Total", "2", "X-Total-Pages", "2", "X-Page", "2");

        // reviews packs its result as {list, hasMore, nextPage}.
        Object[] first = reviews(1);
        assertEquals(true, first[1]);
        assertEquals(2, first[2]);
        Review parsed = ((ArrayList<Review>) first[0]).get(0);
        assertEquals("Asha", parsed.getUserName());
        assertEquals(4.0f, parsed.getRatingAsFloat(), 0f);
        // getDate keeps only the day part of the ISO created_at timestamp.
        assertEquals("2026-12-01", parsed.getDate());

        Object[] last = reviews(2);
        // Without an X-Next-Page header, hasMore is false and nextPage comes back as 1, not as the
        // current page 2.
        assertEquals(false, last[1]);
        assertEquals(1, last[2]);

        // Index 1 is the second request, because nothing else was sent in this test before the
        // first review page.
        assertTrue(backend.requests.get(1).contains("/contents/12/reviews?page=2"));
    }

    private Object[] reviews(int page) {
        final Object[] result = new Object[3];
        run(ApiClient.fetchReviews("12", page, new Callbacks.ReviewsCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviews, int totalPages, int total, int nextPage, boolean hasMore) {
                result[0] = reviews;
                result[1] = hasMore;
                result[2] = nextPage;
            }
        }, failOnError()), () -> result[0] != null);
        return result;
    }

    @Test
    public void aPlaylistTrackListLoadsPageAfterPageUntilTheLast() {
        // A track template in which both %d slots take the track number. Its overlay_url is
        // protocol-relative.
        String track = "{\"id\":\"%d\",\"name\":\"Song %d\",\"overlay_url\":\"//127.0.0.1/t.png\",\"duration\":\"125\","
                + "\"content\":{\"name\":\"Album\",\"released_date\":\"2019-05-01\"}}";
        backend.reply("/api/v1/playlists/5", "[" + String.format(track, 1, 1) + "," + String.format(track, 2, 2) + "]",
                "X-Total", "3", "X-Total-Pages", "2", "X-Page", "1", "X-Next-Page", "2");
        backend.reply("/api/v1/playlists/5", "[" + String.format(track, 3, 3) + "]",
                "X-Total", "3", "X-Total-Pages", "2", "X-Page", "2");

        ArrayList<ContentItem> items = new ArrayList<>();
        // items is the list that load appends to, so its size grows from one load to the next.
        TrackList list = TrackList.ofPage(5, 0, 0, 1, true, items, 1);

        assertTrue(load(list));
        assertEquals(2, items.size());
        assertEquals("Song 1", items.get(0).getTitle());
        // The protocol-relative overlay URL gains an https: prefix.
        assertEquals("https://127.0.0.1/t.png", items.get(0).path);

        assertTrue(load(list));
        assertEquals(3, items.size());
        assertTrue(backend.requests.get(1).contains("/playlists/5?page=2"));

        // The last page was loaded: no further request.
        assertFalse(load(list));
        // Still two requests: the third load returned false without calling the fixture.
        assertEquals(2, backend.requests.size());
    }

    /**
     * Turns the asynchronous load into a boolean. The Boolean array starts as null, which waitFor
     * reads as "no answer yet".
     */
    private boolean load(TrackList list) {
        final Boolean[] loaded = new Boolean[1];
        list.load(new TrackList.LoadCallback() {
            @Override
            public void onResult(boolean ok) {
                loaded[0] = ok;
            }
        });
        waitFor(() -> loaded[0] != null);
        return loaded[0];
    }

    @Test
    public void aSerialsDetailIsReadAsASeriesWithItsSeasonsAndLastEpisode() {
        // Signing in first puts the token into the detail request and makes the sessions call
        // request 0, which is why the detail is checked at index 1.
        signIn(user("tok-9", "Standard Monthly", 1));
        // The logs entry supplies the resume point and the last watched season. The seasons array
        // is read into the two seasons asserted below.
        backend.reply("/api/v1/contents/104", "{\"id\":\"104\",\"name\":\"River Town\",\"thumbnail_url\":\"//127.0.0.1/104.png\","
                + "\"overlay_url\":\"//127.0.0.1/104o.png\",\"released_date\":\"2018-02-01\",\"duration\":\"0\","
                + "\"genres\":[{\"name\":\"Drama\"}],\"is_serial\":true,\"type\":{\"name\":\"Series\",\"category\":{\"name\":\"Main Content\"}},"
                + "\"purchased\":true,\"logs\":{\"resume_at\":\"300\",\"duration\":\"1500\",\"episode_id\":\"10412\",\"season_id\":\"1041\",\"serial_id\":\"104\"},"
                + "\"cast_and_crew\":[{\"id\":31,\"name\":\"Meera\",\"thumbnail_url\":\"//127.0.0.1/p31.png\",\"person_id\":31,"
                + "\"role_name\":\"Lead\",\"role_type\":\"Actor\"}],\"sections\":[],"
                + "\"seasons\":[{\"id\":\"1041\",\"name\":\"Season 1\",\"overlay\":\"//127.0.0.1/s1.png\",\"episodes_count\":3},"
                + "{\"id\":\"1042\",\"name\":\"Season 2\",\"overlay\":\"//127.0.0.1/s2.png\",\"episodes_count\":2}],"
                + "\"average_rating\":4.5,\"user_rated\":false,\"status\":\"available\",\"category_id\":1,\"white_style\":false}");

        final Object[] detail = new Object[1];
        run(sdk.dataStore.fetchMovieDetail("104", new Callbacks.MovieDetailCallback() {
            @Override
            public void onMovieDetail(Film film) {
                detail[0] = film;
            }

            @Override
            public void onMovieDetail(Series series) {
                detail[0] = series;
            }
        }, failOnError()), () -> detail[0] != null);

        assertTrue(backend.requests.get(1).contains("/contents/104?authentication_token=tok-9"));
        Series series = (Series) detail[0];
        assertEquals("River Town", series.getMovie().getName());
        assertEquals("Drama", series.getMovie().getGenres());
        assertEquals(2, series.getSeasons().size());
        // The last watched season is the one named by logs.season_id, so here it is 1041 and not
        // the latest season.
        assertEquals("1041", series.getLastWatchedSeason().getId());
        // The position is resume_at read as a number: "300" gives 300.
        assertEquals(300, series.getSettings().getPosition());
        assertEquals("Lead", series.getMovie().getCastMembers().get(0).getRoleName());
        // The numeric average_rating 4.5 comes back as the string "4.5".
        assertEquals("4.5", series.getMovie().getAverageRating());
    }

    // ---- helpers

    private interface Condition {
        boolean met();
    }

    /**
     * Turns any request error into a test failure whose message shows both the error message and
     * its default message.
     */
    private static ErrorListener failOnError() {
        return new ErrorListener() {
            @Override
            public void onError(HerotalkiesError error) {
                fail("request failed: " + error.getMessage() + " / " + error.getDefaultMessage());
            }
        };
    }

    private void run(Request<?> request, Condition done) {
        // A null here means the SDK built no request, so nothing would ever be queued.
        assertNotNull(request);
        sdk.requestQueue.add(request);
        waitFor(done);
    }

    private static void waitFor(Condition done) {
        // At most 1000 rounds, each an idle of the main looper followed by a 10 ms sleep, give the
        // roughly 10 seconds named in the failure message. The check after idle returns early so
        // that no sleep is wasted.
        for (int i = 0; i < 1000 && !done.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.met()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into an assertion failure rather than ignored.
                throw new AssertionError(e);
            }
        }
        if (!done.met()) fail("no answer within 10 s");
    }
}
