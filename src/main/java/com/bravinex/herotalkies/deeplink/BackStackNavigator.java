/*
 * Opens each deep-link destination on top of a built back-stack. Most methods queue a
 * migration-page intent for a fixed page number, then one or two destination intents, and launch
 * them together with startActivities. Back then walks down through the queued screens to the
 * migration page. openHome and openChannels skip the builder and launch a single screen through
 * IntentHelper. The class holds no state, so one instance can serve any number of calls.
 */
package com.bravinex.herotalkies.deeplink;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.TaskStackBuilder;

import com.bravinex.herotalkies.IntentHelper;

/**
 * Implementation of {@link DeepLinkNavigator} that uses {@link TaskStackBuilder}
 * to construct a back-stack below the deep-link destination.
 * <p>
 * The first intent of each stack opens the migration screen on the given page number.
 */
public class BackStackNavigator implements DeepLinkNavigator {

    @Override
    public void openHome(Activity activity) {
        IntentHelper.launchMigrationHome(activity);
    }

    @Override
    public void openMyList(Activity activity) {
        // TaskStackBuilder keeps intents in the order they are added: the first becomes the root
        // of the task and the last is shown on top. The migration page on page 0 must therefore be
        // queued before the My List intent.
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 0));
        builder.addNextIntent(IntentHelper.myListIntent(activity));
        // getIntents returns the queued intents with new-task and clear-task flags added to the
        // first one. Launching them replaces the current task with this two-screen stack.
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openMyPlaylists(Activity activity) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        // Uses page 4 rather than page 0 under the playlists browser, which is opened with true as
        // its mode flag.
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 4));
        builder.addNextIntent(IntentHelper.browsePlaylistsModeIntent(activity, true));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openPlaylist(Activity activity, String playlistId) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 1));
        builder.addNextIntent(IntentHelper.browsePlaylistsIntent(activity));
        // Builds three levels: Back from the playlist detail returns to the playlists browser,
        // then to the migration page on page 1.
        builder.addNextIntent(IntentHelper.playlistDetailIntent(activity, playlistId, null, true));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openPlaylists(Activity activity) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 1));
        builder.addNextIntent(IntentHelper.browsePlaylistsIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openContent(Activity activity, String contentId) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 0));
        builder.addNextIntent(IntentHelper.detailsIntent(activity, contentId));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openCategoryByName(Activity activity, String categoryName) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 0));
        builder.addNextIntent(IntentHelper.movieGridByTypeIntent(activity, categoryName));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openCategory(Activity activity, String categoryId, String categoryName) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 0));
        builder.addNextIntent(IntentHelper.trackContentsIntent(activity, categoryId, categoryName));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openSearch(Context context, String categoryFilter, String query) {
        // Takes a Context rather than an Activity, since TaskStackBuilder.create and
        // Context.startActivities both accept any context.
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addNextIntent(IntentHelper.migrationPageIntent(context, 0));
        builder.addNextIntent(IntentHelper.searchIntent(context, categoryFilter, query, null));
        context.startActivities(builder.getIntents());
    }

    @Override
    public void openPerson(Activity activity, String slug) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 0));
        builder.addNextIntent(IntentHelper.webViewIntent(activity, slug));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openProfile(Activity activity) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(IntentHelper.migrationPageIntent(activity, 4));
        builder.addNextIntent(IntentHelper.accountIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openChannels(Activity activity) {
        // Launches page 1 of the migration screen directly, with no stack built beneath it.
        IntentHelper.launchMigrationPage(activity, 1);
    }
}
