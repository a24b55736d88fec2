/*
 * Static helpers that build Intents for the app's TV screens and usually start them right away
 * from the given Context. The methods ending in Intent only build and return the Intent, and the
 * matching open* methods start it. Before launching the video player, several methods write the
 * shared HerotalkiesSdk dataStore.currentContent field. Playback and preview store the movie
 * there, and tracks, episodes and playlists set it to null. Each target screen reads its data back
 * through string extra keys such as "ID", "NAME", "CONTENT_TYPE" and "search_by", so a key changed
 * here must also change in the screen that reads it.
 */
package tv.com.bravinex.herotalkies.activity;

import android.content.Context;
import android.content.Intent;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.Category;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Film;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model2.Channel;

import com.bravinex.herotalkies.activity.MigrationActivity;
import com.bravinex.herotalkies.htplayer.activity.TVVideoActivity;
import com.bravinex.herotalkies.livetv.tv.activity.TVBrowseChannelActivity;
import com.bravinex.herotalkies.livetv.tv.activity.TVBrowseLiveTvActivity;

public class ActivityLauncher {
    public static void openSplashScreen(Context context){
        context.startActivity(new Intent(context, TVSplashscreenActivity.class));
    }

    public static void openMigration(Context context){
        context.startActivity(migrationIntent(context));
    }

    public static Intent migrationIntent(Context context) {
        return new Intent(context, MigrationActivity.class);
    }

    public static void openLogin(Context context){
        Intent i = new Intent(context, TVLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts login in a fresh task and removes every
        // activity already in it, so pressing back from login cannot return to earlier screens.
        // NEW_TASK also lets a non-Activity Context start it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    public static void openUpgradePlan(Context context, boolean isFromLoginActivity){
        Intent intent = new Intent(context, TVUpgradePlanActivity.class);
        // The upgrade screen receives this flag so it can tell whether the user arrived from the
        // login page.
        intent.putExtra("from_login_page", isFromLoginActivity);
        context.startActivity(intent);
    }

    public static void openBrowseTypes(Context context){
        context.startActivity(new Intent(context, BrowseTypesActivity.class));
    }

    public static void openMovieDetail(Context context, Movie movie){
        Intent intent;
        // A Film goes under the "MOVIE" key and any other Movie under "MOVIE_BASIC", so the detail
        // screen tells the two apart by which key is present. Both branches also send the object
        // id.
        if (movie instanceof Film){
            intent = new Intent(context, TVMovieInnerDetailActivity.class);
            intent.putExtra("MOVIE", movie);
            intent.putExtra("ID", movie.getObjectId());
            context.startActivity(intent);
        } else {
            intent = new Intent(context, TVMovieInnerDetailActivity.class);
            intent.putExtra("MOVIE_BASIC", movie);
            intent.putExtra("ID", movie.getObjectId());
            context.startActivity(intent);
        }
    }

    public static void openMovieDetailWithSerial(Context context, Movie movie){
        Intent intent;
        // Here a Film sends only IS_SERIAL and ID with no movie object, while any other Movie also
        // attaches itself as MOVIE_BASIC.
        if (movie instanceof Film){
            intent = new Intent(context, TVMovieInnerDetailActivity.class);
            intent.putExtra("IS_SERIAL", movie.isSerial());
            intent.putExtra("ID", movie.getObjectId());
            context.startActivity(intent);
        } else {
            intent = new Intent(context, TVMovieInnerDetailActivity.class);
            intent.putExtra("MOVIE_BASIC", movie);
            intent.putExtra("IS_SERIAL", movie.isSerial());
            intent.putExtra("ID", movie.getObjectId());
            context.startActivity(intent);
        }
    }

    /**
     * Builds the smallest detail Intent, carrying only the id. openMovieDetailById starts it
     * directly.
     */
    public static Intent movieDetailIntent(Context context, String id) {
        Intent intent = new Intent(context, TVMovieInnerDetailActivity.class);
        intent.putExtra("ID", id);
        return intent;
    }

    public static void openMovieDetailById(Context context, String id){
        Intent intent = movieDetailIntent(context, id);
        context.startActivity(intent);
    }

    public static void openBrowseSubContent(Context context, Category category) {
        Intent intent = new Intent(context, TVBrowseSubContentActivity.class);
        intent.putExtra("TYPE", category);
        context.startActivity(intent);
    }

    public static void openSearch(Context context){
        context.startActivity(new Intent(context, TVSearchActivity.class));
    }

    public static void openSettings(Context context){
        context.startActivity(new Intent(context, TVSettingsActivity.class));
    }

    public static void openPlayBackGuided(Context context, String quality) {
        Intent i = new Intent(context, PlayBackGuidedActivity.class);
        i.putExtra("quality", quality);
        context.startActivity(i);
    }

    public static void openLogoutGuided(Context context) {
        Intent i = new Intent(context, LogoutGuidedActivity.class);
        context.startActivity(i);
    }

    public static Intent videoIntent(Context context) {
        return new Intent(context, TVVideoActivity.class);
    }

    public static void openVideoPlayer(Context context, Movie movie, boolean shouldResume) {
        // The full movie goes through the shared data store rather than as an extra; the Intent
        // carries only scalar fields such as the id, name and source detail id.
        HerotalkiesSdk.getInstance().dataStore.currentContent = movie;

        Intent i = videoIntent(context);
        i.putExtra("ID", movie.getObjectId());
        if (shouldResume) {
            // RESUME_AT is sent as text built by string concatenation, so a resume position of 90
            // arrives as "90". Without shouldResume the key is absent.
            i.putExtra("RESUME_AT", "" + movie.getResumePosition());
        }
        // An empty CONTENT_TYPE marks ordinary playback. The other launchers use "preview",
        // "tracks/" and "EPISODES".
        i.putExtra("CONTENT_TYPE", "");
        i.putExtra("SOURCE_DETAIL_ID", movie.getSourceDetailId());
        i.putExtra("NAME", movie.getName());
        context.startActivity(i);
    }

    public static void openVideoPreview(Context context, Movie movie) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = movie;

        Intent i = videoIntent(context);
        i.putExtra("ID", movie.getObjectId());
        i.putExtra("CONTENT_TYPE", "preview");
        i.putExtra("NAME", movie.getName());
        context.startActivity(i);
    }

    public static void openTracks(Context context, String objectId, String moviename) {
        // The player receives only an id and a name here. Clearing currentContent keeps it from
        // picking up a movie stored by an earlier openVideoPlayer call.
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent i = videoIntent(context);
        i.putExtra("ID", objectId);
        i.putExtra("CONTENT_TYPE", "tracks/");
        i.putExtra("NAME", moviename);
        context.startActivity(i);
    }

    public static void openTracksWithGrid(Context context, String objectId, String moviename, TrackList gridController) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent i = videoIntent(context);
        i.putExtra("ID", objectId);
        i.putExtra("CONTENT_TYPE", "tracks/");
        i.putExtra("NAME", moviename);
        // The TrackList goes in as an extra under GRID_CONTROLLER, so its type must be Parcelable
        // or Serializable for this putExtra to compile.
        i.putExtra("GRID_CONTROLLER", gridController);
        context.startActivity(i);
    }

    /**
     * Sets the same extras and the same store state as openTracksWithGrid.
     */
    public static void openTracksWithGridAlt(Context context, String objectId, String moviename, TrackList gridController) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent i = videoIntent(context);
        i.putExtra("ID", objectId);
        i.putExtra("CONTENT_TYPE", "tracks/");
        i.putExtra("NAME", moviename);
        i.putExtra("GRID_CONTROLLER", gridController);
        context.startActivity(i);
    }

    /**
     * Although it only builds an Intent, this clears dataStore.currentContent as soon as it is called.
     * RESUME_AT is added only when position is above 0, so 0 or a negative value adds no RESUME_AT
     * extra.
     */
    public static Intent episodesIntent(Context context, String objectId, String episodeName, String overlay, int position) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent i = videoIntent(context);
        i.putExtra("ID", objectId);
        i.putExtra("CONTENT_TYPE", "EPISODES");
        i.putExtra("NAME", episodeName);
        i.putExtra("OVERLAY_URL", overlay);
        if (position > 0) {
            i.putExtra("RESUME_AT", "" + position);
        }
        return i;
    }

    public static void openPlaylists(Context context) {
        // Clears the current content before the playlists browser opens, as the tracks and
        // episodes launchers also do.
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;
        context.startActivity(playlistsIntent(context));
    }

    public static Intent playlistsIntent(Context context) {
        return new Intent(context, TVBrowsePlayListsActivity.class);
    }

    public static void openPlaylistDetail(Context context, String objectId, Playlist playList) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent i = new Intent(context, TVPlaylistDetailActivity.class);
        i.putExtra("ID", objectId);
        // HT_PLAYLIST is added only for a non-null playlist. With null, the detail screen receives
        // the ID alone.
        if (playList != null) {
            i.putExtra("HT_PLAYLIST", playList);
        }
        context.startActivity(i);
    }

    public static void openMyLists(Context context) {
        context.startActivity(myListsIntent(context));
    }

    public static Intent myListsIntent(Context context) {
        Intent intent = new Intent(context, TVMyListsActivity.class);
        // The "search_by" extra selects the list mode. The values set here are "my_list",
        // "search_by_type" and "search_by_role_id", and openMyListsSearch passes the caller's
        // value through unchanged.
        intent.putExtra("search_by", "my_list");
        return intent;
    }

    public static void openMyListsByType(Context context, String type) {
        context.startActivity(myListsByTypeIntent(context, type));
    }

    public static Intent myListsByTypeIntent(Context context, String type) {
        Intent i = new Intent(context, TVMyListsActivity.class);
        i.putExtra("search_by", "search_by_type");
        i.putExtra("type", type);
        return i;
    }

    public static void openMyListsSearch(Context context, String type, String query, String searchBy) {

        Intent i = new Intent(context, TVMyListsActivity.class);
        i.putExtra("search_by", searchBy);
        i.putExtra("type", type);
        i.putExtra("search_query", query);
        context.startActivity(i);
    }

    public static void openMyListsByRole(Context context, String type, int roleId, String name) {
        Intent i = new Intent(context, TVMyListsActivity.class);
        i.putExtra("search_by", "search_by_role_id");

        // The type filter is optional in role mode, so a null type leaves the "type" key out
        // entirely.
        if (type != null) {
            i.putExtra("type", type);
        }

        // In role mode search_query is always the fixed "search_by_actor", and role_id is sent as
        // an int.
        i.putExtra("search_query", "search_by_actor");
        i.putExtra("role_id", roleId);
        i.putExtra("role_name", name);

        context.startActivity(i);
    }

    public static void openSampleAVTesting(Context context) {
        context.startActivity(new Intent(context, TVSampleAVTestingVideoActivity.class));
    }

    public static void openLiveTv(Context context) {
        context.startActivity(new Intent(context, TVBrowseLiveTvActivity.class));
    }

    public static void openChannel(Context context, Channel channel) {
        Intent intent = new Intent(context, TVBrowseChannelActivity.class);
        intent.putExtra("SELECTED_CHANNEL", channel);
        context.startActivity(intent);
    }

    public static void openEpisodePlayer(Context context, EpisodeItem item, int resumeAt, TrackList trackList, int autoplayPosition) {
        // Builds on episodesIntent, so currentContent is cleared and RESUME_AT is added only when
        // resumeAt is above 0. The numeric id becomes text by concatenation, so 42 gives "42".
        // Intent.putExtra returns the same Intent, which lets START_FROM_POSITION and
        // GRID_CONTROLLER be chained onto it.
        context.startActivity(episodesIntent(context,
                        "" + item.getId(),
                        item.getName(),
                        item.getOverlayUrl(),
                        resumeAt)
                        .putExtra("START_FROM_POSITION", autoplayPosition)
                        .putExtra("GRID_CONTROLLER", trackList)
        );
    }

    /**
     * Any Context works despite the parameter name.
     */
    public static void openAdvancedSettings(Context activity) {
        activity.startActivity(new Intent(activity, TVAdvancedSetingsActivity.class));
    }
}
