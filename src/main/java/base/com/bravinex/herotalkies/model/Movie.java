/*
 * Models one playable title, built from a JSON reply, from an Algolia search hit through
 * fromAlgolia, or from a parcel. The JSON constructor maps each optional key to a field and keeps
 * the defaults when a key is null or missing. fromAlgolia runs that constructor first and then
 * overrides the fields whose keys differ in a search hit. Numeric values are kept as strings, and
 * the getters parse them on demand and fall back to 0 on bad input. writeToParcel and the Parcel
 * constructor share one field order.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie implements Parcelable {

    String slug;
    String objectId;
    String name;
    /**
     * These defaults stay in place when the reply omits the key: rating is "0", cast and
     * contentName are empty. sourceDetailId is also empty, so getUniqueId falls back to objectId.
     */
    String rating = "0";
    String audioChannel;
    String synopsis;
    String cast = "";
    String thumbnailUrl;
    String overlayUrl;
    /**
     * Boxed so that null can be parceled; the JSON constructor always sets both, to false when the
     * key is null.
     */
    Boolean hd;
    Boolean cc;
    String genres;
    String resumePosition;
    private String contentName = "";
    String watchedDuration;
    boolean purchased;
    private boolean inMyList;
    String releasedDate;
    String type, category;
    boolean preview;
    /**
     * Kept as text; getDurationSeconds parses the duration.
     */
    String duration, price;
    private boolean serial;
    private ViewLog viewLog;
    int viewExpiredIn, weightage;
    String sourceDetailId = "";

    public Movie() {
    }

    /**
     * Only name is required: getString throws JSONException when it is missing. Image URLs are
     * stored with "https:" prefixed to them.
     */
    public Movie(JSONObject t) throws JSONException {
        if (!t.isNull("id")) {
            setObjectId(t.getString("id"));
        }
        if (!t.isNull("thumbnail_url")) {
            setThumbnailUrl("https:" + t.getString("thumbnail_url"));
        }
        if (!t.isNull("overlay_url")) {
            setOverlayUrl("https:" + t.getString("overlay_url"));
        }
        if (!t.isNull("released_date")) {
            setReleasedDate(t.getString("released_date"));
        }
        // Resume and watched values default to "0", so the second-based getters return 0 when the
        // reply has no logs.
        String resumeAt = "0";
        String watchedDuration = "0";
        if (!t.isNull("logs")) {
            JSONObject jsonLog = t.getJSONObject("logs");
            if (!jsonLog.isNull("resume_at")) {
                resumeAt = jsonLog.getString("resume_at");
            }
            // A ViewLog is built only when the logs carry a duration; otherwise viewLog stays
            // null.
            if (!jsonLog.isNull("duration")) {
                watchedDuration = jsonLog.getString("duration");
                setViewLog(ViewLog.fromJson(jsonLog));
            }
        }
        String duration = "0";
        if (!t.isNull("duration")) {
            duration = t.getString("duration");
        }

        if (!t.isNull("genres")) {
            setGenres(joinNames(t.getJSONArray("genres"), "name"));
        }
        setResumePosition(resumeAt);
        setWatchedDuration(watchedDuration);

        setName(t.getString("name"));
        if (!t.isNull("rating")) {
            String ratingTxt = t.getString("rating");
            // An empty rating string is stored as "0", so getRatingAsFloat yields 0.
            setRating(TextUtils.isEmpty(ratingTxt) ? "0" : ratingTxt);
        }
        setDuration(duration);
        if (!t.isNull("source_detail_id")) {
            sourceDetailId = t.getString("source_detail_id");
        }
        if (!t.isNull("cc")) {
            setCc(t.getBoolean("cc"));
        } else {
            setCc(false);
        }

        if (!t.isNull("hd")) {
            setHd(t.getBoolean("hd"));
        } else {
            setHd(false);
        }

        if (!t.isNull("audio_channel")) {
            setAudioChannel(t.getString("audio_channel"));
        }

        if (!t.isNull("synopsis")) {
            setSynopsis(t.getString("synopsis"));
        }
        if (!t.isNull("cast")) {
            cast = t.getString("cast");
        }

        if (!t.isNull("my_list")) {
            setInMyList(t.getBoolean("my_list"));
        }

        if (!t.isNull("is_serial")) {
            setSerial(t.getBoolean("is_serial"));
        }

        if (!t.isNull("type")) {
            JSONObject type = t.getJSONObject("type");
            this.type = type.getString("name");
            if (!type.isNull("category")) {
                this.category = type.getJSONObject("category").getString("name");
            }
        }

        if (!t.isNull("preview")) {
            setPreview(t.getBoolean("preview"));
        }

        if (!t.isNull("purchased")) {
            setPurchased(t.getBoolean("purchased"));
        }

        if (!t.isNull("slug")) {
            this.slug = t.getString("slug");
        }

        if (!t.isNull("weightage")) {
            this.weightage = t.getInt("weightage");
        }

        if (!t.isNull("view_expired_in")) {
            this.viewExpiredIn = t.getInt("view_expired_in");
        }

        if (!t.isNull("price")) {
            this.price = t.getString("price");
        }
    }

    public void setWatchedDuration(String watchedDuration) {
        this.watchedDuration = watchedDuration;
    }

    /**
     * Returns 0 for null or non-numeric text: "90" gives 90 and "abc" gives 0.
     */
    public int getWatchedSeconds() {
        int v = 0;

        if (watchedDuration != null) {
            try {
                v = Integer.valueOf(watchedDuration);
            } catch (Exception ignore) {
            }
        }

        return v;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * A null or non-numeric duration falls into the catch and yields 0.
     */
    public int getDurationSeconds() {
        int v = 0;

        try {
            v = Integer.valueOf(duration);
        } catch (Exception ignore) {
        }

        return v;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The JSON constructor runs first, so the hit must also carry name. objectID then replaces any
     * id. The thumbnail comes from content_thumbnail_url, or from thumbnail_url when that is null,
     * and in that case thumbnail_url is required.
     */
    public static Movie fromAlgolia(JSONObject object) throws JSONException {
        Movie movie = new Movie(object);

        movie.setObjectId(object.getString("objectID"));

        String thumb = "";
        if (!object.isNull("content_thumbnail_url")) {
            thumb = "https:" + object.getString("content_thumbnail_url");
        } else {
            thumb = "https:" + object.getString("thumbnail_url");
        }
        movie.setThumbnailUrl(thumb);


        // genre_name is a plain array of strings joined with ", ", so ["Drama","Comedy"] gives
        // "Drama, Comedy".
        if (!object.isNull("genre_name")) {
            JSONArray arr = object.getJSONArray("genre_name");
            String[] genres = new String[arr.length()];
            for (int i = 0; i < genres.length; i++) {
                genres[i] = arr.getString(i);
            }
            movie.setGenres(TextUtils.join(", ", genres));
        }

        if (!object.isNull("weightage")) {
            movie.weightage = object.getInt("weightage");
        }

        if (!object.isNull("content_name")) {
            movie.contentName = object.getString("content_name");
        }

        if (!object.isNull("released_date")) {
            movie.releasedDate = object.getString("released_date");
        }

        if (!object.isNull("types")) {
            movie.type = object.getString("types");
        }
        return movie;
    }

    public String getResumePosition() {
        return resumePosition;
    }

    /**
     * Uses whole seconds below a minute and whole minutes above, dropping the remainder: 45 gives
     * "45 secs" and 150 gives "2 mins".
     */
    public String getDisplayDuration() {
        int resumePosition = getResumeSeconds();

        String duration;
        if (resumePosition < 60) {
            duration = resumePosition + " secs";
            return duration;
        } else {
            duration = (resumePosition / 60) + " mins";
        }
        return duration;
    }

    public int getResumeSeconds() {
        int v = 0;

        if (resumePosition != null) {
            try {
                v = Integer.parseInt(resumePosition);
            } catch (Exception ignore) {
            }
        }

        return v;
    }

    public void setResumePosition(String resumePosition) {
        this.resumePosition = resumePosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }


    /**
     * An empty or non-numeric rating returns 0; a parse failure is printed, not thrown.
     */
    public float getRatingAsFloat() {
        if (!TextUtils.isEmpty(rating)) {
            try {
                return Float.parseFloat(rating);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setAudioChannel(String audioChannel) {
        this.audioChannel = audioChannel;
    }

    public String getAudioChannel() {
        return audioChannel;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    /** The cast as the reply lists it, names separated by ", "; empty when the reply has none. */
    public String getCast() {
        return cast;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setOverlayUrl(String overlayUrl) {
        this.overlayUrl = overlayUrl;
    }

    public String getOverlayUrl() {
        return overlayUrl;
    }

    public Boolean getHd() {
        return hd;
    }

    public Boolean getCc() {
        return cc;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setHd(Boolean hd) {
        this.hd = hd;
    }

    public void setCc(Boolean cc) {
        this.cc = cc;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public String getGenres() {
        return genres;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isInMyList() {
        return inMyList;
    }

    public void setInMyList(boolean inMyList) {
        this.inMyList = inMyList;
    }

    public String getReleasedDate() {
        return releasedDate;
    }

    public void setReleasedDate(String releasedDate) {
        this.releasedDate = releasedDate;
    }


    /**
     * Collects the given key from each object in the array, skips entries where it is missing, and
     * joins the rest with ", ". For example, [{name: Drama}, {name: Comedy}] gives "Drama,
     * Comedy".
     */
    private static String joinNames(JSONArray arr, String key) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                items.add(arr.getJSONObject(i).getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return TextUtils.join(", ", items);
    }

    /**
     * Takes the first four characters of releasedDate as the year; null or empty gives an empty
     * string.
     */
    public String getReleaseYear() {
        return releasedDate != null && !releasedDate.equals("") ? releasedDate.substring(0, 4) : "";
    }

    public String getType() {
        return type;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public String getSourceDetailId() {
        return sourceDetailId;
    }

    /**
     * Builds the page link from slug; without a slug it points to the home page.
     */
    public String getWebUrl() {
        return slug != null ? "https://www.videoapp.example/" + slug : "https://www.videoapp.example/home";
    }

    public int getWeightage() {
        return weightage;
    }

    public String getPrice() {
        return price;
    }

    public int getViewExpiredIn() {
        return viewExpiredIn;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public boolean isSerial() {
        return serial;
    }

    public void setViewLog(ViewLog viewLog) {
        this.viewLog = viewLog;
    }

    public ViewLog getViewLog() {
        return viewLog;
    }

    public String getContentName() {
        return contentName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * hd and cc go through writeValue so that a null Boolean survives the parcel. The Parcel
     * constructor must read the fields in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slug);
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(rating);
        dest.writeString(audioChannel);
        dest.writeString(synopsis);
        dest.writeString(cast);
        dest.writeString(thumbnailUrl);
        dest.writeString(overlayUrl);
        dest.writeValue(hd);
        dest.writeValue(cc);
        dest.writeString(genres);
        dest.writeString(resumePosition);
        dest.writeString(duration);
        dest.writeString(watchedDuration);
        dest.writeByte(purchased ? (byte) 1 : (byte) 0);
        dest.writeByte(inMyList ? (byte) 1 : (byte) 0);
        dest.writeString(releasedDate);
        dest.writeString(type);
        dest.writeByte(preview ? (byte) 1 : (byte) 0);
        dest.writeString(sourceDetailId);
        dest.writeInt(weightage);
        dest.writeString(category);
        dest.writeString(price);
        dest.writeInt(viewExpiredIn);
        dest.writeByte((byte) (serial ? 1 : 0));
        dest.writeParcelable(viewLog, flags);
        dest.writeString(contentName);
    }

    protected Movie(Parcel in) {
        slug = in.readString();
        objectId = in.readString();
        name = in.readString();
        rating = in.readString();
        audioChannel = in.readString();
        synopsis = in.readString();
        cast = in.readString();
        thumbnailUrl = in.readString();
        overlayUrl = in.readString();
        hd = (Boolean) in.readValue(Boolean.class.getClassLoader());
        cc = (Boolean) in.readValue(Boolean.class.getClassLoader());
        genres = in.readString();
        resumePosition = in.readString();
        duration = in.readString();
        watchedDuration = in.readString();
        purchased = in.readByte() != 0;
        inMyList = in.readByte() != 0;
        releasedDate = in.readString();
        type = in.readString();
        preview = in.readByte() != 0;
        sourceDetailId = in.readString();
        weightage = in.readInt();
        category = in.readString();
        price = in.readString();
        viewExpiredIn = in.readInt();
        serial = in.readByte() != 0;
        viewLog = in.readParcelable(ViewLog.class.getClassLoader());
        contentName = in.readString();
    }

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    /**
     * Prefers sourceDetailId; otherwise it prefixes the object id, so objectId "42" gives "id42".
     * When both are empty it throws RuntimeException, so callers need at least one id set.
     */
    public String getUniqueId() {
        String id;
        if (!TextUtils.isEmpty(sourceDetailId)) {
            id = sourceDetailId;
        } else if (!TextUtils.isEmpty(objectId)) {
            id = "id" + objectId;
        } else {
            throw new RuntimeException("No unique id found for this movie");
        }
        return id;
    }
}
