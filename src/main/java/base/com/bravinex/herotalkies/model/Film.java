/*
 * Adds a movie's detail-page data to Movie: the constructor lets Movie parse the shared keys
 * first, then reads cast, track sections, status, images, rating and style flags. Reviews are not
 * read from the JSON; they start empty and only setReviews replaces them. Parcel data is Movie's
 * first, then three typed lists and the scalars, and the Parcel constructor reads them back in
 * that same order.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A movie's detail page: the Movie keys of the content reply plus "cast_and_crew" (CastMember
 * entries), "sections" (track groups), "status", "background_image_url", "average_rating",
 * "user_rated", "category_id" and "white_style".
 */
public class Film extends Movie {
    public static final Parcelable.Creator<Film> CREATOR = new Parcelable.Creator<Film>() {
        @Override
        public Film createFromParcel(Parcel in) {
            return new Film(in);
        }

        @Override
        public Film[] newArray(int size) {
            return new Film[size];
        }
    };

    /**
     * The three lists start empty, so their getters return non-null lists when the JSON lacks the
     * keys.
     */
    ArrayList<CastMember> castMembers = new ArrayList<>();
    ArrayList<TrackGroup> trackGroups = new ArrayList<>();
    ArrayList<Review> reviews = new ArrayList<>();
    /**
     * status and averageRating are kept as text and default to "0".
     */
    String status = "0";
    String backgroundImageUrl;
    String averageRating = "0";
    boolean userRated;
    String categoryId;
    boolean whiteStyle;

    public Film() {
    }

    public Film(JSONObject t) throws JSONException {
        super(t);
        if (!t.isNull("cast_and_crew")) {
            JSONArray cast = t.getJSONArray("cast_and_crew");
            for (int i = 0; i < cast.length(); i++) {
                // Each cast entry is parsed on its own, so one that throws JSONException is logged
                // and skipped while the rest are kept.
                try {
                    castMembers.add(CastMember.fromJson(cast.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Replaces the empty default list with the parsed sections.
        if (!t.isNull("sections")) trackGroups = TrackGroup.parseList(t.getJSONArray("sections"));
        if (!t.isNull("status")) status = t.getString("status");
        if (!t.isNull("background_image_url")) {
            String url = t.getString("background_image_url");
            // Same normalisation as CastMember: only a URL starting with "//" gets "https:".
            backgroundImageUrl = url.startsWith("//") ? "https:" + url : url;
        }
        if (!t.isNull("average_rating")) averageRating = t.getString("average_rating");
        // getBoolean accepts a JSON boolean or the string "true" or "false" in any case; any other
        // value throws JSONException out of the constructor.
        if (!t.isNull("user_rated")) userRated = t.getBoolean("user_rated");
        if (!t.isNull("category_id")) categoryId = t.getString("category_id");
        if (!t.isNull("white_style")) whiteStyle = t.getBoolean("white_style");
    }

    protected Film(Parcel in) {
        // Movie's fields lead the Parcel, so super must read first; the lists follow in the order
        // written.
        super(in);
        castMembers = in.createTypedArrayList(CastMember.CREATOR);
        trackGroups = in.createTypedArrayList(TrackGroup.CREATOR);
        reviews = in.createTypedArrayList(Review.CREATOR);
        status = in.readString();
        backgroundImageUrl = in.readString();
        averageRating = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false.
        userRated = in.readByte() != 0;
        categoryId = in.readString();
        whiteStyle = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(castMembers);
        dest.writeTypedList(trackGroups);
        dest.writeTypedList(reviews);
        dest.writeString(status);
        dest.writeString(backgroundImageUrl);
        dest.writeString(averageRating);
        dest.writeByte((byte) (userRated ? 1 : 0));
        dest.writeString(categoryId);
        dest.writeByte((byte) (whiteStyle ? 1 : 0));
    }

    public String getId() {
        return getObjectId();
    }

    public String getYear() {
        return getReleaseYear();
    }

    public boolean isSeries() {
        return isSerial();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** Falls back to the overlay image. */
    public String getBackgroundImageUrl() {
        // Without its own background image, the overlay URL is used.
        return backgroundImageUrl != null ? backgroundImageUrl : getOverlayUrl();
    }

    public String getAverageRating() {
        return averageRating;
    }

    public boolean isUserRated() {
        return userRated;
    }

    public void setUserRated(boolean userRated) {
        this.userRated = userRated;
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public void setReviews(ArrayList<Review> reviews) {
        this.reviews = reviews;
    }

    public ArrayList<CastMember> getCastMembers() {
        return castMembers;
    }

    public ArrayList<TrackGroup> getTrackGroups() {
        return trackGroups;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isWhiteStyle() {
        return whiteStyle;
    }
}
