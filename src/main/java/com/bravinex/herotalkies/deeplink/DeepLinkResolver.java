package com.bravinex.herotalkies.deeplink;

import android.app.Activity;
import android.net.Uri;

import base.com.bravinex.herotalkies.Callbacks;
import base.com.bravinex.herotalkies.ErrorListener;
import base.com.bravinex.herotalkies.HerotalkiesError;
import base.com.bravinex.herotalkies.HerotalkiesSdk;

import com.android.volley.Request;

import java.util.List;

/**
 * Deep-link handling.
 * <p>
 * Extracts the URI path segments, routes named paths via {@link DeepLinkRouter}, and falls
 * back to an async slug lookup for any other path.
 */
public class DeepLinkResolver {

    private final Activity activity;
    private final DeepLinkNavigator navigator;
    private final boolean finishOnDone;

    public String uriString;
    public String title;

    /**
     * Called when the deep link has been resolved; optional.
     */
    public ResolvedListener resolvedListener = null;

    /**
     * Called after {@code finish()} (if any) and the navigation have been initiated; optional.
     */
    public CompletionListener completionListener = null;

    /**
     * @param activity  the hosting Activity
     * @param navigator the navigator that opens the destinations
     * @param finish    if {@code true}, call {@code activity.finish()} when resolution completes
     */
    public DeepLinkResolver(Activity activity, DeepLinkNavigator navigator, boolean finish) {
        this.activity = activity;
        this.navigator = navigator;
        this.finishOnDone = finish;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Processes the deep-link URI. Named paths are handled synchronously; other paths trigger
     * an async slug lookup via {@link HerotalkiesSdk#dataStore}.
     *
     * @param uri the intent data URI (may be {@code null})
     */
    public void handleUri(Uri uri) {
        if (uri == null) {
            navigator.openHome(activity);
            if (resolvedListener != null) resolvedListener.onResolved(uriString, title);
            if (finishOnDone) activity.finish();
            if (completionListener != null) completionListener.onComplete();
            return;
        }
        uriString = uri.toString();

        if (DeepLinkRouter.route(activity, uri, navigator)) {
            if (resolvedListener != null) resolvedListener.onResolved(uriString, title);
            if (finishOnDone) activity.finish();
            if (completionListener != null) completionListener.onComplete();
            return;
        }

        // Unknown path: look up the first path segment as a slug
        List<String> segments = uri.getPathSegments();
        if (segments != null && segments.size() > 0) {
            Request request = HerotalkiesSdk.getInstance().dataStore.decodeSlug(segments.get(0)
                    , new Callbacks.SlugCallback() {
                        @Override
                        public void onSlugDecoded(String id, String processedTitle
                                , String bannerImage, String mainImage) {

                            if (mainImage != null && !mainImage.equals("Main Content")) {
                                // Not a main content, open the Person page
                                navigator.openPerson(activity, uriString);
                                if (finishOnDone) activity.finish();
                            } else {
                                // Main content page
                                title = processedTitle;
                                navigator.openContent(activity, id);
                                if (resolvedListener != null) resolvedListener.onResolved(uriString, title);
                                if (finishOnDone) activity.finish();
                            }
                            if (completionListener != null) completionListener.onComplete();
                        }

                        @Override
                        public void onSlugError(String message) {
                            // Lookup failed, open the Person page
                            navigator.openPerson(activity, uriString);
                            if (finishOnDone) activity.finish();
                            if (completionListener != null) completionListener.onComplete();
                        }
            }, new ErrorListener() {
                @Override
                public void onError(HerotalkiesError error) {
                    // Request error, open the Home page
                    navigator.openHome(activity);
                    if (finishOnDone) activity.finish();
                    if (completionListener != null) completionListener.onComplete();
                }
            });
            HerotalkiesSdk.getInstance().requestQueue.add(request);
        } else {
            // No path segments, open the Home page
            navigator.openHome(activity);
            if (finishOnDone) activity.finish();
            if (completionListener != null) completionListener.onComplete();
        }
    }

    // ── Callbacks ─────────────────────────────────────────────────────────────


    /**
     * Invoked when the deep-link URI has been resolved (either synchronously for
     * named paths or asynchronously for slug lookups).
     */
    public interface ResolvedListener {
        /**
         * @param newPath the deep-link URI string
         * @param name    content title from the slug lookup, if any
         */
        void onResolved(String newPath, String name);
    }

    // ── Listeners ─────────────────────────────────────────────────────────────

    /**
     * Invoked after {@code finish()} (if any) and the navigation calls have
     * been issued.
     */
    public interface CompletionListener {
        void onComplete();
    }
}
