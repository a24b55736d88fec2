package base.com.bravinex.herotalkies;

/**
 * URLs of the app's backend. Every constant is built from one base URL, which defaults to the
 * backend replacement on this machine (http://127.0.0.1:8642/). The system property
 * "herotalkies.baseUrl" or a call to setBaseUrl points all of them, and ApiConfig's live-TV URLs,
 * at another address, e.g. a test server on a random port.
 *
 * Constants ending in "authentication_token=" take the token appended directly; CONTENTS_URL,
 * PLAYLISTS_URL, DELETE_REVIEW_URL and SLUG_DECODE_URL end in "/"; HOME_LAYOUT_URL,
 * SPOTLIGHTS_URL and LAYOUT_CONTENT_URL already hold a query string.
 */
public final class ApiUrls {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8642/";
    public static final String BASE_URL_PROPERTY = "herotalkies.baseUrl";

    public static String BASE_URL;
    /** BASE_URL + "api/v1/": the root of every REST path below. */
    public static String API_URL;

    // Catalogue
    public static String HOME_LAYOUT_URL;
    public static String LAYOUT_CONTENT_URL;
    public static String SPOTLIGHTS_URL;
    public static String BROWSE_URL;
    public static String TOP_GENRES_URL;
    public static String TOP_ACTORS_URL;
    public static String CONTENTS_URL;
    public static String EPISODES_URL;
    public static String LISTS_URL;
    public static String SLUG_DECODE_URL;

    // Reviews and ratings
    public static String REVIEWS_URL;
    public static String DELETE_REVIEW_URL;
    public static String ADD_REVIEW_URL;
    public static String ADD_RATING_URL;

    // My list
    public static String MY_LISTS_URL;
    public static String ADD_TO_MY_LISTS_URL;
    public static String REMOVE_FROM_MY_LISTS_URL;

    // Playlists
    public static String PLAYLISTS_URL;
    public static String PLAYLIST_DETAILS_URL;
    public static String USER_PLAYLISTS_URL;
    public static String PUBLIC_PLAYLISTS_URL;

    // Playback
    public static String MOVIE_VIDEO_URL;
    public static String HEARTBEAT_URL;
    public static String LOG_UPDATE_URL;
    public static String STOP_HEARTBEAT_URL;
    public static String DATA_USAGE_URL;
    public static String UPDATE_DATA_USAGE_URL;

    // Downloads and devices
    public static String DEVICE_STATUS_URL;
    public static String DOWNLOAD_DEVICES_URL;
    public static String REMOVE_DOWNLOAD_DEVICE_URL;
    public static String DOWNLOAD_STATS_URL;

    // Account and session (AccountManager2)
    public static String LOGIN_URL;
    public static String SOCIAL_LOGIN_URL;
    public static String REGISTER_URL;
    public static String LOGOUT_URL;
    public static String PASSWORD_RESET_URL;
    public static String REFERRAL_CODE_URL;
    public static String VALIDATE_SESSION_URL;
    public static String SUBSCRIPTION_STATUS_URL;
    public static String USER_STATUS_URL;
    public static String APP_UPDATE_URL;
    public static String PLANS_URL;
    public static String PURCHASE_PLAN_URL;

    // Web pages
    public static String accountPageUrl;
    public static String renewBaseUrl;

    // Search (the search client sends SEARCH_URL + index name + "?" + query parameters)
    public static String SEARCH_URL;
    public static final String ALGOLIA_APP_ID = "herotalkies";
    public static final String ALGOLIA_API_KEY = "search-only";

    static {
        setBaseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    private ApiUrls() {
    }

    /**
     * Points every URL at a new base, e.g. "http://127.0.0.1:40123/". A missing trailing "/" is
     * added; null restores the default.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.isEmpty()) baseUrl = DEFAULT_BASE_URL;
        if (!baseUrl.endsWith("/")) baseUrl = baseUrl + "/";
        BASE_URL = baseUrl;
        String api = API_URL = baseUrl + "api/v1/";

        HOME_LAYOUT_URL = api + "layouts?";
        LAYOUT_CONTENT_URL = api + "layouts/content?target=";
        SPOTLIGHTS_URL = api + "spotlights?";
        BROWSE_URL = api + "browse";
        TOP_GENRES_URL = api + "genres/top?count=";
        TOP_ACTORS_URL = api + "people/top?count=";
        // contents/{id}, contents/{id}/video, contents/{id}/preview, contents/{id}/video/downloads,
        // contents/tracks/{id}/video, contents/tracks/{id}/video/downloads
        CONTENTS_URL = api + "contents/";
        EPISODES_URL = api + "contents/%s/seasons/%s/episodes";
        // lists/{id}/contents/?...
        LISTS_URL = api + "lists";
        SLUG_DECODE_URL = api + "slugs/";

        REVIEWS_URL = api + "contents/%s/reviews";
        DELETE_REVIEW_URL = api + "reviews/";
        ADD_REVIEW_URL = api + "reviews?authentication_token=";
        ADD_RATING_URL = api + "ratings?authentication_token=";

        // GET lists, POST adds and DELETE removes (with &content_id=)
        MY_LISTS_URL = api + "my_list?authentication_token=";
        ADD_TO_MY_LISTS_URL = api + "my_list?authentication_token=";
        REMOVE_FROM_MY_LISTS_URL = api + "my_list?authentication_token=";

        // playlists/{id}, playlists/{id}/playlist_tracks[/{subContentId}], playlists/?... (create, delete)
        PLAYLISTS_URL = api + "playlists/";
        PLAYLIST_DETAILS_URL = api + "playlists/%s/details";
        USER_PLAYLISTS_URL = api + "playlists/mine?authentication_token=";
        PUBLIC_PLAYLISTS_URL = api + "playlists/public";

        // content id, token
        MOVIE_VIDEO_URL = api + "contents/%s/video?authentication_token=%s";
        // token, playlist id, log type, platform, app version, os, content id
        HEARTBEAT_URL = api + "heartbeats?authentication_token=%s&playlist_id=%s&log_type=%s"
                + "&platform=%s&app_version=%s&os=%s&content_id=%s";
        // token, uniq_key, log type, log id, time (seconds)
        LOG_UPDATE_URL = api + "logs?authentication_token=%s&uniq_key=%s&log_type=%s&log_id=%s&time=%s";
        // token, uniq_key
        STOP_HEARTBEAT_URL = api + "heartbeats/stop?authentication_token=%s&uniq_key=%s";
        // GET reads, POST (with &data_usage=) changes
        DATA_USAGE_URL = api + "data_usage?authentication_token=";
        UPDATE_DATA_USAGE_URL = api + "data_usage?authentication_token=";

        DEVICE_STATUS_URL = api + "devices/status?authentication_token=";
        // GET lists, DELETE (with &device_id=) removes
        DOWNLOAD_DEVICES_URL = api + "devices?authentication_token=";
        REMOVE_DOWNLOAD_DEVICE_URL = api + "devices?authentication_token=";
        DOWNLOAD_STATS_URL = api + "downloads/stats?authentication_token=";

        // POST form: email, password and the device fields of RequestParams
        LOGIN_URL = api + "sessions";
        // POST form: provider (facebook|google), uid, email, name, ... and the device fields
        SOCIAL_LOGIN_URL = api + "sessions/social";
        // POST form: email, name, password and the device fields
        REGISTER_URL = api + "users";
        // DELETE
        LOGOUT_URL = api + "sessions?authentication_token=";
        // POST form: email
        PASSWORD_RESET_URL = api + "passwords";
        // GET referrals/{code}
        REFERRAL_CODE_URL = api + "referrals/";
        VALIDATE_SESSION_URL = api + "sessions/validate?authentication_token=";
        SUBSCRIPTION_STATUS_URL = api + "subscriptions/status?authentication_token=";
        USER_STATUS_URL = api + "users/status?authentication_token=";
        // platform, app version
        APP_UPDATE_URL = api + "app_versions/check?platform=%s&app_version=%s";
        PLANS_URL = api + "plans";
        // POST with &plan_id=
        PURCHASE_PLAN_URL = api + "subscriptions?authentication_token=";

        accountPageUrl = baseUrl + "account?authentication_token=";
        renewBaseUrl = baseUrl + "renew/";

        SEARCH_URL = api + "search/";

        ApiConfig.build(api);
    }
}
