/*
 * Describes a browse category, parsed from a JSON reply or rebuilt from a parcel, and tells which
 * kind of listing it is from its section and kind strings. fromJson fills the fields through the
 * setters. TrackList passes a Category to the browse search.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import base.com.bravinex.herotalkies.RequestParams;

public class Category implements Parcelable {

    private String name;
    private String section;
    private Integer count;
    int id;
    String kind;
    private String path;

    public Category(String name, String section, Integer count, int id, String kind, String path) {
        this.name = name;
        this.section = section;
        this.count = count;
        this.id = id;
        this.kind = kind;
        this.path = path;
    }

    /**
     * Mirrors writeToParcel field for field; count is not in the parcel, so a restored Category
     * has a null count.
     */
    protected Category(Parcel in) {
        name = in.readString();
        section = in.readString();
        id = in.readInt();
        kind = in.readString();
        path = in.readString();
    }

    /**
     * Every key read here is required: a missing key or a missing nested category object throws
     * JSONException. The top-level object supplies name, count, section and path, and the nested
     * category object supplies id and kind.
     */
    public static Category fromJson(JSONObject object) throws JSONException {
        Category category = new Category();

        category.setName(object.getString(RequestParams.id));
        category.setCount(object.getInt(RequestParams.count));
        category.setSection(object.getString(RequestParams.name));

        JSONObject sub_category = object.getJSONObject("category");
        category.setId(sub_category.getInt(RequestParams.id));
        category.setKind(sub_category.getString(RequestParams.name));
        String path = object.getString(RequestParams.overlayUrl);
        category.setPath(path);
        return category;

    }

    public Category() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Case-sensitive match on kind; the literal comes first, so a null kind gives false rather
     * than throwing.
     */
    public boolean isSubContent() {
        return "Sub Content".equals(getKind());
    }


    /**
     * True for the cast section or the person kind, both matched ignoring case.
     */
    public boolean isCastOrPerson() {
        return "Cast & Crew".equalsIgnoreCase(getSection()) || "Person".equalsIgnoreCase(getKind());
    }

    /**
     * Compares section ignoring case; section must be set before this is called.
     */
    public boolean isPlaylists() {
        return getSection().equalsIgnoreCase("Playlists");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(section);
        dest.writeInt(id);
        dest.writeString(kind);
        dest.writeString(path);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
