package base.com.bravinex.herotalkies;

/**
 * Live-TV URLs of the app's backend, built from ApiUrls.API_URL (so ApiUrls.setBaseUrl moves them
 * too).
 */
public final class ApiConfig {

    /** channels?per_page=..&page=.. */
    public static String mAllChannelsUrl;
    /** programmes/live?per_page=..&page=..&date=.. */
    public static String mLiveProgramsUrl;
    /** channel id */
    public static String mChannelProgramsUrl;
    /** ends in "?": start_at_gteq=..&start_at_lt=..&per_page=..&offset=..[&page=..] */
    public static String mEpgFilterUrl;
    /** channel id, token, request time (epoch millis) */
    public static String mStreamingUrl;
    /** token, playlist id, log type, platform, app version, os, event; then &channel_id=&date= or &epg_id= */
    public static String mHeartbeatTrackerUrl;

    static {
        build(ApiUrls.API_URL);
    }

    private ApiConfig() {
    }

    static synchronized void build(String api) {
        mAllChannelsUrl = api + "channels";
        mLiveProgramsUrl = api + "programmes/live";
        mChannelProgramsUrl = api + "channels/%s/programmes";
        mEpgFilterUrl = api + "programmes?";
        mStreamingUrl = api + "channels/%s/stream?authentication_token=%s&time=%s";
        mHeartbeatTrackerUrl = api + "heartbeats?authentication_token=%s&playlist_id=%s&log_type=%s"
                + "&platform=%s&app_version=%s&os=%s&event=%s";
    }
}
