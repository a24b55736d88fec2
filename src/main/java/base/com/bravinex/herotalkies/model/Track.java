/*
 * Track models one playlist entry parsed from JSON, including the name and release date from a
 * nested content object. Every JSON field is optional and stays null when absent. getYear derives
 * a year string from the release date. The Parcel constructor and writeToParcel must keep the same
 * six-string order.
 */
package base.com.bravinex.herotalkies.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Track implements Parcelable {
	public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};
	String id, name, overlayUrl, duration, contentName, releasedDate;

	/**
	 * Reads id, name, overlayUrl, duration, contentName and releasedDate, the order writeToParcel
	 * uses.
	 */
	protected Track(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.overlayUrl = in.readString();
		this.duration = in.readString();
		this.contentName = in.readString();
		this.releasedDate = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOverlayUrl() {
		return overlayUrl;
	}

	public void setOverlayUrl(String overlayUrl) {
		this.overlayUrl = overlayUrl;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	/**
	 * Returns the first four characters of releasedDate; null or empty gives an empty string, and
	 * a non-empty value shorter than four characters throws StringIndexOutOfBoundsException.
	 */
	public String getYear() {
		if(releasedDate!=null && !releasedDate.equals(""))
			return releasedDate.substring(0,4);
		else
			return "";
	}

	public void setReleasedDate(String releasedDate) {
		this.releasedDate = releasedDate;
	}

	public Track()
	{

	}

	public Track(JSONObject jobj) throws JSONException {
		if (!jobj.isNull("id"))
			setId(jobj.getString("id"));

		if (!jobj.isNull("name"))
			setName(jobj.getString("name"));

		// The https: prefix is added whatever the stored value starts with.
		if (!jobj.isNull("overlay_url"))
			setOverlayUrl("https:" + jobj.getString("overlay_url"));

		if (!jobj.isNull("duration"))
			setDuration(jobj.getString("duration"));

		// Name and release date sit inside the optional content object, and either may be missing
		// on its own.
		if(!jobj.isNull("content"))
		{
			JSONObject contobj=jobj.getJSONObject("content");

			if (!contobj.isNull("name"))
				setContentName(contobj.getString("name"));

			if (!contobj.isNull("released_date"))
				setReleasedDate(contobj.getString("released_date"));
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.overlayUrl);
		dest.writeString(this.duration);
		dest.writeString(this.contentName);
		dest.writeString(this.releasedDate);
	}
}
