/*
 * Builds episodes from the episodes reply, one object at a time or as a list through
 * fromJsonArray, with defaults for every optional key. Getters expose the parsed fields, several
 * under two names, and getImageUrl picks the thumbnail or the overlay. The instance travels
 * between screens as a Parcelable, whose constructor reads the eight fields in the order
 * writeToParcel writes them.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An episode of a season (Series2), from the episodes reply:
 * {"id","name","synopsis","thumbnail_url","overlay_url","duration","source_detail_id",
 * "logs":{"resume_at","duration"}}. Image URLs come protocol-relative and get "https:".
 */
public class EpisodeItem implements Parcelable {
    int id;
    /**
     * sourceDetailId defaults to "" and duration to "0", so their getters return non-null values
     * when the keys are absent; synopsis and both image URLs stay null instead.
     */
    String name, synopsis, thumbnailUrl, overlayUrl, sourceDetailId = "";
    String duration = "0";
    /**
     * Starts as an empty ViewLog, so getWatchProgress returns an object even without "logs".
     */
    ViewLog viewLog = new ViewLog();

    public EpisodeItem() {
    }

    /** Only "id" and "name" are required. */
    public EpisodeItem(JSONObject t) throws JSONException {
        id = t.getInt("id");
        name = t.getString("name");
        if (!t.isNull("synopsis")) synopsis = t.getString("synopsis");
        if (!t.isNull("thumbnail_url")) thumbnailUrl = "https:" + t.getString("thumbnail_url");
        if (!t.isNull("overlay_url")) overlayUrl = "https:" + t.getString("overlay_url");
        if (!t.isNull("duration")) duration = t.getString("duration");
        if (!t.isNull("source_detail_id")) sourceDetailId = t.getString("source_detail_id");
        if (!t.isNull("logs")) viewLog = ViewLog.fromJson(t.getJSONObject("logs"));
    }

    /** Entries that fail to parse are skipped. */
    public static ArrayList<EpisodeItem> fromJsonArray(JSONArray array) {
        // Order follows the array; an entry that throws JSONException (such as one without "id")
        // is logged and skipped, so the list can be shorter than the array.
        ArrayList<EpisodeItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                items.add(new EpisodeItem(array.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getSubtitle() {
        return synopsis;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getImageUrl() {
        // Prefers the thumbnail, falls back to the overlay, and is null when neither was sent.
        return thumbnailUrl != null ? thumbnailUrl : overlayUrl;
    }

    public String getOverlayUrl() {
        return overlayUrl;
    }

    public String getDuration() {
        return duration;
    }

    /** The duration as whole seconds; 0 when it is not a number. */
    public int getDurationSeconds() {
        try {
            // Parses as a double and truncates, e.g. "1325.7" gives 1325; a non-numeric string is
            // caught and gives 0.
            return (int) Double.parseDouble(duration);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The watch log; its position is where playback resumes. */
    public ViewLog getWatchProgress() {
        return viewLog;
    }

    /**
     * Returns the same ViewLog object as getWatchProgress.
     */
    public ViewLog getPlaybackInfo() {
        return viewLog;
    }

    public String getSourceDetailId() {
        return sourceDetailId;
    }

    public String getSourceId() {
        return sourceDetailId;
    }

    /**
     * The numeric id as decimal text, e.g. 17 gives "17".
     */
    public String getMediaKey() {
        return String.valueOf(id);
    }

    /**
     * Field order must match writeToParcel exactly, including viewLog last.
     */
    protected EpisodeItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        synopsis = in.readString();
        thumbnailUrl = in.readString();
        overlayUrl = in.readString();
        sourceDetailId = in.readString();
        duration = in.readString();
        viewLog = in.readParcelable(ViewLog.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(synopsis);
        dest.writeString(thumbnailUrl);
        dest.writeString(overlayUrl);
        dest.writeString(sourceDetailId);
        dest.writeString(duration);
        // The ViewLog is written with its class name and read back through ViewLog's class loader.
        dest.writeParcelable(viewLog, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EpisodeItem> CREATOR = new Creator<EpisodeItem>() {
        @Override
        public EpisodeItem createFromParcel(Parcel in) {
            return new EpisodeItem(in);
        }

        @Override
        public EpisodeItem[] newArray(int size) {
            return new EpisodeItem[size];
        }
    };
}
