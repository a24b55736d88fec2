package base.com.bravinex.herotalkies.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One downloadable rendition of a video: {"url","resolution","format","caption_url","size"}
 * (size in bytes). contentType is set by the request that fetched it.
 */
public class Download2 {
    public String url;
    public String resolution;
    public String format;
    public String captionUrl;
    public String contentType;
    long size;

    /** "url" is required. */
    public Download2(JSONObject json) throws JSONException {
        url = json.getString("url");
        if (!json.isNull("resolution")) resolution = json.getString("resolution");
        if (!json.isNull("format")) format = json.getString("format");
        if (!json.isNull("caption_url")) captionUrl = json.getString("caption_url");
        if (!json.isNull("size")) size = json.getLong("size");
    }

    public long getSize() {
        return size;
    }
}
