/*
 * Checks the catalogue that the home, detail and search screens get back, by sending sdk.dataStore
 * requests through the helpers inherited from BackendTestBase and asserting on the parsed models.
 * Each request takes an Answer as its last argument, and the test reads that Answer after send or
 * await returns; send also hands back the answered value. The first test goes from the home rows
 * to a series, then to the episodes of its second season, then to a film's cast. The second test
 * covers free-text, genre, cast-and-crew and sorted search. Every count and name asserted is tied
 * to the catalogue the backend replacement serves.
 */
package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

/** The catalogue as the home, detail and search screens request it from the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogueRequestsTest extends BackendTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void homeRowsHoldTheCatalogueAndASeriesOpensWithItsEpisodes() {
        // No register call comes before this in the test, so the rows are fetched as a visitor,
        // and the null Continue Watching row depends on that.
        ArrayList<ContentRow> rows = homeRows();
        assertNull("no continue-watching row for a visitor", row(rows, "Continue Watching"));
        // rowContent returns an array whose layout depends on the row: here slot 0 holds the movie
        // list, while for Video Songs below the album sits in slot 1. These unchecked casts are
        // why the method carries @SuppressWarnings.
        ArrayList<Movie> newest = (ArrayList<Movie>) rowContent(row(rows, "New Releases"))[0];
        assertEquals("City of Echoes", newest.get(0).getName());
        // The row is expected to hold seven entries, with the newest title first.
        assertEquals(7, newest.size());
        Movie2 album = (Movie2) rowContent(row(rows, "Video Songs"))[1];
        assertEquals(3, album.getTracks().size());
        ArrayList<Channel> channels = (ArrayList<Channel>) rowContent(row(rows, "Live Channels"))[0];
        assertEquals("Hero News", channels.get(0).getName());

        // The Answer is typed Object because the detail callback has one overload for Film and one
        // for Series. Whichever one fires sets it, so the cast to Series below is itself the check
        // that content 104 comes back as a series.
        final Answer<Object> detail = new Answer<>();
        Series series = (Series) send(sdk.dataStore.fetchMovieDetail("104", new Callbacks.MovieDetailCallback() {
            @Override
            public void onMovieDetail(Film film) {
                detail.set(film);
            }

            @Override
            public void onMovieDetail(Series series) {
                detail.set(series);
            }
        }, detail), detail);
        assertEquals("Kitchen Kings", series.getMovie().getName());
        assertEquals(2, series.getSeasons().size());

        final Answer<ArrayList<EpisodeItem>> episodes = new Answer<>();
        // getSeasons().get(1) is the second season because the index is zero-based, so the two
        // episodes asserted belong to that season.
        send(sdk.dataStore.fetchEpisodes("104", series.getSeasons().get(1).getId(), new Callbacks.EpisodesCallback() {
            @Override
            public void onEpisodes(ArrayList<EpisodeItem> list) {
                episodes.set(list);
            }
        }, episodes), episodes);
        assertEquals(2, episodes.value.size());
        assertEquals("A Second Branch", episodes.value.get(0).getName());

        // film fetches a detail that is expected to be a plain film rather than a series.
        Film movie = film("101");
        assertEquals("The River Road", movie.getName());
        List<String> cast = new ArrayList<>();
        // The cast names are gathered into a list so that a failed contains check prints every
        // name through cast.toString().
        for (CastMember member : movie.getCastMembers()) cast.add(member.getName());
        assertTrue(cast.toString(), cast.contains("Asha Varma"));
    }

    @Test
    public void searchMatchesTextGenresAndCast() {
        // Unlike the home rows, these searches run after an account has been registered.
        register("search@example.com", "Sam", "secret99");
        final Answer<ArrayList<Movie>> byText = new Answer<>();
        final ArrayList<String> facets = new ArrayList<>();
        // Only the query text and the Movies category are set. The three flags are false, the five
        // filters are null and the page is 0.
        sdk.dataStore.searchWithAppliedFilters("monsoon", "Movies", false, false, false, null, null,
                null, null, null, 0, new Callbacks.FilteredSearchCallback() {
                    @Override
                    public void onFilteredResults(ArrayList<Movie> movies, ArrayList<String> genres, int totalPages, int totalHits,
                                                  int nextPage, boolean hasMore) {
                        byText.set(movies);
                    }

                    // Facets come through a second callback into a plain list rather than an
                    // Answer. They are asserted only after await(byText), so the test expects them
                    // to have arrived by the time the results do.
                    @Override
                    public void onGenreFacets(ArrayList<String> genres) {
                        facets.addAll(genres);
                    }
                }, byText);
        // The error must be null before the value is read, because a failed search leaves the
        // value unset.
        await(byText);
        assertNull(byText.error);
        assertEquals(2, facets.size());
        assertTrue(facets.toString(), facets.contains("Romance") && facets.contains("Drama"));
        assertEquals(1, byText.value.size());
        assertEquals("Monsoon Letters", byText.value.get(0).getName());

        final Answer<ArrayList<Movie>> byGenre = new Answer<>();
        sdk.dataStore.searchByGenre("Thriller", "Movies", null, 0, new Callbacks.SearchCallback() {
            @Override
            public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> genres, int totalPages, int totalHits,
                                        int nextPage, boolean hasMore) {
                byGenre.set(movies);
            }
        }, byGenre);
        await(byGenre);
        assertNull(byGenre.error);
        // Restricting the genre search to Movies leaves out a Thriller series, so one result
        // remains instead of two.
        assertEquals("the series of that genre is not a movie", 1, byGenre.value.size());
        assertEquals("Last Train to Hampi", byGenre.value.get(0).getName());

        final Answer<ArrayList<CastMember>> people = new Answer<>();
        // The lower-case query matches a capitalised name, which shows the cast search ignores
        // case.
        sdk.dataStore.searchCastAndCrew("ravi", 0, new Callbacks.CastSearchCallback() {
            @Override
            public void onCastResults(ArrayList<CastMember> cast, int totalPages, int totalHits, int nextPage, boolean hasMore) {
                people.set(cast);
            }
        }, people);
        await(people);
        assertNull(people.error);
        assertEquals(1, people.value.size());
        assertEquals("Ravi Menon", people.value.get(0).getName());
        assertFalse(people.value.get(0).getImageUrl().isEmpty());

        final Answer<ArrayList<Movie>> sorted = new Answer<>();
        // The sort label picks descending order by name, and the loop below checks that order pair
        // by pair.
        sdk.dataStore.searchWithFilters(false, false, false, "_Sort by Z to A", null, "Movies", 0, new Callbacks.SearchCallback() {
            @Override
            public void onSearchResults(ArrayList<Movie> movies, ArrayList<String> genres, int totalPages, int totalHits,
                                        int nextPage, boolean hasMore) {
                sorted.set(movies);
            }
        }, sorted);
        await(sorted);
        assertNull(sorted.error);
        assertTrue(sorted.value.size() > 1);
        // Starting at index 1 compares each name with the one before it. Because compareTo must be
        // strictly greater than zero, two equal adjacent names would also fail the test.
        for (int i = 1; i < sorted.value.size(); i++) {
            assertTrue("the sorted replica answers in its order", sorted.value.get(i - 1).getName().compareTo(sorted.value.get(i).getName()) > 0);
        }
    }
}
