package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.User;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;
import server.BackendServer;

/**
 * Starts the backend replacement in-process on a free port, points the app's base-URL setting at
 * it and initialises the SDK as the application does. Requests are queued as the screens queue
 * them; Volley delivers on the main looper, which await() runs until the callback has answered.
 */
public abstract class BackendTestBase {

    protected BackendServer server;
    protected HerotalkiesSdk sdk;
    protected Activity activity;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        ApiUrls.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        HerotalkiesSdk.Configuration.Builder builder = new HerotalkiesSdk.Configuration.Builder(app);
        builder.setCrashReporting(false);
        sdk = HerotalkiesSdk.initialize(builder.build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        if (server != null) server.stop();
        ApiUrls.setBaseUrl(null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition not met within 10 s");
    }

    /** The answer of one request: the callback sets the value, the ErrorListener the error. */
    protected static final class Answer<T> implements ErrorListener {
        T value;
        HerotalkiesError error;
        boolean done;

        public void set(T value) {
            this.value = value;
            done = true;
        }

        @Override
        public void onError(HerotalkiesError error) {
            this.error = error;
            done = true;
        }
    }

    /** Queues the request and runs the main looper until the answer came (10 s at most); returns the value. */
    protected <T> T send(Request<?> request, Answer<T> answer) {
        sendExpectingAny(request, answer);
        if (answer.error != null) fail("request failed: " + answer.error.getMessage() + " / " + answer.error.getDefaultMessage());
        return answer.value;
    }

    /** As send, but the error may be the answer; the caller checks. */
    protected <T> Answer<T> sendExpectingAny(Request<?> request, Answer<T> answer) {
        if (request != null) sdk.requestQueue.add(request);
        await(answer);
        return answer;
    }

    protected static void await(Answer<?> answer) {
        for (int i = 0; i < 1000 && !answer.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (answer.done) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!answer.done) fail("no answer from the backend replacement within 10 s");
    }

    /** Registers a new account through the session manager, as the sign-up screen does; it is then signed in. */
    protected User register(String email, String name, String password) {
        final Answer<User> answer = new Answer<>();
        User user = send(sdk.sessionManager.register(activity, email, name, password, name, new Callbacks.UserCallback() {
            @Override
            public void onResult(User u) {
                answer.set(u);
            }
        }, answer), answer);
        assertNotNull(user);
        return user;
    }

    /** A film's details, fetched as the details screen fetches them. */
    protected Film film(final String id) {
        final Answer<Film> answer = new Answer<>();
        return send(sdk.dataStore.fetchMovieDetail(id, new Callbacks.MovieDetailCallback() {
            @Override
            public void onMovieDetail(Film film) {
                answer.set(film);
            }

            @Override
            public void onMovieDetail(Series series) {
                fail(id + " is a film");
            }
        }, answer), answer);
    }

    protected ArrayList<ContentRow> homeRows() {
        final Answer<ArrayList<ContentRow>> rows = new Answer<>();
        return send(sdk.dataStore.fetchHomePageItems(new Callbacks.HomeItemsCallback() {
            @Override
            public void onHomeItems(ArrayList<ContentRow> list) {
                rows.set(list);
            }
        }, rows), rows);
    }

    /** A row's movies; other kinds of rows answer with their own lists through the same callback. */
    protected Object[] rowContent(ContentRow row) {
        assertNotNull("no such row", row);
        final Answer<Object[]> content = new Answer<>();
        return send(sdk.dataStore.fetchLayoutContentList(Movie.class, row, new Callbacks.ContentListCallback() {
            @Override
            public void onContent(String path, ArrayList<Movie> movies, Movie2 subContent, ArrayList<Playlist> playlists,
                                  boolean isSubContent, boolean isPlaylist) {
                content.set(new Object[] {movies, subContent, playlists});
            }

            @Override
            public void onLiveContent(String path, ArrayList<Channel> channels, ArrayList<Programme> programmes, boolean isChannels) {
                content.set(new Object[] {channels, programmes});
            }
        }, content), content);
    }

    protected static ContentRow row(List<ContentRow> rows, String title) {
        for (ContentRow row : rows) if (row.getTitle().equals(title)) return row;
        return null;
    }
}
