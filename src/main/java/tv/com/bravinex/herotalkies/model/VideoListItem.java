package tv.com.bravinex.herotalkies.model;

import base.com.bravinex.herotalkies.model.ContentRow;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Movie2;
import base.com.bravinex.herotalkies.model.Playlist;
import base.com.bravinex.herotalkies.model2.Channel;
import base.com.bravinex.herotalkies.model2.Programme;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Wraps one content row together with its position. Title, subtitle, image URL and enabled state
 * all read through to the wrapped row, so a null row fails on the first getter call.
 */
public class VideoListItem implements Serializable {

    public final int index;
    /**
     * These lists and the header stay null until a caller assigns them.
     */
    public ArrayList<Movie> items = null;
    public Movie2 header = null;

    public ArrayList<Playlist> sections = null;
    public ArrayList<Channel> filters = null;
    public ArrayList<Programme> options = null;
    private final ContentRow info;

    public VideoListItem(ContentRow info,int index)
    {
        this.info = info;
        this.index = index;
    }

    public ContentRow getInfo() {
        return info;
    }

    public String getTitle() {
        return info.title;
    }
    public String getSubtitle() {
        return info.subtitle;
    }

    public String getImageUrl() {
        return info.imageUrl;
    }
    public boolean isEnabled() {
        return info.isEnabled();
    }
}
