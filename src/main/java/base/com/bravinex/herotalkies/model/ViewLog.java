package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The user's watch log of a content item, from its "logs" object:
 * {"resume_at": seconds, "duration": seconds watched, "episode_id", "serial_id", "season_id"}.
 * For a series, episode_id, serial_id and season_id name the last episode watched.
 */
public class ViewLog implements Parcelable {
    public String resumeAt = "0";
    public String duration = "0";
    public String episodeId;
    public String serialId;
    public String seasonId;

    public ViewLog() {
    }

    public static ViewLog fromJson(JSONObject logs) {
        ViewLog log = new ViewLog();
        if (!logs.isNull("resume_at")) log.resumeAt = logs.optString("resume_at", "0");
        if (!logs.isNull("duration")) log.duration = logs.optString("duration", "0");
        if (!logs.isNull("episode_id")) log.episodeId = logs.optString("episode_id");
        if (!logs.isNull("serial_id")) log.serialId = logs.optString("serial_id");
        if (!logs.isNull("season_id")) log.seasonId = logs.optString("season_id");
        return log;
    }

    /** The resume position in seconds; 0 when absent or not a number. */
    public int getPosition() {
        try {
            return (int) Double.parseDouble(resumeAt);
        } catch (Exception e) {
            return 0;
        }
    }

    public int getStartPosition() {
        return getPosition();
    }

    protected ViewLog(Parcel in) {
        resumeAt = in.readString();
        duration = in.readString();
        episodeId = in.readString();
        serialId = in.readString();
        seasonId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resumeAt);
        dest.writeString(duration);
        dest.writeString(episodeId);
        dest.writeString(serialId);
        dest.writeString(seasonId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ViewLog> CREATOR = new Creator<ViewLog>() {
        @Override
        public ViewLog createFromParcel(Parcel in) {
            return new ViewLog(in);
        }

        @Override
        public ViewLog[] newArray(int size) {
            return new ViewLog[size];
        }
    };
}
