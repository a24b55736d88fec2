/*
 * Declares, inside one holder class, the listener interfaces through which asynchronous loaders
 * hand back parsed results, paging data or failures; the class itself holds no state and runs
 * nothing. A caller passes an implementation into a request method and the loader later invokes
 * one of its methods. Several interfaces declare two or more abstract methods, often overloads, so
 * they cannot be written as lambdas and each implementer must supply every branch.
 * ContentItem.load shows the pattern: it receives ContentOrErrorCallback, VideoUrlCallback and
 * TrackVideoCallback results and forwards them to a ContentCallback.
 */
package base.com.bravinex.herotalkies;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.Device;
import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Download2;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.KeyValue;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.PageInfo;
import base.com.bravinex.herotalkies.model.Plan;
import base.com.bravinex.herotalkies.model.PlanItem;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model.Series;
import base.com.bravinex.herotalkies.model.Settings2;
import base.com.bravinex.herotalkies.SpotlightItem;
import base.com.bravinex.herotalkies.model.Track;
import base.com.bravinex.herotalkies.model.User;
import base.com.bravinex.herotalkies.model.Video2;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

public class Callbacks {


    /**
     * Delivers three Plan values in one call, so the receiver gets all of them together instead of
     * through three separate notifications.
     */
    public interface ThreeModelsCallback {
        void onResult(Plan plan,Plan plan2,Plan plan3);
    }

    public interface JsonArrayCallback {

        /**
         * The array arrives as raw JSON, so mapping it into model objects is left to the receiver;
         * the next and previous query strings and hasMore are passed along as given.
         */
        void onResult(JSONArray list, String nextQuery, String previousQuery, boolean hasMore);
    }
    public interface ActionCallback {
        void onComplete();
    }

    /**
     * T is bound to Movie or a subclass, so the first onResult's list holds only Movie types; the
     * second overload carries live channels and programmes instead, and an implementer must handle
     * both because either may be the one invoked.
     */
    public interface ContentLoadCallback<T extends Movie> {
        void onResult(String contentName, ArrayList<T> list, Movie2 nextUrl, ArrayList<Playlist> filterList, boolean hasTrailer, boolean reviewed);
        void onResult(String contentName, ArrayList<Channel> channellist, ArrayList<Programme> programmelist, boolean hasMore);
    }

    public interface PageListCallback {

        void onResult(ArrayList<Channel>  contentName, String next, String previous, boolean hasMore);
    }

    public interface BookListCallback {

        void onResult(ArrayList<Programme>  contentName, String next, String previous, boolean hasMore);
    }
    public interface GenericListCallback<T extends Movie> {
        void onResult(ArrayList<T>  contentName, String title, String url, String API,boolean hasMore);
    }

    public interface BooleanPairCallback {
        void onResult(boolean hasMore, boolean value);
    }

    public interface ListCallback {

        void onResult(ArrayList<Category> list);
    }


    /**
     * Same single onComplete shape as ActionCallback, VoidCallback2 to VoidCallback6 and
     * EmptyCallback; being distinct types they are not interchangeable as parameters, and a class
     * that implements several of them gets one shared onComplete body for all.
     */
    public interface VoidCallback {
        void onComplete();
    }

    public interface VoidCallback2 {
        void onComplete();
    }

    public interface VoidCallback3 {
        void onComplete();
    }

    public interface VoidCallback4 {
        void onComplete();
    }

    public interface VoidCallback5 {
        void onComplete();
    }

    public interface VoidCallback6 {
        void onComplete();
    }

    /**
     * ContentItem.load calls onResult with a cached or freshly fetched Video2, and onEmpty when a
     * live or episode request reports that no video is available; other failures skip this
     * interface and reach the separate ErrorListener.
     */
    public interface ContentCallback {
        void onResult(Video2 video);

        void onEmpty();
    }

    /**
     * onError carries no detail; in ContentItem.load it is turned into ContentCallback.onEmpty,
     * while request errors arrive through the ErrorListener instead.
     */
    public interface ContentOrErrorCallback {
        void onResult(Video2 video);

        void onError();
    }

    public interface ListCallback2 {
        void onResult(ArrayList<CastMember> list);
    }

    public interface ListCallback3 {
        void onResult(ArrayList<SpotlightItem> list);
    }

    public interface ListCallback4 {
        void onResult(ArrayList<ContentRow> list);
    }

    public interface ListCallback5 {
        void onResult(ArrayList<PlanItem> list);
    }

    public interface UserCallback {
        void onResult(User friend);
    }

    public interface ListWithFilterCallback {
        void onResult(ArrayList<Movie> list, PageInfo meta);
    }

    /**
     * Same shape as ContentCallback but a separate type, so an implementation of one cannot be
     * passed where the other is expected.
     */
    public interface ItemCallback {
        void onResult(Video2 video);

        void onEmpty();
    }

    public interface ListWithStringsCallback {
        void onResult(ArrayList<Movie2> list, String title, String url, String API, boolean hasMore);
    }

    public interface ListWithStringsCallback2 {
        void onResult(ArrayList<Playlist> list, String title, String url, String API, boolean hasMore);
    }

    public interface ListWithStringsCallback3 {
        void onResult(ArrayList<Track> list, String title, String url, String API, boolean hasMore);
    }

    public interface BooleanItemCallback {
        void onResult(boolean checked, KeyValue friend);
    }

    /**
     * The two overloads differ by arity: a single text, or a body, title and positive and negative
     * strings; an implementer must handle both.
     */
    public interface MessageCallback {
        void onMessage(String text);

        void onMessage(String body, String title, String positive, String negative);

    }

    public interface ObjectCallback {

        void onResult(Playlist series);

    }
    public interface BooleanStringCallback {
        void onResult(boolean z,String id);
    }
    public interface ObjectCallback2 {

        void onResult(Review series);

    }

    public interface JsonPagingCallback {
        void onResult(JSONArray list, JSONObject meta, int offset, int limit, int total, boolean hasMore);
    }

    public interface ListPagingCallback {
        void onResult(ArrayList<CastMember> list, int offset, int limit, int total, boolean hasMore);
    }

    public interface ListPagingCallback3 {
        void onResult(ArrayList<Review> list, int offset, int limit, int total, boolean hasMore);
    }


    public interface ListPagingCallback2 {
        void onResult(ArrayList<Movie> list, ArrayList<String> filters, int offset, int limit, int total, boolean hasMore);
    }

    /**
     * Adds a filters-only onResult to the inherited six-argument one, so implementers must define
     * both; which one is called decides whether a page of movies or only the filter list arrives.
     */
    public interface ExtendedListCallback extends ListPagingCallback2 {
        void onResult(ArrayList<String> filters);
    }

    public interface ItemListCallback {
        void onResult(ArrayList<EpisodeItem> review);
    }

    public interface StatusCallback {
        void onComplete();
        void onError(String error);
    }

    /**
     * shouldStop and shouldRetry return a boolean to the caller, so here the implementer's answer
     * flows back into the calling code instead of being a one-way notification.
     */
    public interface StatusCallback2 {
        void onComplete();

        boolean shouldStop();

        boolean shouldRetry();

    }
    /**
     * Start, error and completion are split into separate methods; the interface by itself does
     * not fix the order in which they are called.
     */
    public interface LoadCallback {
        void onStart();

        void onError(String error);

        void onComplete();
    }

    public interface UserFlagsCallback {
        void onResult(User friend, boolean savedForLater, boolean addedToFavorites);
    }

    public interface PlaybackCallback {
        void onStart();

        void onError(String message);

        void onPause();

        void onStop();

    }
    public interface ErrorOrListCallback {
        void onResult(ArrayList<Download2> list);

        void onError(String message);
    }

    public interface FlagCallback {
        void onResult(boolean flag);
    }
    public interface BooleanCallback2 {
        void onResult(boolean flag);
    }

    /**
     * Java picks between the Film and Series overloads by the argument's compile-time type at the
     * call site, so the caller decides the branch by how it types the value it passes.
     */
    public interface ItemDetailCallback<T extends Movie> {
        void onResult(Film video);

        void onResult(Series series);

    }


    public interface BooleanCallback {
        void onResult(boolean flag);
    }

    /**
     * StringCallback, StringCallback2, StringCallback3 and StringCallback4 share one shape, as do
     * BooleanCallback, FlagCallback and BooleanCallback2; each is its own type, so a variable
     * declared as one cannot be passed where another is expected.
     */
    public interface StringCallback {
        void onResult(String text);
    }

    public interface StringCallback2 {
        void onResult(String text);
    }

    public interface StringCallback3 {
        void onResult(String text);
    }

    public interface StringListCallback {
        void onResult(ArrayList<String> list);
    }


    public interface UserListCallback {
        void onResult(ArrayList<Device> list);
    }

    public interface StringCallback4 {
        void onResult(String title);
    }

    public interface ItemCallback2 {
        void onResult(Settings2 settings);
    }

    public interface EmptyCallback {
        void onComplete();
    }

    public interface FloatCallback {
        void onResult(float value,float value2,float value3,String path);
    }
    public interface FourStringCallback {
        void onResult(String value,String value2,String value3,String value4);
    }


    // ----- Callbacks of the request layer (ApiClient), named as it calls them -----

    public interface ReviewsCallback {
        /**
         * Page data comes as ints here, whereas MyListsCallback, PlaylistSearchCallback,
         * ContentPageCallback and PlaylistPageCallback pass totalPages, total and nextPage as
         * Strings that a receiver must parse before doing arithmetic.
         */
        void onReviews(ArrayList<Review> reviews, int totalPages, int total, int nextPage, boolean hasMore);
    }

    public interface DeleteReviewCallback {
        void onReviewDeleted();
    }

    public interface RatingCallback {
        void onReviewAdded(Review review);
    }

    public interface RatingSimpleCallback {
        void onRatingAdded();
    }

    public interface GenreListCallback {
        void onGenres(ArrayList<String> genres);
    }

    public interface ActorListCallback {
        void onActors(ArrayList<CastMember> actors);
    }

    /**
     * A layout row's content: a movie list, a sub-content collection or playlists through
     * onContent, channels or programmes through onLiveContent.
     */
    public interface ContentListCallback {
        void onContent(String path, ArrayList<Movie> movies, Movie2 subContent, ArrayList<Playlist> playlists,
                       boolean isSubContent, boolean isPlaylist);

        void onLiveContent(String path, ArrayList<Channel> channels, ArrayList<Programme> programmes, boolean isChannels);
    }

    public interface MyListsCallback {
        void onMyLists(ArrayList<Movie> movies, String totalPages, String total, String nextPage, boolean hasMore);
    }

    /** The detail of a content item: a Film, or a Series for a serial. */
    public interface MovieDetailCallback {
        /**
         * Overloaded like ItemDetailCallback; a call with a Series-typed argument runs the Series
         * method, so an implementer needs both to see every detail result.
         */
        void onMovieDetail(Film film);

        void onMovieDetail(Series series);
    }

    public interface EpisodesCallback {
        void onEpisodes(ArrayList<EpisodeItem> episodes);
    }

    public interface HomeItemsCallback {
        void onHomeItems(ArrayList<ContentRow> rows);
    }

    public interface SpotlightsCallback {
        void onSpotlights(ArrayList<SpotlightItem> spotlights);
    }

    public interface BrowseListCallback {
        void onBrowseList(ArrayList<Category> categories);
    }

    public interface SearchCallback {
        void onSearchResults(ArrayList<Movie> movies, ArrayList<String> genres, int totalPages, int totalHits,
                             int nextPage, boolean hasMore);
    }

    /** Results first; the genre facets of the whole result set follow on the first page. */
    public interface FilteredSearchCallback {
        void onFilteredResults(ArrayList<Movie> movies, ArrayList<String> genres, int totalPages, int totalHits,
                               int nextPage, boolean hasMore);

        void onGenreFacets(ArrayList<String> genres);
    }

    public interface CastSearchCallback {
        void onCastResults(ArrayList<CastMember> cast, int totalPages, int totalHits, int nextPage, boolean hasMore);
    }

    public interface BrowseSearchCallback {
        void onBrowseResults(ArrayList<Movie> movies, PageInfo pageInfo);
    }

    public interface PlaylistSearchCallback {
        void onPlaylists(ArrayList<Playlist> playlists, String totalPages, String total, String nextPage, boolean hasMore);
    }

    /** The raw hits of one search page. */
    public interface AlgoliaResultCallback {
        /**
         * Hits and facets stay unparsed JSON, with paging as ints, so turning hits into model
         * objects is left to the receiver.
         */
        void onHits(JSONArray hits, JSONObject facets, int totalPages, int totalHits, int nextPage, boolean hasMore);
    }

    public interface ContentPageCallback {
        void onContents(ArrayList<Movie2> contents, String totalPages, String total, String nextPage, boolean hasMore);
    }

    public interface PlaylistPageCallback {
        void onTracks(ArrayList<Track> tracks, String totalPages, String total, String nextPage, boolean hasMore);
    }

    public interface PlaylistDetailCallback {
        void onPlaylistDetails(Playlist playlist);
    }

    public interface TrackDeleteCallback {
        void onTrackDeleted();
    }

    /** success, and the server's errors text when it failed. */
    public interface PlaylistActionCallback {
        void onPlaylistAction(boolean success, String message);
    }

    /** onVideoUnavailable: the content has no video for this user (e.g. the device limit). */
    public interface VideoUrlCallback {
        /**
         * In ContentItem.load, onVideo caches the video on the item before forwarding it, and
         * onVideoUnavailable becomes ContentCallback.onEmpty without caching anything, so a later
         * load asks again.
         */
        void onVideo(Video2 video);

        void onVideoUnavailable();
    }

    public interface TrackVideoCallback {
        /**
         * Has no empty or failure method; in ContentItem.load the track route relies on the paired
         * ErrorListener to report anything but success.
         */
        void onTrackVideo(Video2 video);
    }

    /** onHeartbeat gets the video with its watch-log keys; onHeartbeatFailed: the server refused. */
    public interface HeartbeatCallback {
        void onHeartbeat(Video2 video);

        void onHeartbeatFailed();
    }

    /**
     * onLogUpdated: the log took the position; onLogFailed: the server refused it (e.g. playing on
     * another device); onLogServerError: the server failed (HTTP 500).
     */
    public interface LogUpdateCallback {
        void onLogUpdated(String time);

        void onLogFailed();

        void onLogServerError();
    }

    public interface StopHeartbeatCallback {
        void onHeartbeatStopped();
    }

    public interface DownloadsCallback {
        /**
         * Like ErrorOrListCallback, the error branch gets a plain String message rather than a
         * HerotalkiesError.
         */
        void onDownloads(ArrayList<Download2> downloads);

        void onDownloadError(String message);
    }

    public interface ActiveStatusCallback {
        void onActiveStatus(boolean active);
    }

    public interface DownloadDevicesCallback {
        void onDevices(ArrayList<Device> devices);
    }

    public interface RemoveDeviceCallback {
        void onDeviceRemoved();
    }

    public interface DownloadStatsCallback {
        void onStatsUpdated();

        void onStatsError(String message);
    }

    /** A deep-link slug decoded to its content id, name, type name and category name. */
    public interface SlugCallback {
        void onSlugDecoded(String id, String name, String type, String category);

        void onSlugError(String message);
    }

}
