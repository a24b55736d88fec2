/*
 * Runs my list, playlist and review requests for an account registered fresh before each test,
 * through BackendTestBase's send, where an Answer collects each callback's value. The helpers wrap
 * one data-store call each and return the answered value. action turns the playlist callback into
 * an "ok: " or "refused: " string, so a single assertion checks both the outcome and the message.
 * Each test builds on its own earlier steps, for example a playlist id taken from a listing, so
 * the order of the calls matters.
 */
package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Review;

/** My list, playlists and reviews of a signed-in account, as the detail and playlist screens send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListsRequestsTest extends BackendTestBase {

    @Before
    public void signUp() {
        register("lists@example.com", "Lena", "secret99");
    }

    /**
     * Fetches page "1" of my list. The page is passed as a string.
     */
    private ArrayList<Movie> myList() {
        final Answer<ArrayList<Movie>> list = new Answer<>();
        return send(sdk.dataStore.fetchMyLists(Movie.class, "1", new Callbacks.MyListsCallback() {
            @Override
            public void onMyLists(ArrayList<Movie> movies, String totalPages, String total, String nextPage, boolean hasMore) {
                list.set(movies);
            }
        }, list), list);
    }

    private String myListChange(boolean add, String contentId) {
        final Answer<String> message = new Answer<>();
        // Both message overloads fill the same Answer. The four-argument one keeps only the body
        // and drops the title and button texts.
        Callbacks.MessageCallback callback = new Callbacks.MessageCallback() {
            @Override
            public void onMessage(String text) {
                message.set(text);
            }

            @Override
            public void onMessage(String body, String title, String positive, String negative) {
                message.set(body);
            }
        };
        return send(add ? sdk.dataStore.addMovieToMyLists(contentId, callback, message)
                : sdk.dataStore.removeMovieFromMyLists(contentId, callback, message), message);
    }

    private Answer<String> playlistAction(com.android.volley.Request<?> request, Answer<String> answer) {
        // Hands back the Answer it was given, so callers read its value once this returns.
        return sendExpectingAny(request, answer);
    }

    private Callbacks.PlaylistActionCallback action(final Answer<String> answer) {
        return new Callbacks.PlaylistActionCallback() {
            @Override
            public void onPlaylistAction(boolean success, String message) {
                answer.set((success ? "ok: " : "refused: ") + message);
            }
        };
    }

    private ArrayList<Playlist> myPlaylists() {
        final Answer<ArrayList<Playlist>> list = new Answer<>();
        return send(sdk.dataStore.fetchUserPlaylists("1", new Callbacks.PlaylistSearchCallback() {
            @Override
            public void onPlaylists(ArrayList<Playlist> playlists, String totalPages, String total, String nextPage, boolean hasMore) {
                list.set(playlists);
            }
        }, list), list);
    }

    @Test
    public void myListKeepsWhatIsAddedUntilItIsRemoved() {
        // Checks that a freshly registered account starts with an empty list.
        assertTrue(myList().isEmpty());
        myListChange(true, "102");
        myListChange(true, "105");
        ArrayList<Movie> list = myList();
        assertEquals(2, list.size());
        // Content 105 was added after 102 and is listed first, so the list puts the newest
        // addition first.
        assertEquals("the latest first", "Little Lamps", list.get(0).getName());
        assertTrue(list.get(1).isInMyList());

        // Removing 105 leaves only the earlier addition, 102.
        myListChange(false, "105");
        list = myList();
        assertEquals(1, list.size());
        assertEquals("Monsoon Letters", list.get(0).getName());
    }

    @Test
    public void aPlaylistIsCreatedFilledRenamedAndDeleted() {
        Answer<String> created = new Answer<>();
        // The playlist is created together with its first track, 301.
        playlistAction(sdk.dataStore.createPlaylist("Road trip", "301", action(created), created), created);
        assertEquals("ok: Created & Added to Playlist", created.value);

        ArrayList<Playlist> mine = myPlaylists();
        assertEquals(1, mine.size());
        // This id, read from the listing, is the one every later playlist call uses.
        String id = mine.get(0).getId();
        assertEquals("Road trip", mine.get(0).getName());

        Answer<String> added = new Answer<>();
        playlistAction(sdk.dataStore.addTrackToPlaylist(id, "304", action(added), added), added);
        assertEquals("ok: Added to Playlist", added.value);
        Answer<String> again = new Answer<>();
        playlistAction(sdk.dataStore.addTrackToPlaylist(id, "304", action(again), again), again);
        // Adding track 304 a second time reports success false with a message, rather than an
        // error.
        assertEquals("refused: Already in this playlist", again.value);

        final Answer<Playlist> details = new Answer<>();
        send(sdk.dataStore.fetchPlaylistDetails(id, new Callbacks.PlaylistDetailCallback() {
            @Override
            public void onPlaylistDetails(Playlist playlist) {
                details.set(playlist);
            }
        }, details), details);
        // The two tracks are 301 from creation and 304 added later, and index 1 holds the one
        // added later.
        assertEquals(2, details.value.getTracks().size());
        assertEquals("Lamps Everywhere", details.value.getTracks().get(1).getName());

        Answer<String> renamed = new Answer<>();
        playlistAction(sdk.dataStore.renamePlaylist(id, "Long drive", action(renamed), renamed), renamed);
        // The rename is checked by listing the playlists again. The callback's own text is not
        // asserted.
        assertEquals("Long drive", myPlaylists().get(0).getName());

        Answer<String> deleted = new Answer<>();
        playlistAction(sdk.dataStore.deletePlaylist(id, action(deleted), deleted), deleted);
        assertEquals("ok: Successfully Playlist Deleted", deleted.value);
        assertTrue(myPlaylists().isEmpty());
    }

    @Test
    public void aReviewIsAddedAndListedWithTheTitle() {
        final Answer<Review> added = new Answer<>();
        // The false flag is the anonymous field, so the review is expected to list the registered
        // name.
        send(ApiClient.addRatingWithReview("101", 4.5f, "Worth the drive", "Two fine leads.", false,
                new Callbacks.RatingCallback() {
                    @Override
                    public void onReviewAdded(Review review) {
                        added.set(review);
                    }
                }, added), added);
        assertEquals("Worth the drive", added.value.getTitle());

        final Answer<ArrayList<Review>> listed = new Answer<>();
        // The int slots hold the total and hasMore stored as 1 or 0, because the anonymous
        // callback cannot assign to locals.
        final int[] paging = new int[2];
        send(ApiClient.fetchReviews("101", 1, new Callbacks.ReviewsCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviews, int totalPages, int total, int nextPage, boolean hasMore) {
                paging[0] = total;
                paging[1] = hasMore ? 1 : 0;
                listed.set(reviews);
            }
        }, listed), listed);
        assertEquals(1, listed.value.size());
        assertEquals("Lena", listed.value.get(0).getUserName());
        assertEquals(4.5f, listed.value.get(0).getRatingAsFloat(), 0.01f);
        assertEquals(1, paging[0]);
        // A single review gives one total and no further page.
        assertFalse(paging[1] == 1);
    }
}
