/*
 * Extends Track with one optional stream URL and adds getters that map other names onto Track's
 * own. Parcel data is Track's first, then url.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A track of a sub-content collection (Movie2): a Track element of the first section's "tracks",
 * with an optional "url".
 */
public class Episode extends Track {
    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    String url;

    public Episode(JSONObject jobj) throws JSONException {
        super(jobj);
        // url stays null when the key is absent or JSON null.
        if (!jobj.isNull("url")) url = jobj.getString("url");
    }

    protected Episode(Parcel in) {
        // Track's fields come first in the Parcel, so super must read before url.
        super(in);
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public String getUrl() {
        return url;
    }

    public String getObjectId() {
        return getId();
    }

    public String getTitle() {
        return getName();
    }

    /**
     * All three image getters return the overlay URL.
     */
    public String getImageUrl() {
        return getOverlayUrl();
    }

    public String getImage() {
        return getOverlayUrl();
    }

    public String getThumbnailUrl() {
        return getOverlayUrl();
    }
}
