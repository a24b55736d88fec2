package base.com.bravinex.herotalkies.model;

/**
 * The subtitle setting the players read from ApiClient.config before adding a subtitle track.
 */
public class SubtitleConfig {
    public boolean subtitlesEnabled = false;

    public boolean isSubtitlesEnabled() {
        return subtitlesEnabled;
    }
}
