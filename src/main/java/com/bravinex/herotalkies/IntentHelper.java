/*
 * Builds intents for the app's screens and background services and optionally starts them. Most
 * destinations have a pair: a method returning the Intent, for callers that need to add flags or
 * use a PendingIntent, and a method that starts it. Receivers must read the extras under the same
 * string keys used here. The video-player entry points also write HerotalkiesSdk's shared
 * dataStore.currentContent before launching. Movie and preview playback store the movie there,
 * while track and episode playback clear it, so the player sees state that matches the intent.
 */
package com.bravinex.herotalkies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import base.com.bravinex.herotalkies.DeviceInfo;
import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.TrackList;
import base.com.bravinex.herotalkies.model.CastMember;
import base.com.bravinex.herotalkies.model.EpisodeItem;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model.RentModel;
import base.com.bravinex.herotalkies.model.Review;
import base.com.bravinex.herotalkies.model.Settings2;

import com.example.android.uamp.ui.RadioSelectActivity;
import com.bravinex.herotalkies.activity.AccountActivity;
import com.bravinex.herotalkies.activity.AllReviewsActivity;
import com.bravinex.herotalkies.activity.BrowsePlaylistsActivity;
import com.bravinex.herotalkies.activity.DetailsActivity;
import com.bravinex.herotalkies.activity.FiltersActivity;
import com.bravinex.herotalkies.activity.HTWebViewActivity;
import com.bravinex.herotalkies.activity.LoginActivity;
import com.bravinex.herotalkies.activity.MigrationActivity;
import com.bravinex.herotalkies.activity.MovieGridActivity;
import com.bravinex.herotalkies.activity.NewPlanActivity;
import com.bravinex.herotalkies.activity.NoInternetActivity;
import com.bravinex.herotalkies.activity.PaymentActivity;
import com.bravinex.herotalkies.activity.PlaylistDetailActivity;
import com.bravinex.herotalkies.activity.RentPaymentActivity;
import com.bravinex.herotalkies.activity.SearchActivity;
import com.bravinex.herotalkies.activity.SignupActivity;
import com.bravinex.herotalkies.activity.SplashScreen;
import com.bravinex.herotalkies.activity.TrackContentsActivity;
import com.bravinex.herotalkies.htplayer.activity.OfflineVideoActivity;
import com.bravinex.herotalkies.htplayer.activity.VideoActivity;
import com.bravinex.herotalkies.offlineDownload.TabOfflineContentDisplayActivity;
import com.bravinex.herotalkies.service.AppIndexingService;
import com.bravinex.herotalkies.service.DownloadService;

import java.util.ArrayList;

public class IntentHelper {

    public static void openSplashScreen(Context context) {
        Intent intent = new Intent(context, SplashScreen.class);
        // NEW_TASK is required when context is not an Activity, for example an Application or
        // Service context, otherwise the platform refuses the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openNoInternet(Context context) {
        Intent intent = new Intent(context, NoInternetActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openLogin(Context context, String fromPage) {
        // A null rent model means the "rentModel" extra is left out entirely.
        openLoginWithRent(context, fromPage, null);
    }

    public static void openLoginWithRent(Context context, String fromPage, RentModel rentModel) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Optional values are skipped rather than stored as null, so the receiver sees a missing
        // key for an absent value.
        if (fromPage != null) {
            intent.putExtra("fromPage", fromPage);
        }

        if (rentModel != null) {
            intent.putExtra("rentModel", rentModel);
        }
        context.startActivity(intent);
    }

    public static void openMigrationHome(Context context) {
        // Page 0 is the home page, and the same value is used by launchMigrationHome.
        IntentHelper.openMigrationPage(context, 0);
    }

    /**
     * No flags are set, so the migration screen is pushed onto the current task, unlike the launch
     * variants built by migrationPageIntent.
     */
    public static void openMigrationPage(Context context, int selectPage) {
        Intent intent = new Intent(context, MigrationActivity.class);
        intent.putExtra("select_page", selectPage);
        context.startActivity(intent);
    }

    public static void openMigrationSubPage(Context context, int selectPage, int selectSubPage) {
        Intent intent = new Intent(context, MigrationActivity.class);
        intent.putExtra("select_page", selectPage);
        // select_sub_page is only sent from here, so MigrationActivity must cope with the key
        // being absent.
        intent.putExtra("select_sub_page", selectSubPage);
        context.startActivity(intent);
    }

    public static void launchMigrationHome(Context context) {
        // The launch variants differ from the open variants in clearing the existing task first.
        context.startActivity(migrationPageIntent(context, 0));
    }

    public static void launchMigrationPage(Context context, int selectPage) {
        context.startActivity(migrationPageIntent(context, selectPage));
    }

    public static Intent migrationPageIntent(Context context, int selectPage) {
        Intent intent = new Intent(context, MigrationActivity.class);
        intent.putExtra("select_page", selectPage);
        // setFlags replaces any earlier flags. CLEAR_TASK only takes effect together with
        // NEW_TASK, and it leaves the migration screen as the root, so back leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static void openSignup(Context context, String fromPage) {
        openSignupWithRent(context, fromPage, null);
    }

    public static void openSignupWithRent(Context context, String fromPage, RentModel rentModel) {
        Intent intent = new Intent(context, SignupActivity.class);
        if (fromPage != null) {
            intent.putExtra("fromPage", fromPage);
        }

        if (rentModel != null) {
            intent.putExtra("rentModel", rentModel);
        }
        context.startActivity(intent);
    }

    public static void openNewPlan(Context context, Settings2 referral, boolean openHomePage) {
        Intent intent = new Intent(context, NewPlanActivity.class);
        // open_home_page is always sent, while referral is added only when non-null.
        intent.putExtra("open_home_page", openHomePage);
        if (referral != null) {
            intent.putExtra("referral", referral);
        }

        context.startActivity(intent);
    }

    public static void openRentPayment(Context context, RentModel rentModel) {
        Intent intent = new Intent(context, RentPaymentActivity.class);
        // Unlike the login and signup paths, rentModel is put even when null.
        intent.putExtra("rentModel", rentModel);
        context.startActivity(intent);
    }

    public static void openPayment(Context context, String subscriptionPlanId,
            String addOnId, String currencyType, String totalAmount, Settings2 referral) {
        Intent intent = new Intent(context, PaymentActivity.class);
        if (subscriptionPlanId != null) {
            intent.putExtra("subscription_plan_id", subscriptionPlanId);
        }
        // An empty addOnId is treated like null. For example, openPayment(ctx, "p1", "", "USD",
        // "10", null) sends only subscription_plan_id, totalAmount and currency_type.
        if (addOnId != null && ! addOnId.equalsIgnoreCase("")) {
            intent.putExtra("addon_id", addOnId);
        }
        // totalAmount is put unconditionally, even when null.
        intent.putExtra("totalAmount", totalAmount);
        if (currencyType != null) {
            intent.putExtra("currency_type", currencyType);
        }
        if (referral != null) {
            intent.putExtra("referral", referral);
        }

        context.startActivity(intent);
    }

    public static void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void sendSupportEmail(Context context) {
        // The chooser lets the user pick a mail app, and the body carries DeviceInfo's description
        // of the device.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("vnd.android.cursor.item/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@streaming.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android App Support");
        intent.putExtra(Intent.EXTRA_TEXT, DeviceInfo.describeDevice(context));
        context.startActivity(Intent.createChooser(intent, "Send mail using..."));
    }

    public static void openMovieGridByRole(Context context, String type, int roleId,
            String roleName) {

        Intent intent = new Intent(context, MovieGridActivity.class);
        // MovieGridActivity picks its mode from "search_by". This file uses search_by_role_id,
        // my_list, search_by_type and search_by_layout.
        intent.putExtra("search_by", "search_by_role_id");
        if (type != null) {
            intent.putExtra("type", type);
        }
        // search_query is a fixed marker here, not user input, while role_id and role_name are
        // always sent.
        intent.putExtra("search_query", "search_by_actor");
        intent.putExtra("role_id", roleId);
        intent.putExtra("role_name", roleName);
        context.startActivity(intent);
    }

    public static void openMyList(Context context) {
        context.startActivity(myListIntent(context));
    }

    public static Intent myListIntent(Context context) {
        Intent intent = new Intent(context, MovieGridActivity.class);
        intent.putExtra("search_by", "my_list");
        return intent;
    }

    public static void openMovieGridByType(Context context, String type) {
        context.startActivity(movieGridByTypeIntent(context, type));
    }

    public static Intent movieGridByTypeIntent(Context context, String type) {
        Intent intent = new Intent(context, MovieGridActivity.class);
        intent.putExtra("search_by", "search_by_type");
        // type is put even when null, unlike openMovieGridByRole, which skips a null type.
        intent.putExtra("type", type);
        return intent;
    }

    public static void openDetails(Context context, String movieId) {
        context.startActivity(detailsIntent(context, movieId));
    }

    public static Intent detailsIntent(Context context, String movieId) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("ID", movieId);
        return intent;
    }

    public static void openDetailsSerial(Context context, String movieId, Movie movie) {
        // movie must not be null because isSerial is read from it. IS_SERIAL is added on top of
        // the plain details intent.
        context.startActivity(detailsIntent(context, movieId).putExtra("IS_SERIAL", movie.isSerial()));
    }

    /**
     * The ID comes from movieId rather than from the movie, so callers must keep the two
     * consistent.
     */
    public static Intent detailsWithItemIntent(Context context, String movieId, Movie movie) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("ID", movieId);
        intent.putExtra("MOVIE", movie);
        return intent;
    }

    public static void openMovieGridByLayout(Context context, String apiURL, String title) {
        Intent intent = new Intent(context, MovieGridActivity.class);
        intent.putExtra("search_by", "search_by_layout");
        // target carries the API URL the grid loads from.
        intent.putExtra("target", apiURL);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void openTrackContents(Context context, String id, String title) {
        // TrackContentsActivity reads lowercase "id" and "title" keys, not the uppercase "ID" used
        // by the details and player screens.
        context.startActivity(trackContentsIntent(context, id,title));
    }

    public static Intent trackContentsIntent(Context context, String id, String title) {
        Intent intent = new Intent(context, TrackContentsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        return intent;
    }

    public static void openVideoPlayer(Context context, Movie movie, boolean resume) {
        // The movie is stored before startActivity so the player can read it from the shared store
        // as well as from the extras.
        HerotalkiesSdk.getInstance().dataStore.currentContent = movie;

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("ID", movie.getObjectId());
        if(resume) {
            // The resume position is sent as a String. For example, a position of 125000 becomes
            // "125000", so the receiver must parse it.
            intent.putExtra("RESUME_AT", "" + movie.getResumePosition());
        }
        intent.putExtra("SOURCE_DETAIL_ID", movie.getSourceDetailId());
        // An empty CONTENT_TYPE marks full movie playback, as opposed to "preview", "tracks/" and
        // "EPISODES" used elsewhere in this file.
        intent.putExtra("CONTENT_TYPE", "");
        intent.putExtra("NAME", movie.getName());
        intent.putExtra("SYNOPSIS", movie.getSynopsis());
        intent.putExtra("OVERLAY_URL", movie.getThumbnailUrl());
        context.startActivity(intent);
    }

    public static void playPreview(Context context, Movie movie) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = movie;

        Intent intent = new Intent(context, VideoActivity.class);
        // A preview sends no SOURCE_DETAIL_ID, RESUME_AT or OVERLAY_URL.
        intent.putExtra("ID", movie.getObjectId());
        intent.putExtra("CONTENT_TYPE", "preview");
        intent.putExtra("NAME", movie.getName());
        context.startActivity(intent);
    }

    public static void playTrack(Context context, String id, String name, String overlay_URL) {
        // Clearing the stored content stops the player from treating a previously opened movie as
        // the current item.
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("CONTENT_TYPE", "tracks/");
        intent.putExtra("NAME", name);

        if (overlay_URL != null) {
            intent.putExtra("OVERLAY_URL", overlay_URL);
        }

        context.startActivity(intent);
    }

    public static void openSearch(Context context, String searchTypeName, String query, Playlist playlist) {
        context.startActivity(searchIntent(context, searchTypeName, query, playlist));
    }

    public static void openSearchByName(Context context, String searchTypeName, String query) {
        context.startActivity(searchIntent(context, searchTypeName, query, null));
    }

    /**
     * Each argument is optional and skipped when null. MY_PLAYLIST is the same key
     * openPlaylistTracks uses.
     */
    public static Intent searchIntent(Context context, String searchTypeName, String query, Playlist playlist) {
        Intent intent = new Intent(context, SearchActivity.class);
        if(searchTypeName != null) {
            intent.putExtra("search_type_name", searchTypeName);
        }
        if(query != null) {
            intent.putExtra("query", query);
        }
        if(playlist != null) {
            intent.putExtra("MY_PLAYLIST", playlist);
        }
        return intent;
    }

    /**
     * The result returns to activity.onActivityResult with request code 1003. knownRating is the
     * index of the review to show first and goes under "POSITION"; the review list goes under
     * "KNOWN_RATING". Both counts are sent only when > 0, and the list only when non-empty.
     */
    public static void openAllReviews(Activity activity, String movieId, int knownRating,
            ArrayList<Review> reviewArrayList, int knownRatingCount, boolean containNext,
            int pageNext) {

        Intent intent = new Intent(activity, AllReviewsActivity.class);
        intent.putExtra("ID", movieId);
        if (knownRating > 0) {
            intent.putExtra("POSITION", knownRating);
        }
        if (reviewArrayList != null && reviewArrayList.size() > 0) {
            intent.putParcelableArrayListExtra("KNOWN_RATING", reviewArrayList);
        }

        // CONTAIN_NEXT and NEXT_PAGE are always sent, even when no reviews are passed, so the
        // receiver can still page from pageNext.
        intent.putExtra("CONTAIN_NEXT", containNext);
        intent.putExtra("NEXT_PAGE", pageNext);

        if (knownRatingCount > 0) {
            intent.putExtra("KNOWN_RATING_COUNT", knownRatingCount);
        }
        // The request code is fixed at 1003, and the calling activity's onActivityResult must
        // check for that value.
        activity.startActivityForResult(intent, 1003);
    }

    public static void openOfflineDisplay(Context context, String downloadId) {
        context.startActivity(offlineDisplayIntent(context, downloadId));
    }

    public static void openOfflineDownloads(Context context) {
        context.startActivity(offlineDownloadsIntent(context));
    }

    /**
     * offlineDownloadsIntent passes null here, so the key is present but holds null, and
     * getStringExtra returns null just as if the key were absent.
     */
    public static Intent offlineDisplayIntent(Context context, String downloadId) {
        Intent intent = new Intent(context, TabOfflineContentDisplayActivity.class);
        intent.putExtra("display_download_id", downloadId);
        return intent;
    }

    public static Intent offlineDownloadsIntent(Context context) {
        return offlineDisplayIntent(context, null);
    }

    public static void startDownloadService(Context context) {

        // Each DownloadService request is told apart only by its action constant, and none of the
        // four action helpers here add extras except startBatchDownload.
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.ACTION_REFRESH_SERVER_STATUS);
        context.startService(intent);
    }

    public static void startDownloadServiceAction(Context context) {

        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.ACTION_DOWNLOAD_SUBTITLE);
        context.startService(intent);
    }

    public static void openOfflineVideo(Context context, String downloadId) {
        context.startActivity(offlineVideoIntent(context, downloadId));
    }

    public static Intent offlineVideoIntent(Context context, String downloadId) {
        Intent intent = new Intent(context, OfflineVideoActivity.class);
        intent.putExtra("download_id", downloadId);
        return intent;
    }

    public static void startDownloadServiceSync(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.ACTION_FLUSH_DOWNLOADS);
        context.startService(intent);
    }

    public static void startBatchDownload(Context context, long batchId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.ACTION_REFRESH_BATCH_STATUS);
        // batch_id is stored as a long, so the service must read it with getLongExtra; reading it
        // as an int returns the default.
        intent.putExtra("batch_id", batchId);
        context.startService(intent);
    }

    public static void openFilters(Activity activity, int requestCode, ArrayList<String> genresArray,
            ArrayList<CastMember> actorsArray, boolean[] selectedGenresPositions,
            boolean[] selectedYearsPositions, boolean[] selectedActorsPositions,
            int[] selectedSortingPosition) {
        Intent intent = new Intent(activity, FiltersActivity.class);
        // The three boolean arrays are stored under separate keys and must line up by index with
        // the genre, year and actor lists the filter screen shows.
        intent.putExtra("genres_array", genresArray);
        intent.putExtra("actors_array", actorsArray);
        intent.putExtra("selected_genres_positions", selectedGenresPositions);
        intent.putExtra("selected_years_positions", selectedYearsPositions);
        intent.putExtra("selected_actors_positions", selectedActorsPositions);


        // The caller chooses the request code, and the filter result comes back to its
        // onActivityResult under that code.
        activity.startActivityForResult(intent, requestCode);
    }


    public static void openPlaylistDetailForResult(Activity activity, Playlist playlist,
            boolean isPublic, int requestCode) {
        // playlist must not be null because its id is read here. The object itself is attached
        // too, so the detail screen has it without a lookup.
        activity.startActivityForResult(playlistDetailIntent(activity, playlist.getId(), playlist, isPublic), requestCode);
    }

    public static Intent playlistDetailIntent(Context context, String playlistId,
            Playlist playlist, boolean isPublic) {
        Intent intent = new Intent(context, PlaylistDetailActivity.class);
        intent.putExtra("ID", playlistId);
        // When only an id is known, HT_PLAYLIST is left out and the detail screen receives just
        // "ID".
        if(playlist != null) {
            intent.putExtra("HT_PLAYLIST", playlist);
        }
        intent.putExtra("IS_PUBLIC_PLAYLIST", isPublic);
        return intent;
    }

    public static void openBrowsePlaylists(Context context) {
        context.startActivity(browsePlaylistsIntent(context));
    }

    public static void openBrowsePlaylistsMode(Context context, boolean openMyPlaylist) {
        context.startActivity(browsePlaylistsModeIntent(context, openMyPlaylist));
    }

    public static Intent browsePlaylistsIntent(Context context) {
        // The default mode does not open the user's own playlists first.
        return browsePlaylistsModeIntent(context, false);
    }

    public static Intent browsePlaylistsModeIntent(Context context, boolean openMyPlaylist) {
        Intent intent = new Intent(context, BrowsePlaylistsActivity.class);
        intent.putExtra("openMyPlaylist", openMyPlaylist);
        return intent;
    }

    public static void openPlaylistTracks(Context context, String title, Playlist playlist) {
        Intent intent = new Intent(context, TrackContentsActivity.class);
        // The id extra is a fixed literal, not one taken from the playlist, and the playlist
        // travels under MY_PLAYLIST.
        intent.putExtra("id", "5");
        intent.putExtra("title", title);
        intent.putExtra("MY_PLAYLIST", playlist);
        context.startActivity(intent);
    }

    public static void playTrackWithController(Context context, String id, String name,
            int startFromPosition, TrackList trackList) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("CONTENT_TYPE", "tracks/");
        intent.putExtra("NAME", name);
        // START_FROM_POSITION and GRID_CONTROLLER give the player a list to play through, starting
        // at the given index. This variant sends no overlay.
        intent.putExtra("START_FROM_POSITION", startFromPosition);
        intent.putExtra("GRID_CONTROLLER", trackList);

        context.startActivity(intent);
    }

    /**
     * This is the same as playTrackWithController plus an optional overlay URL. Note that
     * trackList comes before startFromPosition in this signature.
     */
    public static void playTrackFromPosition(Context context, String id, String name, String overlay_URL, TrackList trackList, int startFromPosition) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("CONTENT_TYPE", "tracks/");
        intent.putExtra("NAME", name);
        intent.putExtra("START_FROM_POSITION", startFromPosition);
        intent.putExtra("GRID_CONTROLLER", trackList);
        if (overlay_URL != null) {
            intent.putExtra("OVERLAY_URL", overlay_URL);
        }

        context.startActivity(intent);
    }

    public static void openWebView(Context context, String url) {
        context.startActivity(webViewIntent(context, url));
    }

    public static Intent webViewIntent(Context context, String url) {
        Intent i = new Intent(context, HTWebViewActivity.class);
        i.putExtra("url", url);
        return i;
    }

    public static void startAppIndexing(Context context) {
        Intent indexingIntent = new Intent(context, AppIndexingService.class);
        // The indexing service is started with no action or extras.
        context.startService(indexingIntent);
    }

    public static void openRadioSelect(Context context) {
        context.startActivity(new Intent(context, RadioSelectActivity.class));
    }

    public static void openAccount(Context context) {
        context.startActivity(accountIntent(context));
    }

    public static Intent accountIntent(Context context) {
        return new Intent(context, AccountActivity.class);
    }

    public static void playEpisode(Context context, EpisodeItem episode, int resumeAt, TrackList trackList, int startFromPosition) {
        // The numeric episode id becomes a String, for example 42 becomes "42". The list extras
        // are chained onto the intent after episodeIntent has already cleared the stored content.
        context.startActivity(episodeIntent(
                context,
                "" + episode.getId(),
                episode.getSourceDetailId(),
                episode.getName(),
                episode.getOverlayUrl(),
                resumeAt).putExtra("START_FROM_POSITION", startFromPosition).putExtra("GRID_CONTROLLER", trackList));
    }

    /**
     * Building this intent clears dataStore.currentContent even if the intent is never started.
     */
    public static Intent episodeIntent(Context context, String id, String sourceDetailId,
            String name, String overlayURL, int resumeAt) {
        HerotalkiesSdk.getInstance().dataStore.currentContent = null;

        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("CONTENT_TYPE", "EPISODES");
        intent.putExtra("NAME", name);
        intent.putExtra("OVERLAY_URL", overlayURL);
        intent.putExtra("SOURCE_DETAIL_ID", sourceDetailId);
        // A resumeAt of 0 or less sends no RESUME_AT; for example, 90 is sent as the String "90".
        if (resumeAt > 0) {
            intent.putExtra("RESUME_AT", "" + resumeAt);
        }
        return intent;
    }

}
