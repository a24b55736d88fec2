/*
 * Turns one review JSON object into a Review, leaving missing optional fields null or at their
 * defaults, and carries it between screens as a Parcelable. The getters hide the author's name and
 * picture for anonymous reviews and reshape the rating and created_at for display. Several getter
 * pairs return the same field.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's review of a content item: {"id","content_id","user_id","user":{"name","image_url"},
 * "title","description","rating","anonymous","created_at"}. An anonymous review shows no name.
 */
public class Review implements Parcelable {
    String id, contentId, userId, userName, userImageUrl, title, description, date;
    /**
     * Stays "0" when the reply has no rating, so getRatingAsFloat still gives a number.
     */
    String rating = "0";
    boolean anonymous;

    public Review() {
    }

    /** "id" and "user_id" are required. */
    public static Review fromJson(JSONObject json) throws JSONException {
        Review review = new Review();
        // getString throws JSONException when "id" or "user_id" is missing, so the whole review
        // fails rather than coming back half-read.
        review.id = json.getString("id");
        review.userId = json.getString("user_id");
        // isNull is true both for an absent key and for JSON null, so each optional field keeps
        // its default in either case.
        if (!json.isNull("content_id")) review.contentId = json.getString("content_id");
        if (!json.isNull("user")) {
            JSONObject user = json.getJSONObject("user");
            if (!user.isNull("name")) review.userName = user.getString("name");
            if (!user.isNull("image_url")) {
                String url = user.getString("image_url");
                review.userImageUrl = url.startsWith("//") ? "https:" + url : url;
            }
        }
        if (!json.isNull("title")) review.title = json.getString("title");
        if (!json.isNull("description")) review.description = json.getString("description");
        if (!json.isNull("rating")) review.rating = json.getString("rating");
        if (!json.isNull("anonymous")) review.anonymous = json.getBoolean("anonymous");
        if (!json.isNull("created_at")) review.date = json.getString("created_at");
        return review;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        // An anonymous review always shows "Anonymous", even when a name was sent; a named review
        // falls back to "Anonymous" only when the name is null.
        return anonymous || userName == null ? "Anonymous" : userName;
    }

    public boolean hasUserImage() {
        // Null and empty URLs both count as no image, and anonymity hides a URL that is present.
        return !anonymous && !TextUtils.isEmpty(userImageUrl);
    }

    /** "" when the review shows no image. */
    public String getUserImage() {
        return hasUserImage() ? userImageUrl : "";
    }

    public String getUserImageUrl() {
        return getUserImage();
    }

    public String getTitle() {
        return title;
    }

    public String getReviewTitle() {
        return title;
    }

    public String getBody() {
        return description;
    }

    public String getReviewDescription() {
        return description;
    }

    public String getRating() {
        return rating;
    }

    /** 0 when the rating is not a number. */
    public float getRatingAsFloat() {
        try {
            // For example "4.5" gives 4.5, while a null rating or text such as "good" throws here
            // and yields 0.
            return Float.parseFloat(rating);
        } catch (Exception e) {
            return 0f;
        }
    }

    /** The date part ("yyyy-MM-dd") of created_at, or "". */
    public String getDate() {
        if (date == null) return "";
        // A created_at of 20 characters keeps its first 10; a shorter value is returned whole,
        // unchecked.
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    protected Review(Parcel in) {
        // Reads in exactly the order writeToParcel writes, nine strings and then the anonymous
        // byte; changing one side alone shifts every later field.
        id = in.readString();
        contentId = in.readString();
        userId = in.readString();
        userName = in.readString();
        userImageUrl = in.readString();
        title = in.readString();
        description = in.readString();
        date = in.readString();
        rating = in.readString();
        anonymous = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(contentId);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userImageUrl);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeString(rating);
        dest.writeByte((byte) (anonymous ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
