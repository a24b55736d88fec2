package com.bravinex.herotalkies.deeplink;

import android.app.Activity;
import android.content.Context;

/**
 * Strategy interface that abstracts how deep-link destinations are opened.
 * <p>
 * Each implementation opens the destinations in its own way.
 */
public interface DeepLinkNavigator {
    /**
     * Opens the home screen.
     */
    void openHome(Activity activity);

    /**
     * Opens the "My List" screen.
     */
    void openMyList(Activity activity);

    /**
     * Opens the user's own playlists screen.
     */
    void openMyPlaylists(Activity activity);

    /**
     * Opens the details screen for a specific playlist.
     *
     * @param playlistId the playlist identifier
     */
    void openPlaylist(Activity activity, String playlistId);

    /**
     * Opens the generic playlists listing screen (no specific playlist selected).
     */
    void openPlaylists(Activity activity);

    /**
     * Opens the details screen for a specific content item.
     *
     * @param contentId the content identifier
     */
    void openContent(Activity activity, String contentId);

    /**
     * Opens a category by its human-readable type name (e.g. "Movies", "Short Films").
     *
     * @param categoryName the category display name
     */
    void openCategoryByName(Activity activity, String categoryName);

    /**
     * Opens a category by its numeric track id.
     *
     * @param categoryId   the category track ID
     * @param categoryName a human-readable name
     */
    void openCategory(Activity activity, String categoryId, String categoryName);

    /**
     * Launches a search with the given category filter and query.
     *
     * @param categoryFilter the type filter (e.g. "Movies"), may be {@code null}
     * @param query          the search text, may be {@code null}
     */
    void openSearch(Context context, String categoryFilter, String query);

    /**
     * Opens a person's page for the given link.
     *
     * @param slug the deep link to open
     */
    void openPerson(Activity activity, String slug);

    /**
     * Opens the user's profile / account section.
     */
    void openProfile(Activity activity);

    /**
     * Opens the channels screen.
     */
    void openChannels(Activity activity);
}
