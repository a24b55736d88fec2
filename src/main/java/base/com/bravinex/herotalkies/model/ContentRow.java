package base.com.bravinex.herotalkies.model;

/**
 * A row of the home layout: {"target","name","position","type"}. type is "Main Content",
 * "Sub Content", "Playlist", "channels" or "epgs"; target is what the row's content is fetched
 * with (ApiUrls.LAYOUT_CONTENT_URL + target).
 */
public class ContentRow {
    /** The layout target of the newest releases. */
    public static final String NEW_RELEASES_TARGET = "new-releases";

    public int position;
    public String title;
    public String target;
    public String type;
    public String subtitle;
    public String imageUrl;

    public ContentRow(int position, String title, String target, String type) {
        this.position = position;
        this.title = title;
        this.target = target;
        this.type = type;
    }

    public static String getNewReleasesQuery() {
        return NEW_RELEASES_TARGET;
    }

    public String getId() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /** A row without a target has nothing to load. */
    public boolean isEnabled() {
        return target != null && !target.isEmpty();
    }
}
