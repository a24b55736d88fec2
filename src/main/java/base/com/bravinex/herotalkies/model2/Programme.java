/*
 * Holds one scheduled programme read from JSON or a Parcel, with an optional Channel that
 * Channel's own JSON constructor builds and that is parcelled after the string fields. The start
 * and end getters turn the ISO strings into epoch millis through TimeUtils, using that channel's
 * timeshift settings.
 */
package base.com.bravinex.herotalkies.model2;

import android.os.Parcel;
import android.os.Parcelable;

import base.com.bravinex.herotalkies.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Programme
 * <p><p>Programme data read from JSON and passed around as a Parcelable.</p></p>
 */
public class Programme implements Parcelable {
	
	@SuppressWarnings({"UnusedDeclaration"})
	public static final Creator<Programme> CREATOR = new Creator<Programme>() {
		@Override
		public Programme createFromParcel(Parcel in) {
			return new Programme(in);
		}
		
		@Override
		public Programme[] newArray(int size) {
			return new Programme[size];
		}
	};
	
	/////////////////////////////////////////////////////////////////////////////
	
	String id;
	String title;
	String image;
	String startAt;
	String endAt;
	
	/**
	 * Null when the JSON has no channel object; the millis and time-range getters then throw
	 * NullPointerException.
	 */
	Channel channel;
	
	/**
	 * Unlike in Channel, image is stored as given with no scheme added; the nested channel's URLs
	 * are still normalized by Channel's setters.
	 */
	public Programme(JSONObject json) throws JSONException {
		if (!json.isNull("id"))			setId(json.getString("id"));
		if (!json.isNull("title")) 		setTitle(json.getString("title"));
		if (!json.isNull("image")) 		setImage(json.getString("image"));
		if (!json.isNull("start_at"))	setStartAt(json.getString("start_at"));
		if (!json.isNull("end_at")) 	setEndAt(json.getString("end_at"));
		
		if (!json.isNull("channel")) 	channel = new Channel(json.getJSONObject("channel"));
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public String getStartAt() {
		return startAt;
	}
	
	public void setStartAt(String startAt) {
		this.startAt = startAt;
	}
	
	public String getEndAt() {
		return endAt;
	}
	
	public void setEndAt(String endAt) {
		this.endAt = endAt;
	}
	
	/**
	 * The score is stored on the nested channel, where ChannelScoreComparator reads it; with no
	 * channel the score is dropped.
	 */
	public Programme(JSONObject json, float score) throws JSONException {
		this(json);
		
		if (channel != null) {
			channel.score = score;
		}
	}
	
	public Programme(Parcel in) {
		id = in.readString();
		title = in.readString();
		image = in.readString();
		startAt = in.readString();
		endAt = in.readString();
		
		// Read after the five strings to match writeToParcel; Channel's class loader is passed so
		// the nested Parcelable can be resolved.
		channel = in.readParcelable(Channel.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(image);
		dest.writeString(startAt);
		dest.writeString(endAt);
		
		dest.writeParcelable(channel, flags);
	}
	
	public Channel getChannel() {
		return channel;
	}
	
	public long getStartMillis() {
		return TimeUtils.isoToMillisWithOffset(getStartAt(), channel.isTimeshifted(), channel.getTimezoneOffset());
	}
	
	/**
	 * Both ends come from the offset-aware getters, and TimeUtils formats the pair.
	 */
	public String getTimeRange() {
		return TimeUtils.formatTimeRange(getStartMillis(), getEndMillis());
	}
	
	public long getEndMillis() {
		return TimeUtils.isoToMillisWithOffset(getEndAt(), channel.isTimeshifted(), channel.getTimezoneOffset());
	}
	
}
