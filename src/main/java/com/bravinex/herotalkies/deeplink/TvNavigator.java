/*
 * Opens deep-link destinations on TV by building back-stacks from ActivityLauncher intents, with
 * the migration intent at the root of each stack. Several destinations map to the nearest TV
 * screen. Playlist links open the playlists list, named categories open a typed My Lists view, and
 * categories by id, search and person links open only the migration screen. openHome and
 * openProfile launch the migration screen alone, and openChannels launches live TV, all without a
 * builder.
 */
package com.bravinex.herotalkies.deeplink;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.TaskStackBuilder;

import tv.com.bravinex.herotalkies.activity.ActivityLauncher;

/**
 * TV implementation of {@link DeepLinkNavigator}.
 * <p>
 * Delegates to the TV module's {@link ActivityLauncher}.
 */
public class TvNavigator implements DeepLinkNavigator {

    @Override
    public void openHome(Activity activity) {
        ActivityLauncher.openMigration(activity);
    }

    @Override
    public void openMyList(Activity activity) {
        // The migration intent is queued first so it sits at the bottom of the task and Back from
        // My Lists lands on it.
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        builder.addNextIntent(ActivityLauncher.myListsIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openMyPlaylists(Activity activity) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        builder.addNextIntent(ActivityLauncher.playlistsIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openPlaylist(Activity activity, String playlistId) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        // Queues the same two intents as openMyPlaylists and openPlaylists, so this link lands on
        // the playlists list.
        builder.addNextIntent(ActivityLauncher.playlistsIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openPlaylists(Activity activity) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        builder.addNextIntent(ActivityLauncher.playlistsIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openContent(Activity activity, String contentId) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        builder.addNextIntent(ActivityLauncher.movieDetailIntent(activity, contentId));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openCategoryByName(Activity activity, String categoryName) {
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        // The category display name is handed to myListsByTypeIntent, so the screen opened depends
        // on that name rather than on an id.
        builder.addNextIntent(ActivityLauncher.myListsByTypeIntent(activity, categoryName));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openCategory(Activity activity, String categoryId, String categoryName) {
        // Only the migration screen is opened.
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openSearch(Context context, String categoryFilter, String query) {
        // Builds from a plain Context, as the interface allows, and queues the migration intent
        // alone.
        TaskStackBuilder builder = TaskStackBuilder.create(context);
        builder.addNextIntent(ActivityLauncher.migrationIntent(context));
        context.startActivities(builder.getIntents());
    }

    @Override
    public void openPerson(Activity activity, String slug) {
        // Only the migration screen is opened.
        TaskStackBuilder builder = TaskStackBuilder.create(activity);
        builder.addNextIntent(ActivityLauncher.migrationIntent(activity));
        activity.startActivities(builder.getIntents());
    }

    @Override
    public void openProfile(Activity activity) {
        // Profile links reuse the same direct migration launch as openHome rather than a stack.
        ActivityLauncher.openMigration(activity);
    }

    @Override
    public void openChannels(Activity activity) {
        ActivityLauncher.openLiveTv(activity);
    }
}
