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
 * Wraps one content row together with its position. Title is the row's target (the key its
 * content comes back under), subtitle its display name, image URL its kind, and the enabled state
 * marks the continue-watching row; all read through to the wrapped row, so a null row fails on the
 * first getter call.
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
        return info.getId();
    }
    public String getSubtitle() {
        return info.getTitle();
    }

    public String getImageUrl() {
        return info.getType();
    }
    public boolean isEnabled() {
        return info.getTitle().contains("Continue Watching");
    }
}
