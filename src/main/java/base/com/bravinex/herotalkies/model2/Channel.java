/*
 * Holds one channel's data, filled either from a JSON object or from a Parcel that writeToParcel
 * wrote in the same field order. The JSON constructor calls a setter only for keys that are
 * present and not null. The URL setters add an https: scheme when it is missing. getDateDaysAgo
 * turns a day count into an API timestamp, shifted by this channel's timeshift settings through
 * TimeUtils. The nested comparators order channels by name in either direction, by number, or by
 * the package-visible score field.
 */
package base.com.bravinex.herotalkies.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import base.com.bravinex.herotalkies.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel
 * <p><p>Channel data read from JSON and passed around as a Parcelable.</p></p>
 */
public class Channel implements Parcelable {
	
	@SuppressWarnings({"UnusedDeclaration"})
	public static final Creator<Channel> CREATOR = new Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel in) {
			return new Channel(in);
		}
		
		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
	
	////////////////////////////////////////////////////////////////////////////
	
	String id;
	
	/**
	 * ChannelScoreComparator breaks score ties on this value, so it must be non-null on channels
	 * sorted that way.
	 */
	String lebaraId;
	
	String name;
	String image;
	int number;
	String overlay;
	String overlayBg;
	float rating;
	boolean timeshifted;
	/**
	 * Passed with timeshifted to TimeUtils.offsetSeconds in getDateDaysAgo, and by Programme to
	 * TimeUtils.isoToMillisWithOffset.
	 */
	int timezoneOffset;
	
	private boolean purchased;
	
	// ranking score, used by ChannelScoreComparator
	float score = 0.0f;
	
	private boolean free;
	private boolean published;
	private String description;
	
	////////////////////////////////////////////////////////////////////////////
	
	protected Channel(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them, starting with score;
		// reordering one side without the other shifts every later value.
		score = in.readFloat();
		
		id = in.readString();
		lebaraId = in.readString();
		name = in.readString();
		image = in.readString();
		overlay = in.readString();
		overlayBg = in.readString();
		
		rating = in.readFloat();
		number = in.readInt();
		timezoneOffset = in.readInt();
		
		free = in.readByte() != 0;
		published = in.readByte() != 0;
		description = in.readString();
		purchased = in.readByte() != 0;
		timeshifted = in.readByte() != 0;
	}
	
	/**
	 * Absent or JSON-null keys leave the field at its default of null, 0 or false, and the isNull
	 * guard keeps null out of the URL setters; score stays 0 here.
	 */
	public Channel(JSONObject json) throws JSONException {
		if (!json.isNull("id"))			setId(json.getString("id"));
		if (!json.isNull("lebara_id"))	setLebaraId(json.getString("lebara_id"));
		if (!json.isNull("name")) 		setName(json.getString("name"));
		if (!json.isNull("image")) 		setImage(json.getString("image"));
		if (!json.isNull("overlay"))    setOverlay(json.getString("overlay"));
		if (!json.isNull("overlay_bg")) setOverlayBg(json.getString("overlay_bg"));
		// Fetched with getInt, so the float field only ever holds a whole number from JSON.
		if (!json.isNull("rating")) 	setRating(json.getInt("rating"));
		if (!json.isNull("number")) 	setNumber(json.getInt("number"));
		if (!json.isNull("timeshifted")) setTimeshifted(json.getBoolean("timeshifted"));
		if (!json.isNull("timezone_offset")) setTimezoneOffset(json.getInt("timezone_offset"));
		if (!json.isNull("purchased")) setPurchased(json.getBoolean("purchased"));
		if (!json.isNull("description")) setDescription(json.getString("description"));
		if (!json.isNull("free")) setFree(json.getBoolean("free"));
		if (!json.isNull("published")) setPublished(json.getBoolean("published"));
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeFloat(score);
		
		parcel.writeString(id);
		parcel.writeString(lebaraId);
		parcel.writeString(name);
		parcel.writeString(image);
		parcel.writeString(overlay);
		parcel.writeString(overlayBg);
		
		parcel.writeFloat(rating);
		parcel.writeInt(number);
		parcel.writeInt(timezoneOffset);
		
		parcel.writeByte((byte) (free ? 1 : 0));
		parcel.writeByte((byte) (published ? 1 : 0));
		parcel.writeString(description);
		parcel.writeByte((byte) (purchased ? 1 : 0));
		parcel.writeByte((byte) (timeshifted ? 1 : 0));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public boolean isPurchased() {
		return purchased;
	}
	
	public int getTimezoneOffset() {
		return timezoneOffset;
	}
	
	public boolean isTimeshifted() {
		return timeshifted;
	}
	
	/**
	 * Runs the JSON constructor first, then sets the ranking score that ChannelScoreComparator
	 * sorts on.
	 */
	public Channel(JSONObject json, float score) throws JSONException {
		this(json);
		
		this.score = score;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getLebaraId() {
		return lebaraId;
	}
	
	public void setLebaraId(String lebaraId) {
		this.lebaraId = lebaraId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getOverlay() {
		return overlay;
	}
	
	public String getOverlayBg() {
		return overlayBg;
	}
	
	public void setImage(String image) {
		// A value starting with http, which also covers https, is kept; anything else, such as a
		// path starting with two slashes, gets https: prepended. Passing null throws
		// NullPointerException.
		this.image = image.startsWith("http") ? image : "https:" + image;
	}
	
	public void setOverlay(String overlay) {
		this.overlay = overlay.startsWith("http") ? overlay : "https:" + overlay;
	}
	
	public void setOverlayBg(String overlayBg) {
		this.overlayBg = overlayBg.startsWith("http") ? overlayBg : "https:" + overlayBg;
	}
	
	public void setRating(int rating) {
		this.rating = rating;
	}
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public void setTimeshifted(boolean timeshifted) {
		this.timeshifted = timeshifted;
	}
	
	public void setTimezoneOffset(int timezoneOffset) {
		this.timezoneOffset = timezoneOffset;
	}
	
	/**
	 * Goes back daysAgo days from now, takes midnight of that day, shifts it back by this
	 * channel's offset and returns it in the API pattern.
	 */
	public String getDateDaysAgo(int daysAgo) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -daysAgo);
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// The day is formatted as a date only, given a midnight suffix and parsed back, which
		// zeroes the time and milliseconds; the quoted Z is a literal, so parsing uses the default
		// time zone.
		String date = simpleDateFormat.format(cal.getTime()) + "T00:00:00Z";
		try {
			cal.setTime(apiFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// shift the reference date back by the channel's offset in seconds
		cal.setTimeInMillis((cal.getTimeInMillis() / 1000 -
		                     TimeUtils.offsetSeconds(isTimeshifted(), getTimezoneOffset())) * 1000);
		
		// The shift is applied in whole seconds. Example: with daysAgo 1 and an offset of 3600
		// seconds, midnight of yesterday becomes 23:00:00 of the day before, printed with the same
		// literal Z.
		return apiFormat.format(cal.getTime());
	}
	
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
	
	public boolean isFree() {
		return free;
	}
	
	public boolean isPublished() {
		return published;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setFree(boolean free) {
		this.free = free;
	}
	
	public void setPublished(boolean published) {
		this.published = published;
	}
	
	/**
	 * Sorts by name ascending with String.compareTo, which is case-sensitive and compares
	 * character codes, so an uppercase initial sorts before a lowercase one. Both arguments are
	 * cast, so a non-Channel element throws ClassCastException.
	 */
	public static class ChannelNameComparator implements Comparator {
		private final Context context;
		private boolean logDuplicates;
		
		public ChannelNameComparator(Context context) {
			this.context = context;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareChannels((Channel) lhs, (Channel) rhs);
		}
		
		public int compareChannels(Channel lhs, Channel rhs) {
			// The same instance compares equal without its name being read; otherwise a null name
			// on either side throws NullPointerException.
			if(lhs == rhs) {
				return 0;
			}
			
			int nameDiff = lhs.name.compareTo(rhs.name);
			if(nameDiff == 0) {
				// Equal names are logged only when logDuplicates is true; the result is 0 either
				// way.
				if(logDuplicates) {
					if(nameDiff == 0) {
						Log.w("HTChannel", "Duplicate channels detected! - \"" +
						                   lhs.name + "\" and \"" + rhs.name + "\"");
					}
				}
				
				return nameDiff;
			}
			
			return nameDiff;
		}
	}
	
	/**
	 * Same as ChannelNameComparator with the operands swapped, giving names in descending order.
	 */
	public static class ChannelNameDescComparator implements Comparator {
		private final Context context;
		private boolean logDuplicates;
		
		public ChannelNameDescComparator(Context context) {
			this.context = context;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareChannels((Channel) lhs, (Channel) rhs);
		}
		
		public int compareChannels(Channel lhs, Channel rhs) {
			if(lhs == rhs) {
				return 0;
			}
			
			int nameDiff = rhs.name.compareTo(lhs.name);
			if(nameDiff == 0) {
				if(logDuplicates) {
					if(nameDiff == 0) {
						Log.w("HTChannel", "Duplicate channels detected! - \"" +
						                   lhs.name + "\" and \"" + rhs.name + "\"");
					}
				}
				
				return nameDiff;
			}
			
			return nameDiff;
		}
	}
	
	public static class ChannelNumberComparator implements Comparator {
		private final Context context;
		
		public ChannelNumberComparator(Context context) {
			this.context = context;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareChannels((Channel) lhs, (Channel) rhs);
		}
		
		public int compareChannels(Channel lhs, Channel rhs) {
			if(lhs == rhs) {
				return 0;
			}
			// The larger number returns -1 and so comes first, e.g. 12 before 5; equal numbers
			// give 0.
			return lhs.number > rhs.number ? -1 : (lhs.number < rhs.number ? 1 : 0);
		}
	}
	
	public static class ChannelScoreComparator implements Comparator {
		private final Context context;
		private boolean enabled = true;
		
		public ChannelScoreComparator(Context context) {
			this.context = context;
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareChannels((Channel) lhs, (Channel) rhs);
		}
		
		/**
		 * A higher score comes first, and equal scores fall back to ascending lebaraId. With no
		 * identity shortcut, even a channel compared with itself reaches getLebaraId.
		 */
		public int compareChannels(Channel lhs, Channel rhs) {
			if(lhs.score > rhs.score) {
				return -1;
			} else if(lhs.score < rhs.score) {
				return 1;
			}
			
			return lhs.getLebaraId().compareTo(rhs.getLebaraId());
		}
	}
	
}
