/*
 * Media models one playable item parsed from a JSON object and passed between Android components
 * as a Parcel. The JSON constructor reads the required fields and adds a scheme to the overlay URL
 * when it lacks one. parseList turns an array into a list and drops entries that fail to parse.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media implements Parcelable {
	public static final Creator<Media> CREATOR = new Creator<Media>() {
		@Override
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};
	private final String name;
	private int id;
	private String overlayUrl;
	/**
	 * Defaults to empty so it is non-null when the JSON has no content object.
	 */
	private String contentName = "";
	private String duration;

	/**
	 * Reads fields in the order writeToParcel writes them: id, name, overlayUrl, duration,
	 * contentName; reordering either side corrupts every field after the change.
	 */
	protected Media(Parcel in) {
		id = in.readInt();
		name = in.readString();
		overlayUrl = in.readString();
		duration = in.readString();
		contentName = in.readString();
	}

	/**
	 * Throws JSONException when name, id, overlay_url or duration is missing; content is optional.
	 */
	public Media(JSONObject jObject) throws JSONException {
		name = jObject.getString("name");
		id = jObject.getInt("id");
		overlayUrl = jObject.getString("overlay_url");
		// Protocol-relative URLs get an explicit scheme.
		if (overlayUrl.startsWith("//")) {
			overlayUrl = "https:" + overlayUrl;
		}
		duration=jObject.getString("duration");

		if(!jObject.isNull("content")) {
			contentName = jObject.getJSONObject("content").getString("name");
		}

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(overlayUrl);
		dest.writeString(duration);
		dest.writeString(contentName);
	}

	/**
	 * An element that fails to parse is logged and skipped, so three entries where one lacks
	 * duration give a two-item list.
	 */
	public static ArrayList<Media> parseList(JSONArray jarr) {
		ArrayList<Media> trackArrayList = new ArrayList<>();
		for (int i = 0; i < jarr.length(); i++) {
			try {
				JSONObject jobj = jarr.getJSONObject(i);
				trackArrayList.add(new Media(jobj));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return trackArrayList;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getOverlayUrl() {
		return overlayUrl;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	public String getContentName() {
		return contentName;
	}

	public String getDuration() {
		return duration;
	}
}
