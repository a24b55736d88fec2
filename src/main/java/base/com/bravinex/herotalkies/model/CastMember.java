/*
 * Turns one cast JSON object into a CastMember through fromJson, which fills the fields from
 * whichever keys are present, and sends it between screens as a Parcelable. writeToParcel and the
 * Parcel constructor move the same seven fields in the same order, and CREATOR rebuilds instances
 * from a Parcel through that constructor.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person of a cast. Read from a top-actors entry {"id","name","thumbnail_url"}, a search hit of
 * the "Person" index {"objectID","name","thumbnail_url","gender"}, or a content's cast_and_crew
 * entry {"id","person_id","name","role_name","role_type","thumbnail_url","gender"}.
 */
public class CastMember implements Parcelable {
    int id;
    String personId, name, thumbnailUrl, gender, roleName, roleType;

    public CastMember() {
    }

    public static CastMember fromJson(JSONObject json) throws JSONException {
        CastMember member = new CastMember();
        // A search hit's "objectID" wins over "id". It arrives as a string and is parsed to an
        // int, so a non-numeric value throws NumberFormatException rather than JSONException.
        if (!json.isNull("objectID")) {
            member.id = Integer.parseInt(json.getString("objectID"));
        } else {
            // Without "objectID", "id" is required; a missing key throws JSONException.
            member.id = json.getInt("id");
        }
        member.name = json.getString("name");
        // Without "person_id", personId falls back to the id as text, e.g. a top-actors entry
        // {"id":42,...} gives personId "42".
        member.personId = json.isNull("person_id") ? String.valueOf(member.id) : json.getString("person_id");
        if (!json.isNull("thumbnail_url")) {
            String url = json.getString("thumbnail_url");
            member.thumbnailUrl = url.startsWith("//") ? "https:" + url : url;
        }
        if (!json.isNull("gender")) member.gender = json.getString("gender");
        if (!json.isNull("role_name")) member.roleName = json.getString("role_name");
        if (!json.isNull("role_type")) member.roleType = json.getString("role_type");
        return member;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the thumbnail URL, which stays null when the JSON had none.
     */
    public String getImageUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getGender() {
        return gender;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must be added to the
     * other at the same place.
     */
    protected CastMember(Parcel in) {
        id = in.readInt();
        personId = in.readString();
        name = in.readString();
        thumbnailUrl = in.readString();
        gender = in.readString();
        roleName = in.readString();
        roleType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(personId);
        dest.writeString(name);
        dest.writeString(thumbnailUrl);
        dest.writeString(gender);
        dest.writeString(roleName);
        dest.writeString(roleType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CastMember> CREATOR = new Creator<CastMember>() {
        @Override
        public CastMember createFromParcel(Parcel in) {
            return new CastMember(in);
        }

        @Override
        public CastMember[] newArray(int size) {
            return new CastMember[size];
        }
    };
}
