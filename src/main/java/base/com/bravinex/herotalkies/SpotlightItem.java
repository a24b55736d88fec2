/*
 * Holds one spotlight entry, parsed from JSON and passed between Android components as a
 * Parcelable. fromJson fills only the fields whose keys are present and not JSON null, leaving the
 * rest at their defaults. The parcel constructor and writeToParcel must read and write the same
 * nine fields in the same order, so a new field has to go at the same position in both.
 */
package base.com.bravinex.herotalkies;

import android.os.Parcel;
import android.os.Parcelable;

import base.com.bravinex.herotalkies.model.Movie;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotlightItem implements Parcelable {
	String id;
	String overlayUrl;
	String spotlightUrl;
	String spotlightType;
	String spotlightTag;
	boolean visible;
	int position;
	Movie content;
	private String bgColour;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, and restores content with
	 * Movie's class loader.
	 */
	protected SpotlightItem(Parcel in) {
		id = in.readString();
		overlayUrl = in.readString();
		spotlightUrl = in.readString();
		spotlightType = in.readString();
		spotlightTag = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 0 or 1.
        visible = in.readByte() != 0;
		position = in.readInt();
		content = in.readParcelable(Movie.class.getClassLoader());
		bgColour= in.readString();
    }

	public void setId(String id) {
		this.id = id;
	}

	public String getOverlayUrl() {
		return overlayUrl;
	}

	public void setOverlayUrl(String overlayUrl) {
		this.overlayUrl = overlayUrl;
	}

	public String getSpotlightUrl() {
		return spotlightUrl;
	}

	public void setSpotlightUrl(String spotlightUrl) {
		this.spotlightUrl = spotlightUrl;
	}

	public String getSpotlightType() {
		return spotlightType;
	}

	public void setSpotlightType(String spotlightType) {
		this.spotlightType = spotlightType;
	}

	public String getSpotlightTag() {
		return spotlightTag;
	}

	public void setSpotlightTag(String spotlightTag) {
		this.spotlightTag = spotlightTag;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Movie getContent() {
		return content;
	}

	public void setContent(Movie content) {
		this.content = content;
	}

	public void setBgColour(String bgColour) {
		this.bgColour = bgColour;
	}

	public String getBgColour() {
		return bgColour;
	}

	public SpotlightItem() {
		super();
	}

    /**
     * A key that is absent or JSON null leaves its field at the default (null, false or 0).
     * getBoolean and getInt throw JSONException when a value can't be read as that type, and the
     * exception propagates to the caller.
     */
    public static SpotlightItem fromJson(JSONObject json) throws JSONException {
		SpotlightItem spotlightItem = new SpotlightItem();
        if(json.isNull("id") == false) {
			spotlightItem.setId(json.getString("id"));
        }
        if(json.isNull("overlay_url") == false) {
            spotlightItem.setOverlayUrl("https:" + json.getString("overlay_url"));
        }
        if(json.isNull("spotlight_url") == false) {
            spotlightItem.setSpotlightUrl(json.getString("spotlight_url"));
        }
        if(json.isNull("spotlight_tag") == false) {
            spotlightItem.setSpotlightTag(json.getString("spotlight_tag"));
        }
        // spotlight_type has to be set before the content check further down, because that check
        // reads it.
        if(json.isNull("spotlight_type") == false) {
			spotlightItem.setSpotlightType(json.getString("spotlight_type"));
        }
        if(json.isNull("visible") == false) {
			spotlightItem.setVisible(json.getBoolean("visible"));
        }
        if(json.isNull("position") == false) {
			spotlightItem.setPosition(json.getInt("position"));
        }
		if(json.isNull("bg_colour") == false) {
			spotlightItem.setBgColour(json.getString("bg_colour"));
		}
        // Content is parsed only for the "movie" type. If content is present but spotlight_type is
        // absent, content is skipped.
        if(json.isNull("content") == false && "movie".equals
				(spotlightItem.getSpotlightType())) {
			spotlightItem.setContent(new Movie(json.getJSONObject("content")));
        }

		return spotlightItem;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(overlayUrl);
		dest.writeString(spotlightUrl);
		dest.writeString(spotlightType);
		dest.writeString(spotlightTag);
       	dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeInt(position);
		// The Movie is written as a nested Parcelable; a null content is written as a null marker,
		// and readParcelable turns it back into null.
		dest.writeParcelable(content, flags);
		dest.writeString(bgColour);
    }


    /**
     * The Android framework looks up this field to rebuild SpotlightItem objects from a Parcel.
     */
    public static final Creator<SpotlightItem> CREATOR = new Creator<SpotlightItem>() {
        @Override
        public SpotlightItem createFromParcel(Parcel in) {
            return new SpotlightItem(in);
        }

        @Override
        public SpotlightItem[] newArray(int size) {
            return new SpotlightItem[size];
        }
    };

}
