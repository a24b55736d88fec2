/*
 * Opens each deep-link destination as a single screen on top of the calling activity, mostly
 * through IntentHelper's open methods, so Back returns to whatever was already on the stack.
 * openHome launches nothing, which leaves the caller's current screen in place unless the resolver
 * finishes it.
 */
package com.bravinex.herotalkies.deeplink;

import android.app.Activity;
import android.content.Context;

import base.com.bravinex.herotalkies.model.Playlist;

import com.bravinex.herotalkies.IntentHelper;

/**
 * Implementation of {@link DeepLinkNavigator} that opens each destination
 * directly, without building a back-stack.
 */
public class DirectNavigator implements DeepLinkNavigator {

    @Override
    public void openHome(Activity activity) {
        // Nothing to open.
    }

    @Override
    public void openMyList(Activity activity) {
        IntentHelper.openMyList(activity);
    }

    @Override
    public void openMyPlaylists(Activity activity) {
        IntentHelper.openBrowsePlaylistsMode(activity, true);
    }

    @Override
    public void openPlaylist(Activity activity, String playlistId) {
        // Builds the detail intent itself with the same arguments BackStackNavigator uses for this
        // screen, and starts it from the activity.
        activity.startActivity(IntentHelper.playlistDetailIntent(activity, playlistId, null, true));
    }

    @Override
    public void openPlaylists(Activity activity) {
        IntentHelper.openBrowsePlaylistsMode(activity, false);
    }

    @Override
    public void openContent(Activity activity, String contentId) {
        IntentHelper.openDetails(activity, contentId);
    }

    @Override
    public void openCategoryByName(Activity activity, String categoryName) {
        IntentHelper.openMovieGridByType(activity, categoryName);
    }

    @Override
    public void openCategory(Activity activity, String categoryId, String categoryName) {
        IntentHelper.openTrackContents(activity, categoryId, categoryName);
    }

    @Override
    public void openSearch(Context context, String categoryFilter, String query) {
        // The cast gives the null literal the static type Playlist, so overload resolution binds
        // to an openSearch whose fourth parameter accepts a Playlist.
        IntentHelper.openSearch(context, categoryFilter, query, (Playlist) null);
    }

    @Override
    public void openPerson(Activity activity, String slug) {
        IntentHelper.openWebView(activity, slug);
    }

    @Override
    public void openProfile(Activity activity) {
        IntentHelper.openAccount(activity);
    }

    @Override
    public void openChannels(Activity activity) {
        IntentHelper.openMigrationPage(activity, 1);
    }
}
