/*
 * Maps a deep-link URI's first path segment to one DeepLinkNavigator call and reports whether it
 * did. route reads the path segments and query parameters and switches on the first segment. For
 * "search", it either maps a second path segment to a fixed category or hands the type_filter
 * parameter to routeCategory, which normalises it before calling openSearch. Both methods are
 * static and keep no state; the navigator passed in decides how each screen is opened. A false
 * return comes only from an unrecognised first segment and leaves the URI for the caller to
 * resolve.
 */
package com.bravinex.herotalkies.deeplink;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import common.logging.Logger;

import com.bravinex.herotalkies.IntentHelper;

import java.util.List;

public class DeepLinkRouter {

    /**
     * Routes a deep-link URI that uses a <b>known path name</b> (e.g. "/my-list", "/playlists").
     * <p>
     * Returns {@code true} if the path was recognised and handled; {@code false} if the
     * caller should attempt an async slug lookup.
     *
     * @param activity the hosting Activity
     * @param uri      the deep-link URI
     * @return {@code true} if a match was found and handled
     */
    public static boolean route(Activity activity, Uri uri, DeepLinkNavigator navigator) {
        // handled starts true and is cleared only by the default branch below. An empty path and
        // every recognised first segment therefore report success, even when no screen is opened.
        List<String> segments = uri.getPathSegments();
        boolean handled = true;

        if (segments != null && segments.size() > 0) {
            Logger.log("path", segments.toString());
            // A String switch compares with equals, so matching is case-sensitive: "/Home" reaches
            // the default branch and goes back to the caller.
            switch (segments.get(0)) {
                case "home":
                    navigator.openHome(activity);
                    break;
                case "my-list":
                    navigator.openMyList(activity);
                    break;
                case "my_playlist":
                    navigator.openMyPlaylists(activity);
                    break;
                case "playlists":
                    // Stays null when there is no query string, no id parameter, an empty id or a
                    // lookup failure; null selects the playlists listing below.
                    String playListUID = null;
                    {
                        String id = null;
                        // getQueryParameter throws UnsupportedOperationException for a
                        // non-hierarchical URI; catching it keeps id null instead of ending the
                        // route call.
                        try {
                            if (uri.getQuery() != null) {
                                id = uri.getQueryParameter("id");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Keep only the part of the id before the first "-", or the whole id
                        // when it has none. An empty id counts as none.
                        if (id != null && !id.isEmpty()) {
                            int firstDash = id.indexOf("-");
                            // For id "12-summer-hits", indexOf returns 2 and substring(0, 2) gives
                            // "12". An id "-x" yields an empty UID, which is non-null and still
                            // opens a playlist.
                            playListUID = firstDash != -1 ? id.substring(0, firstDash) : id;
                        }
                    }
                    if (playListUID != null) {
                        navigator.openPlaylist(activity, playListUID);
                    } else {
                        navigator.openPlaylists(activity);
                    }
                    break;
                case "channels":
                    navigator.openChannels(activity);
                    break;
                case "profile":
                    navigator.openProfile(activity);
                    break;
                case "contents":
                    // /contents/abc123 opens content "abc123". A bare /contents, or an empty
                    // second segment, falls back to home and still counts as handled.
                    if (segments.size() >= 2 && !segments.get(1).isEmpty()) {
                        navigator.openContent(activity, segments.get(1));
                    } else {
                        navigator.openHome(activity);
                    }
                    break;
                case "search":
                    // eg: /search?query=...&type_filter=...
                    String query = null, typeFilter = null;
                    // Each parameter lookup has its own catch, so a failure reading query leaves
                    // it null without skipping type_filter.
                    try {
                        if (uri.getQuery() != null) {
                            Logger.log("DEEPLINK Query", uri.getQuery());
                            try {
                                query = uri.getQueryParameter("query");
                            } catch (NullPointerException e) {

                            }
                            try {
                                typeFilter = uri.getQueryParameter("type_filter");
                            } catch (NullPointerException e) {

                            }
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    // A non-empty second path segment decides the destination, and type_filter is
                    // then not consulted.
                    if (segments.size() >= 2 && !segments.get(1).isEmpty()) {
                        Logger.log("path[1]", segments.get(1));
                        switch (segments.get(1)) {
                            case "Person":
                                // Passes the first segment, which is "search" in this branch.
                                // routeCategory maps no filter for it, so the search opens with
                                // the query alone.
                                routeCategory(activity, segments.get(0), query, navigator);
                                break;
                            case "movies":
                                navigator.openCategoryByName(activity, "Movies");
                                break;
                            case "video-songs":
                                navigator.openCategory(activity, "5", "Video Songs");
                                break;
                            case "playlists":
                                navigator.openPlaylists(activity);
                                break;
                            case "comedy-clips":
                                navigator.openCategory(activity, "8", "Comedy Clips");
                                break;
                            case "comedy-collections":
                                navigator.openCategoryByName(activity, "Comedy Collections");
                                break;
                            case "short-films":
                                navigator.openCategoryByName(activity, "Short Films");
                                break;
                            case "documentaries":
                                navigator.openCategoryByName(activity, "Documentaries");
                                break;
                            case "devotional":
                                navigator.openCategoryByName(activity, "Devotional");
                                break;
                            case "kids":
                                navigator.openCategoryByName(activity, "Kids");
                                break;
                            case "serial":
                                navigator.openCategoryByName(activity, "Serial");
                                break;
                            // An unlisted second segment opens nothing, yet handled stays true, so
                            // the caller does no slug lookup for it.
                            default:
                                break;
                        }
                    } else {
                        // For /search?query=drama&type_filter=short-films, typeFilter is
                        // "short-films" and routeCategory turns it into "Short Films".
                        routeCategory(activity, typeFilter, query, navigator);
                    }
                    break;
                // This is the only false return; DeepLinkResolver then decodes this segment as a
                // slug.
                default:
                    // unknown path, left to the caller
                    handled = false;
                    break;
            }
        } else {
            // Empty path or root domain - treat as home
            navigator.openHome(activity);
        }

        return handled;
    }

    /**
     * Maps URL-friendly category identifiers to human-readable category names
     * and launches a search with that category filter.
     *
     * @param categoryFilter the category identifier from the deep link
     * @param query          the search query
     */
    public static void routeCategory(Context context, String categoryFilter, String query, DeepLinkNavigator navigator) {
        // Stays null for a null filter or any unlisted value, such as "Kids" or "search", so the
        // search opens unfiltered.
        String mappedFilter = null;
        if (categoryFilter != null) {
            // The display name and its hyphenated slug map to the same name. Casing must match
            // exactly, so "MOVIES" stays unmapped.
            switch (categoryFilter) {
                case "Movies":
                case "movies":
                    mappedFilter = "Movies";
                    break;
                case "Video Songs":
                case "video-songs":
                    mappedFilter = "Video Songs";
                    break;
                case "Playlists":
                case "playlists":
                    mappedFilter = "Playlists";
                    break;
                case "Comedy Clips":
                case "comedy-clips":
                    mappedFilter = "Comedy Clips";
                    break;
                case "Comedy Collections":
                case "comedy-collections":
                    mappedFilter = "Comedy Collections";
                    break;
                case "Short Films":
                case "short-films":
                    mappedFilter = "Short Films";
                    break;
                case "Documentaries":
                case "documentaries":
                    mappedFilter = "Documentaries";
                    break;
                case "Devotional":
                case "devotional":
                    mappedFilter = "Devotional";
                    break;
            }
        }
        // Every path through the method reaches this call, so a search always opens, with a null
        // filter or query where none was found.
        navigator.openSearch(context, mappedFilter, query);
    }
}
