/*
 * Video2 extends BaseItem with playback details: stream URLs, subtitle, logging ids, end credits
 * and content classification. The JSON constructor lets BaseItem parse first. It then fills each
 * field only when its key is present and non-null, and reduces each PMD array to the URL of its
 * last entry. The Parcel constructor and writeToParcel handle BaseItem's part through super and
 * then eighteen strings in one fixed order, which both sides must share. getAgeRating and
 * isSubContent derive values from the stored strings.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video2 extends BaseItem {
    public static final Parcelable.Creator<Video2> CREATOR = new Parcelable.Creator<Video2>() {
        @Override
        public Video2 createFromParcel(Parcel in) {
            return new Video2(in);
        }

        @Override
        public Video2[] newArray(int size) {
            return new Video2[size];
        }
    };
    /**
     * String fields default to empty, so absent JSON keys leave empty text rather than null;
     * extraUrl has no default and starts null.
     */
    public String ageRating = "";
    public String chromecastPmd = "";
    public String contentType = "";
    public String endCredits = "";
    public String extraUrl;
    public String fiveChannelAacHls = "";
    public String fiveChannelAacHlsV4 = "";
    public String fiveChannelAacPmd = "";
    public String fiveChannelAc3Pmd = "";
    public String genre = "";
    public String id = "";
    public String label = "";
    public String loggableId = "";
    public String loggableType = "";
    public String pmd = "";
    public String subtitleVttUrl = "";
    public String title = "";
    public String twoChannelHls = "";
    public String twoChannelPmd = "";

    /**
     * Only the fields read below come from JSON; id, title, ageRating, genre, contentType, label
     * and extraUrl keep their defaults here.
     */
    public Video2(JSONObject jSONObject) throws JSONException {
        super(jSONObject);
        // Each optional key is copied only when it is present and not JSON null; otherwise the
        // field keeps its empty default.
        if (!jSONObject.isNull("five_channel_aac_hls_v4")) {
            this.fiveChannelAacHlsV4 = jSONObject.getString("five_channel_aac_hls_v4");
        }
        // twoChannelHls is filled from the v4 key, two_channel_hls_v4.
        if (!jSONObject.isNull("two_channel_hls_v4")) {
            this.twoChannelHls = jSONObject.getString("two_channel_hls_v4");
        }
        if (!jSONObject.isNull("five_channel_aac_hls")) {
            this.fiveChannelAacHls = jSONObject.getString("five_channel_aac_hls");
        }
        if (!jSONObject.isNull("subtitle_vtt_url")) {
            this.subtitleVttUrl = jSONObject.getString("subtitle_vtt_url");
        }
        if (!jSONObject.isNull("loggable_id")) {
            this.loggableId = jSONObject.getString("loggable_id");
        }
        if (!jSONObject.isNull("loggable_type")) {
            this.loggableType = jSONObject.getString("loggable_type");
        }
        if (!jSONObject.isNull("end_credits")) {
            this.endCredits = jSONObject.getString("end_credits");
        }
        // Each PMD list keeps only the URL of its last entry.
        if (!jSONObject.isNull("pmd")) {
            // For an array of three entries this takes the url at index 2. An empty array leaves
            // the field empty, and a last entry without url throws.
            JSONArray jSONArray = jSONObject.getJSONArray("pmd");
            if (jSONArray.length() > 0) {
                this.pmd = jSONArray.getJSONObject(jSONArray.length() - 1).getString("url");
            }
        }
        if (!jSONObject.isNull("two_channel_pmds")) {
            JSONArray jSONArray2 = jSONObject.getJSONArray("two_channel_pmds");
            if (jSONArray2.length() > 0) {
                this.twoChannelPmd = jSONArray2.getJSONObject(jSONArray2.length() - 1).getString("url");
            }
        }
        if (!jSONObject.isNull("five_channel_aac_pmds")) {
            JSONArray jSONArray3 = jSONObject.getJSONArray("five_channel_aac_pmds");
            if (jSONArray3.length() > 0) {
                this.fiveChannelAacPmd = jSONArray3.getJSONObject(jSONArray3.length() - 1).getString("url");
            }
        }
        if (!jSONObject.isNull("five_channel_ac3_pmds")) {
            JSONArray jSONArray4 = jSONObject.getJSONArray("five_channel_ac3_pmds");
            if (jSONArray4.length() > 0) {
                this.fiveChannelAc3Pmd = jSONArray4.getJSONObject(jSONArray4.length() - 1).getString("url");
            }
        }
        if (!jSONObject.isNull("chromecast_pmds")) {
            JSONArray jSONArray5 = jSONObject.getJSONArray("chromecast_pmds");
            if (jSONArray5.length() > 0) {
                this.chromecastPmd = jSONArray5.getJSONObject(jSONArray5.length() - 1).getString("url");
            }
        }
    }

    public Video2() {
    }

    /**
     * Reads BaseItem's fields through super first, then the eighteen strings in writeToParcel's
     * order. A new field must go in at the same position on both sides.
     */
    protected Video2(Parcel in) {
        super(in);
        this.id = in.readString();
        this.title = in.readString();
        this.fiveChannelAacHls = in.readString();
        this.subtitleVttUrl = in.readString();
        this.loggableId = in.readString();
        this.loggableType = in.readString();
        this.twoChannelHls = in.readString();
        this.fiveChannelAacHlsV4 = in.readString();
        this.endCredits = in.readString();
        this.ageRating = in.readString();
        this.genre = in.readString();
        this.contentType = in.readString();
        this.fiveChannelAc3Pmd = in.readString();
        this.fiveChannelAacPmd = in.readString();
        this.pmd = in.readString();
        this.twoChannelPmd = in.readString();
        this.extraUrl = in.readString();
        this.chromecastPmd = in.readString();
    }

    /**
     * Parses ageRating as a decimal integer and returns 6 when parsing fails, which includes the
     * empty default and null.
     */
    public int getAgeRating() {
        try {
            return Integer.parseInt(this.ageRating);
        } catch (Exception e) {
            return 6;
        }
    }

    /**
     * Exact, case-sensitive match on Sub Content; a null contentType counts as not sub content.
     */
    public boolean isSubContent() {
        return this.contentType != null && this.contentType.equals("Sub Content");
    }

    /**
     * Anything that is not sub content counts as main content, including a null or empty
     * contentType.
     */
    public boolean isMainContent() {
        return !isSubContent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.fiveChannelAacHls);
        dest.writeString(this.subtitleVttUrl);
        dest.writeString(this.loggableId);
        dest.writeString(this.loggableType);
        dest.writeString(this.twoChannelHls);
        dest.writeString(this.fiveChannelAacHlsV4);
        dest.writeString(this.endCredits);
        dest.writeString(this.ageRating);
        dest.writeString(this.genre);
        dest.writeString(this.contentType);
        dest.writeString(this.fiveChannelAc3Pmd);
        dest.writeString(this.fiveChannelAacPmd);
        dest.writeString(this.pmd);
        dest.writeString(this.twoChannelPmd);
        dest.writeString(this.extraUrl);
        dest.writeString(this.chromecastPmd);
    }
}
